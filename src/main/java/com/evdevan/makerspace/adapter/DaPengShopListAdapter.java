/*
 * Lists DaPengShopBean entries for choosing a shop and reuses the item_common_select row. setLists
 * swaps the list and redraws, and getItem returns the bean itself, so the caller reads market and
 * shop from the chosen row.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.DaPengShopBean;

import java.util.List;

/**
 * Shops to pick from, shown as "market-shop", or the market alone when the shop has no name.
 */
public class DaPengShopListAdapter extends BaseAdapter {
    private final Context context;
    private List<DaPengShopBean> lists;

    public DaPengShopListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null is allowed and shows no rows.
     */
    public void setLists(List<DaPengShopBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_common_select, null);
        }
        DaPengShopBean daPengShopBean = lists.get(position);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        // TextUtils.isEmpty treats null and "" alike, so a shop without a name shows just the
        // market. For example, market "East" with shop "3" shows "East-3", and with shop null it
        // shows "East".
        if (TextUtils.isEmpty(daPengShopBean.getShop())) {
            tv_name.setText(String.format("%s", daPengShopBean.getMarket()));
        } else {
            tv_name.setText(String.format("%s-%s", daPengShopBean.getMarket(), daPengShopBean.getShop()));
        }
        return convertView;
    }
}
