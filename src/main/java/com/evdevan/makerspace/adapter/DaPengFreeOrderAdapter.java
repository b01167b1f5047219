/*
 * Backs a list of orders. Each row shows the time, the total to two decimals, one thumbnail per
 * detail line and the order's condition text, and the condition decides which of the cancel, pay
 * and code buttons is visible. Each button's tag holds the bound order, so three listener
 * instances shared by all rows find their order from the clicked view. Cancel goes to the fragment
 * given in the constructor, while pay and code open other screens through the context.
 */
package com.evdevan.makerspace.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.DaPengFreeOrderDetailActivity;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.fragment.DaPengFreeOrderFragment;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.List;

public class DaPengFreeOrderAdapter extends BaseAdapter {
    /**
     * Held by reference; a null list shows no rows.
     */
    private List<OrderMarketBean> lists;

    public void setLists(List<OrderMarketBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    private Context context;
    private final DaPengFreeOrderFragment marketOrderFragment;

    public DaPengFreeOrderAdapter(Context context, DaPengFreeOrderFragment marketOrderFragment) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_freecart_market, null);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.ll_order_images = (LinearLayout) convertView.findViewById(R.id.ll_order_images);
            viewHolder.tv_gopay = (TextView) convertView.findViewById(R.id.tv_gopay);
            viewHolder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            viewHolder.tv_cancle = (TextView) convertView.findViewById(R.id.tv_cancle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderMarketBean orderMarketBean = lists.get(position);
        viewHolder.tv_time.setText(orderMarketBean.getTime());
        // The total must parse as a float; "12.5" shows as 总金额 ￥12.50. String.format without a
        // locale uses the default locale's decimal separator.
        viewHolder.tv_money.setText("总金额 ￥" + String.format("%.2f", Float.parseFloat(orderMarketBean.getTotal())));
        List<OrderMarketBean.OrderMarketDetail> details = orderMarketBean.getDetail();
        // Views are recycled, so the thumbnail strip is cleared before one image view is inflated
        // per detail. Without this, images from an earlier order would stay in the row.
        viewHolder.ll_order_images.removeAllViews();
        for (OrderMarketBean.OrderMarketDetail detail : details) {
            LinearLayout view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
            viewHolder.ll_order_images.addView(view);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(context).load("http://" + detail.getSptp()).error(R.drawable.dp_defaut_bg).dontAnimate().placeholder(R.drawable.dp_defaut_bg).into(iv_image);
        }
        // Tags are reset on every bind so the shared listeners act on the order now shown in this
        // row.
        viewHolder.tv_gopay.setTag(orderMarketBean);
        viewHolder.tv_code.setTag(orderMarketBean);
        viewHolder.tv_cancle.setTag(orderMarketBean);
        viewHolder.tv_state.setText(orderMarketBean.getCondition());
        // Condition text is matched exactly. "待评价" shows only the code button, "待付款" shows cancel
        // and pay, and every other value, "已取消" included, hides all three.
        if ("待评价".equals(orderMarketBean.getCondition())) {
            viewHolder.tv_cancle.setVisibility(View.GONE);
            viewHolder.tv_gopay.setVisibility(View.GONE);
            viewHolder.tv_code.setVisibility(View.VISIBLE);
        } else if ("待付款".equals(orderMarketBean.getCondition())) {
            viewHolder.tv_cancle.setVisibility(View.VISIBLE);
            viewHolder.tv_gopay.setVisibility(View.VISIBLE);
            viewHolder.tv_code.setVisibility(View.GONE);
        } else if ("已取消".equals(orderMarketBean.getCondition())) {
            viewHolder.tv_cancle.setVisibility(View.GONE);
            viewHolder.tv_gopay.setVisibility(View.GONE);
            viewHolder.tv_code.setVisibility(View.GONE);
        } else {
            viewHolder.tv_cancle.setVisibility(View.GONE);
            viewHolder.tv_gopay.setVisibility(View.GONE);
            viewHolder.tv_code.setVisibility(View.GONE);
        }
        viewHolder.tv_cancle.setOnClickListener(cancleLisener);
        viewHolder.tv_gopay.setOnClickListener(nextLisener);
        viewHolder.tv_code.setOnClickListener(codeLisener);
        return convertView;
    }

    private class ViewHolder {
        TextView tv_time, tv_money, tv_state;
        TextView tv_gopay, tv_code, tv_cancle;
        LinearLayout ll_order_images;
    }

    /**
     * Passes the tagged order's id to the fragment; a view without a tag does nothing.
     */
    private View.OnClickListener cancleLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderMarketBean orderMarketBean = (OrderMarketBean) v.getTag();
            if (orderMarketBean != null) {
                marketOrderFragment.onCancleClick(orderMarketBean.getId());
            }
        }
    };
    private View.OnClickListener nextLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderMarketBean orderMarketBean = (OrderMarketBean) v.getTag();
            Button button = (Button) v;
            // The branch is chosen by the view's displayed text, so it depends on the label the
            // layout gives it. Any text other than the two handled values does nothing.
            if (button.getText().equals("去评价")) {
                if (orderMarketBean != null) {
                    Intent intent = new Intent(context, DaPengFreeOrderDetailActivity.class);
                    intent.putExtra("data", orderMarketBean);
                    intent.putExtra("shopid", orderMarketBean.getBusiness_uid());
                    context.startActivity(intent);
                }
            } else if (button.getText().equals("去支付")) {
                if (orderMarketBean != null) {
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("type", "dpmarket");
                    intent.putExtra("orderid", CommonString.DPWRCSJS() + orderMarketBean.getId());
                    // getCoupon() must parse as a float, otherwise a message shows instead of the
                    // payment screen.
                    try {
                        intent.putExtra("data", Float.parseFloat(orderMarketBean.getCoupon()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "订单金额有误，无法支付", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    context.startActivity(intent);
                }
            }
        }
    };
    private View.OnClickListener codeLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the detail screen for a result with request code 100. The cast below requires
            // the adapter's context to be an Activity.
            OrderMarketBean orderMarketBean = (OrderMarketBean) v.getTag();
            Intent intent = new Intent(context, DaPengFreeOrderDetailActivity.class);
            intent.putExtra("data", orderMarketBean);
            intent.putExtra("shopid", orderMarketBean.getBusiness_uid());
            ((Activity) context).startActivityForResult(intent, 100);
        }
    };

    /**
     * Callback that receives the id of an order whose cancel button was pressed.
     */
    public interface OnCancleLisener {
        void onCancleClick(String item);
    }
}
