/*
 * Lists shop orders, one row per order, with its time, its total including delivery fee, its state
 * text, a strip of item thumbnails and a set of action buttons. The fragment supplies data through
 * setLists, which redraws the list, and rows are recycled through a ViewHolder kept in the view
 * tag. Which buttons appear depends on the pair of delivery-type and condition strings. Cancel and
 * the two confirm buttons call back into the fragment. The evaluate button opens the order detail
 * screen, and the pay button starts the pay entry activity through one shared listener.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.fragment.DaPengMarKetOrderFragment;
import com.evdevan.makerspace.market.activity.MarketOrderDetailActivity;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.List;

/**
 * Description: 订单
 */

public class DaPengMarKetOrderAdapter extends BaseAdapter {
    private Context context;
    private List<OrderMarketBean> lists;
    /**
     * Receives cancel and confirm clicks; when it is null, those buttons do nothing.
     */
    private DaPengMarKetOrderFragment marketOrderFragment;

    /**
     * Keeps the given list reference as is and triggers a redraw; passing null shows an empty
     * list, since getCount then returns 0.
     */
    public void setLists(List<OrderMarketBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public DaPengMarKetOrderAdapter(Context context, DaPengMarKetOrderFragment marketOrderFragment) {
        this.context = context;
        this.marketOrderFragment = marketOrderFragment;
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
        // Row ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its views are looked up once; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_order_market, null);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.ll_order_images = (LinearLayout) convertView.findViewById(R.id.ll_order_images);
            viewHolder.tv_gopay = (TextView) convertView.findViewById(R.id.tv_gopay);
            viewHolder.tv_cancle = (TextView) convertView.findViewById(R.id.tv_cancle);
            viewHolder.tv_takegood = (TextView) convertView.findViewById(R.id.tv_takegood);
            viewHolder.tv_receivegood = (TextView) convertView.findViewById(R.id.tv_receivegood);
            viewHolder.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OrderMarketBean orderMarketBean = lists.get(position);
        viewHolder.tv_time.setText(orderMarketBean.getTime());
        // Total and delivery fee are strings parsed as floats, summed and shown with two decimals:
        // "12.5" and "3" give "总金额 ￥15.50". A null or non-numeric value makes getView throw.
        viewHolder.tv_money.setText("总金额 ￥" +
            String.format("%.2f",Float.parseFloat(orderMarketBean.getTotal()) + Float.parseFloat(orderMarketBean.getDeliveryfee())));
        List<OrderMarketBean.OrderMarketDetail> details = orderMarketBean.getDetail();
        // Recycled rows still hold the previous order's thumbnails, so they are cleared before one
        // image view is added per order detail; getDetail must not return null.
        viewHolder.ll_order_images.removeAllViews();
        ImageView iv_image;
        LinearLayout view = null;
        for (OrderMarketBean.OrderMarketDetail detail : details) {
            view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
            viewHolder.ll_order_images.addView(view);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(context).load("http://" + detail.getSptp())
                    .error(R.drawable.defaut_bg)
                    .dontAnimate()
                    .placeholder(R.drawable.defaut_bg)
                    .into(iv_image);
        }

        viewHolder.tv_state.setText(orderMarketBean.getCondition());

        // The pay button carries its order as a tag because its listener is one shared instance
        // that reads the order back from the clicked view.
        viewHolder.tv_gopay.setTag(orderMarketBean);

        // All five buttons are hidden first, so a recycled row never keeps buttons from its
        // previous order; the branches below only turn some of them back on.
        toDefaultGone(viewHolder);
        // For pickup orders, "待付款" shows pay and cancel, and "待取货" shows only confirm-pickup; any
        // other condition leaves every button hidden.
        if ("自由取".equals(orderMarketBean.getMoldtype())) {//随意取
            if ("待付款".equals(orderMarketBean.getCondition())) {
                //去支付、订单取消
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
            } else if ("待取货".equals(orderMarketBean.getCondition())) {
                //确认取货
                viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }
        // Move types other than these two strings keep every button hidden, as set above.
        if ("自由送".equals(orderMarketBean.getMoldtype())) {//自由送
            // For delivery orders, "待付款" again shows pay and cancel, and "待收货" shows only
            // confirm-receipt. A type cannot match both strings, so at most one of the two blocks
            // applies.
            if ("待付款".equals(orderMarketBean.getCondition())) {
                //  去支付 取消
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
            } else if ("待收货".equals(orderMarketBean.getCondition())) {//确认收货
                viewHolder.tv_receivegood.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }

        // Listeners are reset on every bind and capture this row's order, so clicks on a recycled
        // row act on the order it now shows.
        viewHolder.tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (marketOrderFragment != null) {
                    marketOrderFragment.onCancleClick(orderMarketBean);
                }
            }
        });
        viewHolder.tv_receivegood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//确认收货
                if (marketOrderFragment != null) {
                    // Both confirm buttons call the same fragment method and differ only in the
                    // label string passed as the second argument.
                    marketOrderFragment.onConfirmOrder(orderMarketBean, "确认收货");
                }
            }
        });
        viewHolder.tv_takegood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//确认取货
                if (marketOrderFragment != null) {
                    marketOrderFragment.onConfirmOrder(orderMarketBean, "确认取货");
                }
            }
        });
        viewHolder.tv_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole order goes into the "data" extra, so OrderMarketBean must be
                // Serializable or Parcelable for putExtra to accept it.
                Intent intent = new Intent(context, MarketOrderDetailActivity.class);
                intent.putExtra("data", orderMarketBean);
                context.startActivity(intent);
            }
        });
        viewHolder.tv_gopay.setOnClickListener(nextLisener);

        return convertView;
    }

    /**
     * One listener instance serves the pay button of every row.
     */
    private View.OnClickListener nextLisener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OrderMarketBean orderMarketBean = (OrderMarketBean) v.getTag();
            TextView textView = (TextView) v;
            CharSequence state = textView.getText();
            // Acts only when the button's text equals "去支付"; any other text makes the click a
            // no-op.
            if (state.equals("去支付")) {
                if (orderMarketBean != null) {
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("type", "dpgoods");
                    // The order id extra is the DPLS() value followed by the order id. The amount
                    // extra is the unformatted float sum: 12.5 + 3 gives 15.5.
                    intent.putExtra("orderid", CommonString.DPLS() + orderMarketBean.getId());
                    intent.putExtra("data", Float.parseFloat(orderMarketBean.getTotal()) + Float.parseFloat(orderMarketBean.getDeliveryfee()));
                    context.startActivity(intent);
                }
            }
        }
    };

    /**
     * Hides every action button; it sets the baseline before the state checks and is the fallback
     * for unmatched conditions.
     */
    private void toDefaultGone(ViewHolder viewHolder) {
        viewHolder.tv_gopay.setVisibility(View.GONE);
        viewHolder.tv_cancle.setVisibility(View.GONE);
        viewHolder.tv_takegood.setVisibility(View.GONE);
        viewHolder.tv_receivegood.setVisibility(View.GONE);
        viewHolder.tv_evaluate.setVisibility(View.GONE);
    }

    private class ViewHolder {
        TextView tv_time, tv_money, tv_state, tv_gopay, tv_cancle, tv_takegood, tv_receivegood, tv_evaluate;
        LinearLayout ll_order_images;
    }

    /**
     * Callback signatures matching the methods this adapter calls on the fragment for cancel and
     * confirm clicks.
     */
    public interface OnCancleLisener {
        void onCancleClick(OrderMarketBean orderMarketBean);
    }

    public interface OnConfirmOrderLisener {
        void onConfirmOrder(OrderMarketBean orderMarketBean, String info);
    }
}
