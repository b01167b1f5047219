package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evdevan.makerspace.R;

import java.util.List;

/**
 * Places around the map centre, one of them checked; a new list checks its first place.
 */
public class AddressAdapter extends SearchAddressAdapter {
    private int index;

    public AddressAdapter(Context context) {
        super(context);
    }

    @Override
    public void setLists(List<PoiInfo> lists) {
        index = 0;
        super.setLists(lists);
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    /**
     * The checked place, or null while the list is empty.
     */
    public PoiInfo getPoiInfo() {
        return getCount() == 0 ? null : lists.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
        iv_check.setVisibility(View.VISIBLE);
        iv_check.setImageResource(position == index ? R.mipmap.radio_enable : R.mipmap.radio_defaute);
        return convertView;
    }
}
