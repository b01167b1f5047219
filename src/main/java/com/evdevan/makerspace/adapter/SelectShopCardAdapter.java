/*
 * Shows shopping-card entries, each row giving the card's face value and remaining balance, on top
 * of YfListAdapter, which keeps the items in mData and chooses between the data row and the shared
 * empty layout. Binding reads only those two fields from each SelectShopCardBean.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.SelectShopCardBean;

import java.util.ArrayList;

public class SelectShopCardAdapter extends YfListAdapter<SelectShopCardBean> {

    private Context context;

    public SelectShopCardAdapter(Context context, ArrayList<SelectShopCardBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_shop_card, parent, false);
        return new DataViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The values are concatenated unformatted, e.g. denomination 100 and money 35.5 show as
        // "面值：100元" and "余额：￥35.5".
        SelectShopCardBean shopCardBean = mData.get(position);
        ((DataViewHoler) holder).tv_face_value.setText("面值：" + shopCardBean.getDenomination() + "元");
        ((DataViewHoler) holder).tv_money.setText("余额：￥" + shopCardBean.getMoney());
    }

    /**
     * Caches the two text views of one inflated card row.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {

        private TextView tv_money;
        private TextView tv_face_value;

        DataViewHoler(View view) {
            super(view);
            tv_money = view.findViewById(R.id.tv_money);
            tv_face_value = view.findViewById(R.id.tv_face_value);
        }
    }
}
