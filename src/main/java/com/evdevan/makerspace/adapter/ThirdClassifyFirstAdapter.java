/*
 * Shows first-level classify entries in a RecyclerView through YfListAdapter, with one inflated
 * layout per entry and the empty_view layout for the empty holder. Each row's look follows its
 * bean's chose flag, and the bean is stored as the row's tag.
 */
package com.evdevan.makerspace.adapter;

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

public class ThirdClassifyFirstAdapter extends YfListAdapter<SchoolClassifyListVo.ResultBean> {
    public ThirdClassifyFirstAdapter(ArrayList<SchoolClassifyListVo.ResultBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_fist_classify, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        SchoolClassifyListVo.ResultBean bean = mData.get(position);
        // The bean is kept as the item view's tag so code holding only the view can reach its
        // entry.
        holder.itemView.setTag(bean);

        ViewHolder viewHolder = (ViewHolder) holder;
        // A chosen entry gets a white background with v_right hidden; the others get grey
        // 0xfff5f5f5 with v_right shown. Both branches set both values, so a recycled row never
        // keeps an old look.
        if (bean.isChose()) {
            viewHolder.v_right.setVisibility(View.INVISIBLE);
            viewHolder.mRl.setBackgroundColor(0xffffffff);
        } else {
            viewHolder.v_right.setVisibility(View.VISIBLE);
            viewHolder.mRl.setBackgroundColor(0xfff5f5f5);
        }

        viewHolder.mTv_first.setText(bean.getDmnr());
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_first;
        private RelativeLayout mRl;
        private View v_right;

        public ViewHolder(View itemView) {
            super(itemView);
            mTv_first = itemView.findViewById(R.id.tv_first_schoolClassify);
            mRl = itemView.findViewById(R.id.rl_schoolClassiry);
            v_right = itemView.findViewById(R.id.v_right);
        }
    }
}
