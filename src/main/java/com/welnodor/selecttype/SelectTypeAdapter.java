/*
 * Backs the list of SelectTypeBean options: each row shows a categoryName and is coloured as
 * selected when it equals the stored name, and grey otherwise. setLists and setName both refresh
 * the whole list, so a selection change recolours the rows already on screen.
 */
package com.welnodor.selecttype;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnodor.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of the SelectTypeView popup; the option named like the current selection is
 * highlighted.
 */
public class SelectTypeAdapter extends BaseAdapter {
    private final Context context;
    private List<SelectTypeBean> lists = new ArrayList<>();
    private String name;

    public SelectTypeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows lists, with name as the selected option.
     */
    public void setLists(List<SelectTypeBean> lists, String name) {
        // The caller's list is kept by reference rather than copied, so later edits to it show up
        // on the next refresh.
        this.lists = lists;
        this.name = name;
        notifyDataSetChanged();
    }

    /**
     * Marks the option with this name as selected.
     */
    public void setName(String name) {
        this.name = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public SelectTypeBean getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the text view is looked up and recoloured on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        SelectTypeBean bean = lists.get(position);
        tv_name.setText(bean.getCategoryName());
        // A null name matches no row, so nothing is highlighted.
        tv_name.setTextColor(Color.parseColor(bean.getCategoryName().equals(name) ? "#910C12" : "#787878"));
        return convertView;
    }
}
