/*
 * Holds Baidu map PoiInfo results set through setLists and renders each as an item_address row
 * with name and address. context and lists are protected so AddressAdapter can reuse the rows and
 * read the list.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evdevan.makerspace.R;

import java.util.List;

/**
 * Places found by a keyword search, each row showing the place name and its address.
 */
public class SearchAddressAdapter extends BaseAdapter {
    protected final Context context;
    protected List<PoiInfo> lists;

    public SearchAddressAdapter(Context context) {
        this.context = context;
    }

    /**
     * AddressAdapter overrides this to reset its checked index before the list changes, so this
     * must stay the only way the list is replaced.
     */
    public void setLists(List<PoiInfo> lists) {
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
            // Only the row is recycled; its text views are looked up again on every bind.
            convertView = View.inflate(context, R.layout.item_address, null);
        }
        PoiInfo poiInfo = lists.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(poiInfo.name);
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(poiInfo.address);
        return convertView;
    }
}
