/*
 * Lists collected goods in two display modes, where state 0 shows each row's add-to-cart button
 * and state 1 shows a selection toggle instead. Tapping the toggle flips the bean's check flag,
 * getCollectionIds gathers the checked rows' collection ids, and removeObject drops a row by
 * position. The cart button passes its bean to the registered OnAddCartLisener.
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
import com.evdevan.makerspace.market.vo.GoodsBean;

import java.util.List;

/**
 * 描述: 商城收藏
 */
public class DaPengCollectionGoodAdapter extends BaseAdapter {
    /**
     * Null until setLists is called; getCount handles that, but the other methods assume a list.
     */
    private List<GoodsBean> lists;
    /**
     * 0 shows browse mode and 1 shows select mode; any other value leaves both icons as the
     * recycled view last had them.
     */
    private int state = 0;
    private Context context;
    private OnAddCartLisener onAddCartLisener;


    public DaPengCollectionGoodAdapter(Context context) {
        this.context = context;
    }

    public void setLists(List<GoodsBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    /**
     * Position must lie within the list, and the row is removed from the caller's own list object,
     * since setLists keeps the reference.
     */
    public void removeObject(int position) {
        lists.remove(position);
        notifyDataSetChanged();
    }

    public void setState(int state) {
        this.state = state;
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_collection_good, null);
            viewHolder = new ViewHolder();
            viewHolder.cb_good = (ImageView) convertView.findViewById(R.id.cb_good);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.iv_cart = (ImageView) convertView.findViewById(R.id.iv_cart);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GoodsBean goodsBean = lists.get(position);
        // Visibility is set on every bind because recycled views may come from rows drawn in the
        // other mode.
        if (state == 0) {
            viewHolder.cb_good.setVisibility(View.GONE);
            viewHolder.iv_cart.setVisibility(View.VISIBLE);
        } else if (1 == state) {
            viewHolder.cb_good.setVisibility(View.VISIBLE);
            viewHolder.iv_cart.setVisibility(View.GONE);
        }
        // The check image follows the flag even in browse mode, where the toggle is hidden.
        if (goodsBean.isCheck()) {
            viewHolder.cb_good.setImageResource(R.mipmap.radio_enable);
        } else {
            viewHolder.cb_good.setImageResource(R.mipmap.radio_defaute);
        }

        Glide.with(context)
                .load("http://"+goodsBean.getSptp())
                .error(R.drawable.dp_defaut_bg)
                .placeholder(R.drawable.dp_defaut_bg)
                .into(viewHolder.iv_icon);
        viewHolder.tv_name.setText(goodsBean.getSpmc());
        viewHolder.tv_type.setText(goodsBean.getYjfl());
        viewHolder.tv_price.setText("￥" + goodsBean.getPrice());
        viewHolder.cb_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsBean.isCheck()) {
                    goodsBean.setCheck(false);
                } else {
                    goodsBean.setCheck(true);
                }
                notifyDataSetChanged();

            }
        });
        // onAddCartLisener must be set before a cart tap, because it is called without a null
        // check.
        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCartLisener.onAddCartClick(goodsBean);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        public ImageView cb_good;
        public ImageView iv_icon;
        public TextView tv_price;
        public TextView tv_name;
        public TextView tv_type;
        public ImageView iv_cart;
    }

    /**
     * Keeps a comma after every id, so checked ids 4 and 8 give "4,8," and nothing checked gives
     * an empty string.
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

    public interface OnAddCartLisener {
        void onAddCartClick(GoodsBean goodsBean);
    }

    public void setOnAddCartLisener(OnAddCartLisener onAddCartLisener) {
        this.onAddCartLisener = onAddCartLisener;
    }
}
