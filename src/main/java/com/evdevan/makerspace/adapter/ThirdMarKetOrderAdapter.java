/*
 * Binds each market order into a list row that shows the time, the combined amount, the status and
 * one thumbnail per order detail. Action buttons are chosen from the order's type and status. Rows
 * reuse inflated views through a ViewHolder stored as the view tag. Cancel and confirm taps go to
 * the ThirdMarketOrderFragment given at construction, and evaluate taps open
 * ThirdMarketOrderDetailActivity. Pay taps go through one shared listener that reads the order
 * back from the button's tag and starts WXPayEntryActivity.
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
import com.evdevan.makerspace.activity.ThirdMarketOrderDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.fragment.ThirdMarketOrderFragment;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.List;

public class ThirdMarKetOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setLists is called; getCount treats null as empty, so no rows are built before
     * data arrives.
     */
    private List<OrderMarketBean> lists;
    /**
     * May be null; each click path that uses it checks for null first, so with no fragment, cancel
     * and confirm taps do nothing.
     */
    private ThirdMarketOrderFragment marketOrderFragment;

    /**
     * Stores the given list reference as is and asks for a redraw, so later edits to that same
     * list show only after another notifyDataSetChanged.
     */
    public void setLists(List<OrderMarketBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public ThirdMarKetOrderAdapter(Context context,
                                   ThirdMarketOrderFragment marketOrderFragment) {
        this.context = context;
        this.marketOrderFragment = marketOrderFragment;
    }

    /**
     * Shape of a cancel callback; getView calls a method with this name and signature directly on
     * marketOrderFragment.
     */
    public interface OnCancleLisener {
        void onCancleClick(OrderMarketBean orderMarketBean);
    }

    /**
     * Shape of a confirm callback; text is "确认收货" from the receive button and "确认取货" from the take
     * button.
     */
    public interface OnConfirmOrderLisener {
        void onConfirmOrder(OrderMarketBean orderMarketBean, String text);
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
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates item_order_market and caches its child views in a ViewHolder on the
        // tag; recycled rows skip these lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_order_market, null);
            viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            viewHolder.tv_money = convertView.findViewById(R.id.tv_money);
            viewHolder.tv_state = convertView.findViewById(R.id.tv_state);
            viewHolder.ll_order_images = convertView.findViewById(R.id.ll_order_images);

            viewHolder.tv_gopay = convertView.findViewById(R.id.tv_gopay);
            viewHolder.tv_cancle = convertView.findViewById(R.id.tv_cancle);
            viewHolder.tv_takegood = convertView.findViewById(R.id.tv_takegood);
            viewHolder.tv_receivegood = convertView.findViewById(R.id.tv_receivegood);
            viewHolder.tv_evaluate = convertView.findViewById(R.id.tv_evaluate);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OrderMarketBean orderMarketBean = lists.get(position);
        viewHolder.tv_time.setText(orderMarketBean.getTime());
        // The amount is total plus delivery fee, both parsed from strings and shown with two
        // decimals: a total of "12.5" and a fee of "3" give "总金额 ￥15.50". If either value fails to
        // parse, the stack trace is printed and the text view keeps what it showed before.
        try {
            viewHolder.tv_money.setText("总金额 ￥"
                    + String.format("%.2f", Float.parseFloat(orderMarketBean.getTotal()) + Float.parseFloat(orderMarketBean.getDeliveryfee())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<OrderMarketBean.OrderMarketDetail> details = orderMarketBean.getDetail();
        // A recycled row still holds the thumbnails of the order it showed last, so the container
        // is emptied before one image view is inflated for each detail entry.
        viewHolder.ll_order_images.removeAllViews();
        for (OrderMarketBean.OrderMarketDetail detail : details) {
            LinearLayout view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
            viewHolder.ll_order_images.addView(view);
            ImageView iv_image = view.findViewById(R.id.iv_image);

            Glide.with(App.getAppContext()).
                    load("http://" + detail.getSptp()).
                    error(R.drawable.defaut_bg).
                    dontAnimate().
                    placeholder(R.drawable.defaut_bg).into(iv_image);
        }
        viewHolder.tv_state.setText( orderMarketBean.getCondition());

        // The order rides on the pay button's tag because nextLisener is one shared instance and
        // has no other way to know which row was tapped.
        viewHolder.tv_gopay.setTag(orderMarketBean);
        // All five buttons start hidden and the branches below reveal only those that fit; other
        // types, and statuses not matched below, leave every button hidden.
        toDefaultGone(viewHolder);
        //取货处理
        if ("自由取".equals(orderMarketBean.getMoldtype())) {
            if ("待付款".equals(orderMarketBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);

                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
            } else if ("待取货".equals(orderMarketBean.getCondition())) {
                viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);

                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }
        //发货处理
        if ("自由送".equals(orderMarketBean.getMoldtype())) {
            if ("待付款".equals(orderMarketBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);

                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
            } else if ("待收货".equals(orderMarketBean.getCondition())) {
                viewHolder.tv_receivegood.setVisibility(View.VISIBLE);

                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }
        // Listeners are rebuilt on each bind so that each one captures this row's order, not the
        // order a recycled view showed before.
        viewHolder.tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marketOrderFragment != null)
                    marketOrderFragment.onCancleClick(orderMarketBean);
            }
        });
        viewHolder.tv_receivegood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marketOrderFragment != null)
                    marketOrderFragment.onConfirmOrder(orderMarketBean, "确认收货");
            }
        });
        viewHolder.tv_takegood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marketOrderFragment != null)
                    marketOrderFragment.onConfirmOrder(orderMarketBean, "确认取货");
            }
        });

        // Opens the detail screen with this order passed as the "data" extra.
        viewHolder.tv_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ThirdMarketOrderDetailActivity.class);
                intent.putExtra("data", orderMarketBean);
                context.startActivity(intent);
            }
        });
        viewHolder.tv_gopay.setOnClickListener(nextLisener);
        return convertView;
    }

    /**
     * Hides every action button; this must run on each bind because recycled views keep the
     * visibility set for their previous order.
     */
    private void toDefaultGone(ViewHolder viewHolder) {
        viewHolder.tv_gopay.setVisibility(View.GONE);
        viewHolder.tv_cancle.setVisibility(View.GONE);
        viewHolder.tv_takegood.setVisibility(View.GONE);
        viewHolder.tv_receivegood.setVisibility(View.GONE);
        viewHolder.tv_evaluate.setVisibility(View.GONE);
    }


    private class ViewHolder {
        TextView tv_time;
        TextView tv_money;
        TextView tv_state;
        LinearLayout ll_order_images;
        TextView tv_gopay;
        TextView tv_cancle;
        TextView tv_takegood;
        TextView tv_receivegood;
        TextView tv_evaluate;
    }
    //点击事件
    private View.OnClickListener nextLisener = new View.OnClickListener() {//下一步
        @Override
        public void onClick(View v) {
            OrderMarketBean orderMarketBean = (OrderMarketBean) v
                    .getTag();
            if (((TextView) v).getText().equals("去支付")) {
                // A missing tag means no order was bound to the button, so the tap is ignored.
                if (orderMarketBean == null) return;
                // The order id extra is the order id with CommonString.LS() put in front of it,
                // and "data" carries the coupon parsed to a float.
                Intent intent = new Intent(context, WXPayEntryActivity.class);
                intent.putExtra("type", "goods");
                intent.putExtra("orderid", CommonString.LS()
                        + orderMarketBean.getId());
                intent.putExtra("data",
                        Float.parseFloat(orderMarketBean.getCoupon()));
                context.startActivity(intent);
            }
        }
    };
}
