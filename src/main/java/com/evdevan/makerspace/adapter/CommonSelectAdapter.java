/*
 * Backs a single-choice list with CommonBean entries set through setLists. Each row inflates
 * item_common_select and shows the entry's dmnr, and item ids are plain positions.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.CommonBean;

import java.util.List;

/**
 * One row per choice, showing its dmnr text; getItem hands back the CommonBean itself.
 */
public class CommonSelectAdapter extends BaseAdapter {
    private final Context context;
    private List<CommonBean> lists;

    public CommonSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference and the view redraws; null empties the list.
     */
    public void setLists(List<CommonBean> lists) {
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
        // Rows are inflated once and then recycled, and the text is rewritten on every call so a
        // reused row never shows an older choice.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_common_select, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(lists.get(position).getDmnr());
        return convertView;
    }
}
