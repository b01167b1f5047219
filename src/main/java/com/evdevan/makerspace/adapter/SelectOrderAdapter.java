/*
 * Feeds a two-level expandable list: group rows are the strings in schools, and the children of
 * group g are the strings in dormitorys.get(g), so the two lists must be index-aligned. It also
 * tracks one selected child as a (group, child) pair, with -1/-1 meaning nothing selected.
 * setPosition stores the pair and redraws, getChildView highlights the matching child, and the two
 * getters read the selection back as positions or as names.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.makerspace.R;

import java.util.ArrayList;

/**
 * @describe 选择下单适配器
 */

public class SelectOrderAdapter extends BaseExpandableListAdapter{
    private final Context context;
    private final ArrayList<ArrayList<String>> dormitorys;
    /**
     * Both start at -1, the no-selection state that getGroupChildName tests for.
     */
    private  int mGroupPosition =-1, mChindPosition =-1;
    private final ArrayList<String> schools;
    public SelectOrderAdapter(Context context, ArrayList<String> schools, ArrayList<ArrayList<String>> dormitorys) {
        this.context = context;
        this.dormitorys = dormitorys;
        this.schools = schools;
    }
    /**
     * notifyDataSetChanged makes visible children run getChildView again, so the highlight moves
     * to the new pair.
     */
    public void setPosition(int mGroupPosition, int mChindPosition) { //设置当前选中的位置
        this.mGroupPosition = mGroupPosition;
        this.mChindPosition = mChindPosition;
        notifyDataSetChanged();
    }

    /**
     * A new array is built on each call, e.g. after setPosition(2, 0) it returns {2, 0}, and
     * changing it does not affect the stored selection.
     */
    public  int[] getGroupChildPosition() {  // 获取当前选中的位置 数组第0个为主导级位置，第1个为二级位置
        int[] positions = new int[]{mGroupPosition, mChindPosition};
        return positions;
    }

    public ArrayList<String> getGroupChildName() {  // 获取当前选中的Name，同上
        ArrayList<String> temps = new ArrayList<String>();
        // Only the case where both positions are -1 returns an empty list; any other pair is used
        // directly as indexes.
        if( mGroupPosition == -1 && mChindPosition == -1){
            return temps;
        }
        // For a selection of (1, 3) the result is [schools[1], dormitorys[1][3]].
        temps.add(schools.get(mGroupPosition));
        temps.add(dormitorys.get(mGroupPosition).get(mChindPosition));
        return temps;
    }
    @Override
    public int getGroupCount() {
        return schools.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return dormitorys.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return schools.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dormitorys.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Every child reports id 0; this goes together with hasStableIds returning false below.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        // A new row is inflated with a null root, so the XML root's layout params are not applied,
        // and its holder is kept in the view tag; a recycled row gets its holder back from that
        // tag.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_select, null);
            groupViewHolder.tv_groupname = (TextView) convertView.findViewById(R.id.tv_groupname);
            groupViewHolder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.tv_groupname.setText(schools.get(groupPosition));
        if (isExpanded) {
            groupViewHolder.iv_right.setImageResource(R.mipmap.expand_right);
        } else {
            groupViewHolder.iv_right.setImageResource(R.mipmap.expand_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        if(convertView==null){
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_select, null);
            childViewHolder.tv_childname = (TextView) convertView.findViewById(R.id.tv_childname);
            convertView.setTag(childViewHolder);
        }else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        childViewHolder.tv_childname.setText(dormitorys.get(groupPosition).get(childPosition));
        // Both branches set background and text color because a recycled row may still carry the
        // highlight of the previous selection.
        if (groupPosition == mGroupPosition && childPosition == mChindPosition) {
            convertView.setBackgroundResource(R.color.theme_color);
            childViewHolder.tv_childname.setTextColor(context.getResources().getColor(R.color.white));
        } else {//设置未选中的背景
            convertView.setBackgroundResource(android.R.color.transparent);
            childViewHolder.tv_childname.setTextColor(context.getResources().getColor(R.color.tab_unchecked));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be selected, so taps on them reach the list's child click
        // handling.
        return true;
    }

    /**
     * Holds the name text and the expand arrow of a group row, stored in the row's tag.
     */
    private class GroupViewHolder {
        public TextView tv_groupname;
        public ImageView iv_right;
    }

    private class ChildViewHolder {
        public TextView tv_childname;
    }
}
