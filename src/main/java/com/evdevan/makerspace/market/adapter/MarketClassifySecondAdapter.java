/*
 * Binds second-level classification entries into grid cells, each showing an icon loaded over HTTP
 * and a caption, with the bean stored as the cell's tag. MarketHomeAdapter creates one of these
 * for its header grid and casts the clicked object back to MarketClassifyListBean to open the
 * goods list for that classification.
 */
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
import com.evdevan.makerspace.market.vo.MarketClassifyListBean;

import java.util.ArrayList;

public class MarketClassifySecondAdapter extends YfListAdapter<MarketClassifyListBean> {
    public MarketClassifySecondAdapter(ArrayList<MarketClassifyListBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_item_second_classify, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketClassifyListBean listBean = mData.get(position);
        // The bean is kept on the item view; the click handler in MarketHomeAdapter expects a
        // MarketClassifyListBean, matching this tag.
        holder.itemView.setTag(listBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext()).load("http://"+listBean.getBz()).error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg).into(viewHolder.mIv_img);
        viewHolder.mTv_second.setText(listBean.getDmnr());
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView mIv_img;
        private TextView mTv_second;
        public ViewHolder(View itemView) {
            super(itemView);
            mIv_img = (ImageView) itemView.findViewById(R.id.iv_img_marketClassify);
            mTv_second = (TextView) itemView.findViewById(R.id.tv_second_marketClassify);
        }
    }
}
