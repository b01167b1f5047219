/*
 * Binds first-level category rows for a RecyclerView on top of YfListAdapter, which supplies the
 * data list mData and chooses between data rows and an empty-view row. Each bound row shows the
 * category text and marks whether its bean is chosen. A chosen row gets a white background with
 * its right-hand view hidden; any other row gets a light grey background with that view shown.
 */
package com.evdevan.makerspace.market.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.market.vo.SchoolClassifyListVo;

import java.util.ArrayList;

public class SchoolClassifyFirstAdapter extends YfListAdapter<SchoolClassifyListVo.ResultBean> {

    public SchoolClassifyFirstAdapter(ArrayList<SchoolClassifyListVo.ResultBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_fist_classify, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // Shown in place of data rows, using the shared empty layout.
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolClassifyListVo.ResultBean resultBean = (SchoolClassifyListVo.ResultBean) mData.get(position);
        // Stores the bean on the row view as its tag, so the row's data can be read back from the
        // view.
        holder.itemView.setTag(resultBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Selection comes only from the bean's chose flag; this adapter never changes the flag, so
        // a row changes its look only after the flag is set and the row is bound again.
        if (resultBean.isChose()) {
            viewHolder.v_right.setVisibility(View.INVISIBLE);
            viewHolder.mRl.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.v_right.setVisibility(View.VISIBLE);
            // 0xfff5f5f5 is an opaque light grey in ARGB.
            viewHolder.mRl.setBackgroundColor(0xfff5f5f5);
        }
        viewHolder.mTv_first.setText(resultBean.getDmnr());
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_first;
        private RelativeLayout mRl;
        private View v_right;
        private View v_bottom;

        public ViewHolder(View itemView) {
            super(itemView);
            mTv_first = (TextView) itemView.findViewById(R.id.tv_first_schoolClassify);
            mRl = (RelativeLayout) itemView.findViewById(R.id.rl_schoolClassiry);
            v_right = itemView.findViewById(R.id.v_right);
            v_bottom = itemView.findViewById(R.id.v_bottom);
        }
    }
}
