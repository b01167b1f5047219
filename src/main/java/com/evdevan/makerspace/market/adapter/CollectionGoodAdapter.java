/*
 * Shows collected goods in recycled rows that switch between two modes through state. In mode 0
 * each row shows a cart icon that reports the item to OnAddCartLisener; in mode 1 it shows a check
 * icon that toggles the item's check flag. getCollectionIds then gathers the collection ids of all
 * checked items for a bulk action. The check flag lives on the beans themselves, so selections
 * survive scrolling and re-binding.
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
import com.evdevan.makerspace.market.vo.GoodsBean;

import java.util.List;

public class CollectionGoodAdapter extends BaseAdapter {
    /**
     * Keeps the caller's list by reference; removeObject and the check toggles change that same
     * list.
     */
    public void setLists(List<GoodsBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();

    }

    /**
     * Removes by adapter position and redraws, so the position must come from the current list
     * contents.
     */
    public void removeObject(int position) {
        lists.remove(position);
        notifyDataSetChanged();
    }

    private List<GoodsBean> lists;
    private int state = 0;

    /**
     * 0 selects cart mode and 1 selects check mode; the change is applied to every row at once
     * through notifyDataSetChanged.
     */
    public void setState(int set) {
        this.state = set;
        notifyDataSetChanged();
    }

    private Context context;

    public CollectionGoodAdapter(Context context) {

        this.context = context;
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_collection_good, null);
            holder = new ViewHolder();
            holder.cb_good = (ImageView) view.findViewById(R.id.cb_good);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            holder.iv_cart = (ImageView) view.findViewById(R.id.iv_cart);
            holder.tv_vipprice = (TextView) view.findViewById(R.id.tv_vipprice);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        GoodsBean goodsBean = lists.get(i);
        holder.tv_vipprice.setText("￥" + goodsBean.getVipprice());
        // Visibility is set on every bind because recycled rows may carry the other mode's state.
        if (state == 0) {
            holder.cb_good.setVisibility(View.GONE);
            holder.iv_cart.setVisibility(View.VISIBLE);
        } else if (1 == state) {
            holder.cb_good.setVisibility(View.VISIBLE);
            holder.iv_cart.setVisibility(View.GONE);
        }
        // The icon follows the bean's flag, not the view, so a recycled row always shows its
        // current item's selection.
        if (goodsBean.isCheck()) {
            holder.cb_good.setImageResource(R.mipmap.radio_enable);
        } else {
            holder.cb_good.setImageResource(R.mipmap.radio_defaute);

        }

        Glide.with(App.getAppContext()).load("http://" + goodsBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(holder.iv_icon);
        holder.tv_name.setText(goodsBean.getSpmc());
        holder.tv_price.setText("￥" + goodsBean.getPrice());
        // Toggles the bound item's flag and redraws so its icon swaps; the flag is then read by
        // getCollectionIds.
        holder.cb_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goodsBean.isCheck()) {
                    goodsBean.setCheck(false);
                } else {
                    goodsBean.setCheck(true);
                }
                notifyDataSetChanged();

            }
        });
        // Requires onAddCartLisener to be set before the cart icon is tapped in mode 0.
        holder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddCartLisener.onAddCartClick(goodsBean);
            }
        });
        return view;
    }

    /**
     * Builds a comma-separated string with a trailing comma, for example checked ids 5 and 9 give
     * 5,9, and no checked items give an empty string.
     */
    public String getCollectionIds() {
        String temps = "";
        for (int i = 0; i < lists.size(); i++) {
            GoodsBean goodsBean = lists.get(i);
            if (goodsBean.isCheck()) {
                temps = temps + goodsBean.getCollectionid() + ",";
            }

        }
        return temps;
    }

    private class ViewHolder {
        public ImageView cb_good;
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_vipprice;
        public ImageView iv_cart;//购物车
    }

    private OnAddCartLisener onAddCartLisener;

    public interface OnAddCartLisener {
        void onAddCartClick(GoodsBean goods);
    }

    public void setOnAddCartLisener(OnAddCartLisener onAddCartLisener) {
        this.onAddCartLisener = onAddCartLisener;
    }
}
