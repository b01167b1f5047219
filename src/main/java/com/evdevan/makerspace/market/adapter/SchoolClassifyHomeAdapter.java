package com.evdevan.makerspace.market.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.SchoolHomeVo;

import java.util.ArrayList;

public class SchoolClassifyHomeAdapter extends YfListAdapter<SchoolHomeVo.GoodBeanList> {
    public SchoolClassifyHomeAdapter(ArrayList<SchoolHomeVo.GoodBeanList> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_home_classify, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // Used in place of data rows when there is no data, through the shared empty layout.
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolHomeVo.GoodBeanList schoolClassifyListBean = (SchoolHomeVo.GoodBeanList) mData.get(position);
        // Keeps the bean on the row view as its tag, so it can be read back from the view.
        holder.itemView.setTag(schoolClassifyListBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Animation is off, so a recycled tile switches images without a fade.
        Glide.with(App.getAppContext()).load("http://" + schoolClassifyListBean.getBz())
                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                .dontAnimate()
                .into(viewHolder.iv_img_schoolClassify);
        viewHolder.tv_second_schoolClassify.setText(schoolClassifyListBean.getDmnr());
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img_schoolClassify;
        private TextView tv_second_schoolClassify;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_schoolClassify = (ImageView) itemView.findViewById(R.id.iv_img_schoolClassify);
            tv_second_schoolClassify = (TextView) itemView.findViewById(R.id.tv_second_schoolClassify);
        }
    }
}
