/*
 * Binds a list of home-item beans to recycled rows showing image, name, VIP price and normal
 * price, with a cart icon. The icon appears only for items whose sfsj is 1; other items show an
 * off-shelf label instead. A tap on the icon is passed to the registered OnAddCartLisener with the
 * bound item.
 */
package com.evdevan.makerspace.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;

import java.util.List;

public class BrowsingHistoryAdapter extends BaseAdapter {
    private final Context context;
    private List<SchoolHomeItemBean> lists;
    private OnAddCartLisener onAddCartLisener;

    public BrowsingHistoryAdapter(Context context) {

        this.context = context;
    }

    /**
     * The list is kept by reference, so later changes to it show up only after another
     * notifyDataSetChanged.
     */
    public void setLists(List<SchoolHomeItemBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setLists is called.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
        // skip the lookups.
        if (view == null) {
            view = View.inflate(context, R.layout.item_browsing_history, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_cart = (ImageView) view.findViewById(R.id.iv_cart);
            viewHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_vipprice = (TextView) view.findViewById(R.id.tv_vipprice);
            viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            viewHolder.tv_online = (TextView) view.findViewById(R.id.tv_online);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        SchoolHomeItemBean schoolHomeItemBean = lists.get(i);
        viewHolder.tv_vipprice.setText("￥" + schoolHomeItemBean.getVipprice());
        viewHolder.tv_name.setText(schoolHomeItemBean.getSpmc());
        viewHolder.tv_price.setText("￥" + schoolHomeItemBean.getPrice());
        Glide.with(App.getAppContext()).load("http://" + schoolHomeItemBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_icon);
        // The listener is replaced on every bind so a recycled row reports its current item;
        // onAddCartLisener must be set before the icon is tapped.
        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddCartLisener.onAddCartClick(schoolHomeItemBean);
            }
        });
        // Both branches set both views, because a recycled row may still carry the other state's
        // visibility and text.
        if ("1".equals(schoolHomeItemBean.getSfsj())) {
            viewHolder.iv_cart.setVisibility(View.VISIBLE);
            viewHolder.tv_online.setVisibility(View.GONE);
            viewHolder.tv_online.setText("");
        } else {
            viewHolder.iv_cart.setVisibility(View.GONE);
            viewHolder.tv_online.setVisibility(View.VISIBLE);
            viewHolder.tv_online.setText("已下架");
        }

        return view;
    }

    public void setOnAddCartLisener(OnAddCartLisener onAddCartLisener) {
        this.onAddCartLisener = onAddCartLisener;
    }

    private class ViewHolder {
        public ImageView iv_cart;
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_vipprice;
        public TextView tv_price;
        public TextView tv_online;
    }

    public interface OnAddCartLisener {
        void onAddCartClick(SchoolHomeItemBean schoolHomeItemBean);
    }
}
