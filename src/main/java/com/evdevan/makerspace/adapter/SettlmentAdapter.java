/*
 * Shows SettlmentBean records set through setLists, one item_settlment row each with a picture,
 * group name, cost and end time. Rows keep a ViewHolder in their tag, so their four views are
 * looked up once. The picture loads with Glide from http plus the first path of image, with
 * defaut_bg while loading and on error.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.vo.SettlmentBean;

import java.util.List;

/**
 * Settlement rows of the merchant's group buys: first picture, name, amount and end time.
 */
public class SettlmentAdapter extends BaseAdapter {
    private final Context context;
    private List<SettlmentBean> lists;

    public SettlmentAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference and the view redraws; null shows no rows.
     */
    public void setLists(List<SettlmentBean> lists) {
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
        ViewHolder viewHolder;
        // New rows fill the holder and store it as the tag, and recycled rows read it back, so
        // every row must come from this method.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_settlment, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SettlmentBean settlmentBean = lists.get(position);
        // image holds comma-separated paths; the first one is shown.
        Glide.with(App.getAppContext()).load("http://" + settlmentBean.getImage().split(",")[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_icon);
        viewHolder.tv_name.setText(settlmentBean.getGroupname());
        // Cost is shown after ￥ as given, with no formatting; for example, "30" shows ￥30.
        viewHolder.tv_money.setText("￥" + settlmentBean.getCost());
        viewHolder.tv_time.setText(settlmentBean.getEndtime());
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_money;
        public TextView tv_time;
    }
}
