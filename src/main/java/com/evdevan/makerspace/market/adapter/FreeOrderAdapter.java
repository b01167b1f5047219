/*
 * Backs an order list: each row shows an order's time, total to two decimals, condition text and
 * one thumbnail per detail item. The condition string decides which of the cancel, pay and code
 * buttons are visible. Three listener objects are shared by all rows; getView stores the row's
 * order in each button's tag and the listener reads it back on click. Cancel is passed to the
 * owning FreeOrderFragment, the code button opens the order detail screen for a result, and the
 * pay button opens the payment screen or the detail screen depending on its displayed text.
 */
package com.evdevan.makerspace.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.fragment.FreeOrderDetailActivity;
import com.evdevan.makerspace.market.fragment.FreeOrderFragment;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.List;

public class FreeOrderAdapter extends BaseAdapter {
    /**
     * Orders shown in the list; getCount treats null as zero rows until setLists is called.
     */
    private List<OrderMarketBean> lists;
    private Context context;
    /**
     * Receives cancel taps along with the order id.
     */
    private final FreeOrderFragment marketOrderFragment;

    public void setLists(List<OrderMarketBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public FreeOrderAdapter(Context context, FreeOrderFragment marketOrderFragment) {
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
        ViewHolder viewHolder;
        // A recycled row keeps its holder in the view tag, so views are looked up once per
        // inflated row.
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
        // The total string is parsed as a float and formatted with two decimals in the default
        // locale, so "12.5" shows as 12.50; a non-numeric total throws while the row is bound.
        viewHolder.tv_money.setText("总金额 ￥" + String.format("%.2f", Float.parseFloat(orderMarketBean.getTotal())));

        List<OrderMarketBean.OrderMarketDetail> details = orderMarketBean.getDetail();
        // A recycled row still holds the previous order's thumbnails, so they are cleared before
        // one image view is added per detail item.
        viewHolder.ll_order_images.removeAllViews();
        for (OrderMarketBean.OrderMarketDetail detail : details) {
            LinearLayout view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
            viewHolder.ll_order_images.addView(view);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(App.getAppContext())
                    .load("http://" + detail.getSptp())
                    .error(R.drawable.defaut_bg)
                    .dontAnimate()
                    .placeholder(R.drawable.defaut_bg)
                    .into(iv_image);
        }

        // Tags are refreshed on every bind so the shared listeners act on the order now shown in
        // this row.
        viewHolder.tv_gopay.setTag(orderMarketBean);
        viewHolder.tv_code.setTag(orderMarketBean);
        viewHolder.tv_cancle.setTag(orderMarketBean);
        viewHolder.tv_state.setText(orderMarketBean.getCondition());
        // Only "待评价" shows the code button and only "待付款" shows cancel and pay; "已取消" and every
        // other condition hide all three, so the last two branches have the same effect.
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
        // The same listener instances are attached to every row; the tag set above tells them
        // which order was tapped.
        viewHolder.tv_cancle.setOnClickListener(cancleLisener);
        viewHolder.tv_gopay.setOnClickListener(nextLisener);
        viewHolder.tv_code.setOnClickListener(codeLisener);
        return convertView;
    }

    private View.OnClickListener codeLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderMarketBean orderMarketBean = (OrderMarketBean) v.getTag();
            Intent intent = new Intent(context, FreeOrderDetailActivity.class);
            intent.putExtra("data", orderMarketBean);
            ((Activity) context).startActivityForResult(intent, 100);
        }
    };

    private View.OnClickListener cancleLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderMarketBean orderMarketBean = (OrderMarketBean) v.getTag();
            // A button without an order tag is ignored.
            if (orderMarketBean != null) {
                marketOrderFragment.onCancleClick(orderMarketBean.getId());
            }
        }
    };

    private View.OnClickListener nextLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderMarketBean orderMarketBean = (OrderMarketBean) v.getTag();
            // The branch depends on the button's displayed text, which getView never sets, so it
            // is whatever the view already shows; any other text does nothing.
            if (((TextView) v).getText().equals("去评价")) {
                if (orderMarketBean != null) {
                    // Unlike the code button, this opens the detail screen without asking for a
                    // result.
                    Intent intent = new Intent(context, FreeOrderDetailActivity.class);
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                }
            } else if (((TextView) v).getText().equals("去支付")) {
                if (orderMarketBean != null) {
                    try {
                        Intent intent = new Intent(context, WXPayEntryActivity.class);
                        intent.putExtra("type", "market");
                        intent.putExtra("orderid", CommonString.WRCSJS() + orderMarketBean.getId());
                        // The coupon value is passed as the amount extra; a non-numeric coupon is
                        // caught, and a message shows instead of the payment screen.
                        intent.putExtra("data", Float.parseFloat(orderMarketBean.getCoupon()));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "订单金额有误，无法支付", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private class ViewHolder {
        TextView tv_time;
        TextView tv_money;
        TextView tv_state;
        TextView tv_gopay;
        TextView tv_code;
        LinearLayout ll_order_images;
        TextView tv_cancle;
    }

  /**
   * Declares a cancel callback with the same signature as the fragment method called above; the
   * adapter itself calls the fragment directly rather than through this type.
   */
  public interface OnCancleLisener {
        void onCancleClick(String id);
    }

}
