/*
 * Shows the first-level category names as a vertical menu and draws the chosen entry differently
 * from the rest. Each bind reads the bean's chosen flag, so changing the selection means updating
 * those flags and refreshing the list from outside the adapter.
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

/**
 * 商品分类一级菜单
 */

public class DaPengSchoolClassifyFirstAdapter extends YfListAdapter<SchoolClassifyListVo.ResultBean> {
    public DaPengSchoolClassifyFirstAdapter(ArrayList<SchoolClassifyListVo.ResultBean> data){
        super(data);
    }
    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_fist_classify,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view,parent,false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        SchoolClassifyListVo.ResultBean bean = mData.get(position);
        // The bean is stored on the row view, so code that holds only the view can get the bean
        // back.
        holder.itemView.setTag(bean);
        ViewHolder viewHolder = (ViewHolder)holder;

        // A chosen row gets a white background and hides its right-hand divider; every other row
        // is light gray with the divider shown. Both branches set both properties, so recycled
        // rows never keep a stale look.
        if(bean.isChose()){
            viewHolder.v_right.setVisibility(View.INVISIBLE);
            viewHolder.mRl.setBackgroundColor(0xffffffff);
        }else{
            viewHolder.v_right.setVisibility(View.VISIBLE);
            viewHolder.mRl.setBackgroundColor(0xfff5f5f5);
        }
        viewHolder.mTv_first.setText(bean.getDmnr());
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mTv_first;
        private RelativeLayout mRl;
        private View v_right,v_bottom;

        public ViewHolder(View itemView) {
            super(itemView);
            mTv_first = (TextView) itemView.findViewById(R.id.tv_first_schoolClassify);
            mRl = (RelativeLayout) itemView.findViewById(R.id.rl_schoolClassiry);
            v_right = itemView.findViewById(R.id.v_right);
            v_bottom = itemView.findViewById(R.id.v_bottom);
        }
    }
}
