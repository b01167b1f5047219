/*
 * Backs a list of market orders. Each row shows the time, the order total plus delivery fee, a
 * thumbnail per ordered item, the status text, and action buttons chosen from the order's moldtype
 * and condition. Rows are recycled, so every bind first hides all buttons and rebuilds the
 * thumbnails. Cancel and confirm taps go to MarketOrderFragment. Evaluate opens
 * MarketOrderDetailActivity, and the pay button opens WXPayEntryActivity with the amount.
 */
package com.evdevan.makerspace.market.adapter;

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
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.activity.MarketOrderDetailActivity;
import com.evdevan.makerspace.market.fragment.MarketOrderFragment;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.List;

public class MarKetOrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderMarketBean> lists;
	/**
	 * May be null; the cancel, receive and take buttons then do nothing when tapped.
	 */
	private MarketOrderFragment marketOrderFragment;
	public void setLists(List<OrderMarketBean> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	public MarKetOrderAdapter(Context context,MarketOrderFragment marketOrderFragment) {
		this.context = context;
		this.marketOrderFragment = marketOrderFragment;
		
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter works before setLists is called.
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_order_market,
					null);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			viewHolder.ll_order_images = (LinearLayout) convertView
					.findViewById(R.id.ll_order_images);
			viewHolder.tv_gopay = (TextView) convertView
					.findViewById(R.id.tv_gopay);
			viewHolder.tv_cancle = (TextView) convertView
					.findViewById(R.id.tv_cancle);
			viewHolder.tv_takegood = (TextView) convertView
					.findViewById(R.id.tv_takegood);
			viewHolder.tv_receivegood = (TextView) convertView
					.findViewById(R.id.tv_receivegood);
			viewHolder.tv_evaluate = (TextView) convertView
					.findViewById(R.id.tv_evaluate);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final OrderMarketBean orderMarketBean = lists.get(position);
		viewHolder.tv_time.setText(orderMarketBean.getTime());
		// Float.parseFloat throws on a non-numeric total or fee. For example, total "12.5" and fee
		// "3" display as "总金额 ￥15.50".
		viewHolder.tv_money.setText("总金额 ￥"+String.format("%.2f",Float.parseFloat(orderMarketBean.getTotal())+Float.parseFloat(orderMarketBean.getDeliveryfee())));
		List<OrderMarketBean.OrderMarketDetail> details = orderMarketBean.getDetail();
		// A recycled row still holds the previous order's thumbnails; without clearing them,
		// images would pile up across binds.
		viewHolder.ll_order_images.removeAllViews();
		// Adds one inflated image per detail entry. An empty detail list leaves the strip empty; a
		// null one would throw here.
		for (OrderMarketBean.OrderMarketDetail detail : details) {
			LinearLayout view = (LinearLayout) View.inflate(context,
					R.layout.item_order_image, null);
			viewHolder.ll_order_images.addView(view);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			Glide.with(App.getAppContext())
					.load("http://"+detail.getSptp())
					.error(R.drawable.defaut_bg).dontAnimate()
					.placeholder(R.drawable.defaut_bg)
					.into(iv_image);
		}  
		// nextLisener is shared, so the current order goes on the pay button's tag for it to read.
		viewHolder.tv_gopay.setTag(orderMarketBean);
		viewHolder.tv_state.setText(orderMarketBean.getCondition());
		// These two type checks are independent ifs; a type matching neither keeps every button
		// hidden, as set here.
		toDefaultGone(viewHolder);
		// For "自由取": "待付款" shows pay and cancel, "待取货" shows only the take button, and any other
		// condition shows none.
		if("自由取".equals(orderMarketBean.getMoldtype())) {
			if("待付款".equals(orderMarketBean.getCondition())) {
				viewHolder.tv_gopay.setVisibility(View.VISIBLE);
				viewHolder.tv_cancle.setVisibility(View.VISIBLE);
				viewHolder.tv_takegood.setVisibility(View.GONE);
				viewHolder.tv_receivegood.setVisibility(View.GONE);
				viewHolder.tv_evaluate.setVisibility(View.GONE);
			}else if("待取货".equals(orderMarketBean.getCondition())) {
				viewHolder.tv_takegood.setVisibility(View.VISIBLE);
				viewHolder.tv_evaluate.setVisibility(View.GONE);
				viewHolder.tv_gopay.setVisibility(View.GONE);
				viewHolder.tv_receivegood.setVisibility(View.GONE);
				viewHolder.tv_cancle.setVisibility(View.GONE);
			}else {
				toDefaultGone(viewHolder);
			}
		}if("自由送".equals(orderMarketBean.getMoldtype())) {
			if("待付款".equals(orderMarketBean.getCondition())) {
				viewHolder.tv_cancle.setVisibility(View.VISIBLE);
				viewHolder.tv_gopay.setVisibility(View.VISIBLE);
				viewHolder.tv_takegood.setVisibility(View.GONE);
				viewHolder.tv_receivegood.setVisibility(View.GONE);
				viewHolder.tv_evaluate.setVisibility(View.GONE);
			}else if("待收货".equals(orderMarketBean.getCondition())) {
				viewHolder.tv_receivegood.setVisibility(View.VISIBLE);
				viewHolder.tv_takegood.setVisibility(View.GONE);
				viewHolder.tv_gopay.setVisibility(View.GONE);
				viewHolder.tv_cancle.setVisibility(View.GONE);
				viewHolder.tv_evaluate.setVisibility(View.GONE);
			}else {
				toDefaultGone(viewHolder);
			}
		}
		// New listeners are made on each bind and capture the final orderMarketBean, so a recycled
		// row acts on its current order.
		viewHolder.tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(marketOrderFragment != null) marketOrderFragment.onCancleClick(orderMarketBean);
			}
		});
		viewHolder.tv_receivegood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action string passed with the order tells the fragment whether this is a
				// receive or a take confirmation.
				if(marketOrderFragment != null) marketOrderFragment.onConfirmOrder(orderMarketBean,"确认收货");
			}
		});
		viewHolder.tv_takegood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(marketOrderFragment != null) marketOrderFragment.onConfirmOrder(orderMarketBean,"确认取货");
			}
		});
		viewHolder.tv_evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the order detail screen with the whole order as the "data" extra.
				Intent intent = new Intent(context,MarketOrderDetailActivity.class);
				intent.putExtra("data", orderMarketBean);
				context.startActivity(intent);
			}
		});
		viewHolder.tv_gopay.setOnClickListener(nextLisener);
		return convertView;
	}
	
	
	private View.OnClickListener nextLisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The order comes from the tag set in getView, not from a captured variable.
			OrderMarketBean orderMarketBean = (OrderMarketBean) v.getTag();
			CharSequence body = ((TextView) v).getText();
			// Acts only when the button's text equals "去支付" and an order was tagged.
			if(body.equals("去支付") && orderMarketBean != null) {
				Intent intent = new Intent(context,WXPayEntryActivity.class);
				intent.putExtra("type", "goods");
				// The order id is prefixed with the result of CommonString.LS() before it is
				// passed on.
				intent.putExtra("orderid", CommonString.LS()+orderMarketBean.getId());
				// The amount is a Float extra computed the same way as the displayed total, for
				// example 12.5 + 3 gives 15.5.
				intent.putExtra("data", (Float.parseFloat(orderMarketBean.getTotal())+Float.parseFloat(orderMarketBean.getDeliveryfee())));
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * Hides all five action buttons; getView calls it before choosing which ones to show.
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
	
    /**
     * Same signature as the onCancleClick call the adapter makes on MarketOrderFragment.
     */
    public interface OnCancleLisener {
    	public void onCancleClick(OrderMarketBean orderMarketBean);    	
    }
    
    /**
     * Matches the onConfirmOrder calls, where action is "确认收货" or "确认取货".
     */
    public interface OnConfirmOrderLisener {
    	public void onConfirmOrder(OrderMarketBean orderMarketBean,String action);    	
    }
}
