/*
 * Backs a ListView of cart rows: each GoodsBean is bound to a row with an image, name, two prices,
 * a quantity stepper and a check toggle. Quantity changes and deletion of chosen rows are sent to
 * the server through RxJava chains. Each chain shows the shared loading dialog, runs the request
 * on an io thread and applies the reply on the main thread. The chose flag on each bean is the
 * state shared by the total, count, list and delete helpers. After a successful change the adapter
 * updates the beans, redraws and asks ThirdShopMainActivity.activity to reload the cart.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welnodor.plus_minus.PlusMinusView2;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThirdCarAdapter extends BaseAdapter {
	/**
	 * Cart rows; while null, getCount reports 0, but the loop helpers below need it set through
	 * setLists first.
	 */
	private ArrayList<SchoolCarListVo.GoodsBean> lists;
	/**
	 * Receives the chosen-money total after each check toggle and 0 after a delete, so it must be
	 * set before either can happen.
	 */
	private OnCheckChangeLisener lisener;
	private final PreferenceConfig preferencesConfig;
	private Context context;
	/**
	 * One loading dialog, built from the constructor's context, shared by both network calls.
	 */
	private Dialog dialog;

	public void setLisener(OnCheckChangeLisener lisener) {
		this.lisener = lisener;
	}

	/**
	 * Keeps the caller's list by reference, so toggles, quantity updates and deletes change the
	 * caller's beans and list too.
	 */
	public void setLists(ArrayList<SchoolCarListVo.GoodsBean> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	public ThirdCarAdapter(Context context) {
		this.preferencesConfig=new PreferenceConfig(context);
		this.context = context;
		dialog = LoadingDialog.createDialog(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a new row is inflated and has its children looked up; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.school_item_cart, null);
			viewHolder.iv_check = convertView.findViewById(R.id.iv_check);
			viewHolder.iv_icon = convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
			viewHolder.tv_money = convertView.findViewById(R.id.tv_money);
			viewHolder.tv_vipprice = convertView.findViewById(R.id.tv_vipprice);
			viewHolder.tv_desc = convertView.findViewById(R.id.tv_desc);
			viewHolder.pmv_change = convertView.findViewById(R.id.pmv_change);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// Any failure binding the row (empty goods list, non-numeric num) is caught below,
			// where the row's data and listeners are cleared.
			final SchoolCarListVo.GoodsBean goodsBean = lists.get(position);
			// Only the first item of the bean is shown, while getSelectMoney sums every item of
			// the bean.
			SchoolHomeItemBean itemBean = goodsBean.getList().get(0);
			Glide.with(App.getAppContext()).load("http://" + itemBean.getSptp())
					.error(R.drawable.defaut_bg)
					.placeholder(R.drawable.defaut_bg).dontAnimate()
					.into(viewHolder.iv_icon);

			viewHolder.tv_title.setText(itemBean.getSpmc());// 设置商品名称
			viewHolder.tv_vipprice.setText(String.format("￥%s", itemBean.getVipprice()));
			viewHolder.tv_money.setText(String.format("￥%s", itemBean.getPrice()));
			// The stepper always shows the bean's stored num and is reset from it on every rebind.
			viewHolder.pmv_change.setNumber(Integer.parseInt(goodsBean.getNum()));
			viewHolder.tv_desc.setText(itemBean.getSpms());

			// 设置加减的点击事件
			viewHolder.pmv_change.setOnPlusMinusClick(new PlusMinusView2.OnPlusMinusClick2() {
				@Override
				public void onPlusClick2(int number, TextView tv_text) {
					// The stepper's number argument is ignored; the bean's num changes only after
					// the server accepts the change in changeCartNum.
					changeCartNum(goodsBean.getId(), "1", goodsBean);
				}

				@Override
				public void onMinusClick2(int number, TextView tv_text) {
					// No request is sent when num is 1, so this row never lowers the quantity
					// below 1.
					if(Integer.parseInt(goodsBean.getNum())!=1) {
						changeCartNum(goodsBean.getId(), "2", goodsBean);
					}
				}
			});

			viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (goodsBean.isChose()) {
						goodsBean.setChose(false);
					} else {
						goodsBean.setChose(true);
					}
					// Reports the new total of all chosen rows, then redraws so the check icon
					// matches the flag.
					lisener.onCheckChange(getSelectMoney());
					notifyDataSetChanged();
				}
			});

			if (goodsBean.isChose()) {
				viewHolder.iv_check.setImageResource(R.mipmap.radio_enable);
			} else {
				viewHolder.iv_check.setImageResource(R.mipmap.radio_defaute);
			}

		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.tv_title.setText("");
			viewHolder.tv_vipprice.setText("");
			viewHolder.tv_money.setText("");
			viewHolder.tv_desc.setText("");
			viewHolder.iv_icon.setImageResource(R.drawable.defaut_bg);
			viewHolder.iv_check.setImageResource(R.mipmap.radio_defaute);
			// Clearing both listeners keeps a recycled row from acting on the bean it showed
			// before.
			viewHolder.iv_check.setOnClickListener(null);
			viewHolder.pmv_change.setNumber(0);
			viewHolder.pmv_change.setOnPlusMinusClick(null);
		}
		return convertView;
	}

	// 改变购物车商品数量
	private void changeCartNum(final String carId, final String state, final SchoolCarListVo.GoodsBean goodsBean) {
		// State "1" adds one unit and "2" removes one from cart line carId; dialog.show runs in
		// doOnSubscribe on the calling thread, before the work moves to the io thread.
		Observable.just(ApiConfig.URL_THIRD_CAR_NUM)
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						dialog.show();
					}
				})
				.observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						JSONObject object = null;
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("uid", preferencesConfig.getUid());
							params.put("shoppingid", carId);
							params.put("state", state);
							// Network errors are passed on to onError, which tells the user.
							object = new JSONObject(OkHttpClientManager.post(s, params));
						} catch (Exception e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						}
						return object;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<JSONObject>() {
					@Override
					public void onCompleted() {
						dialog.dismiss();
					}

					@Override
					public void onError(Throwable e) {
						dialog.dismiss();
						T.show(context, "操作失败", Toast.LENGTH_SHORT);
					}

					@Override
					public void onNext(JSONObject json) {
						try {
							dialog.dismiss();
							if (json != null && "1".equals(json.getString("sta"))) {
								if ("1".equals(state)){
									// Example: num "3" with state "1" becomes "4", and the rebind
									// then shows 4 on the stepper.
									goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum())+1));
									notifyDataSetChanged();
								}else if ("2".equals(state)){
									goodsBean.setNum(String.valueOf(Integer.parseInt(goodsBean.getNum())-1));
									notifyDataSetChanged();
								}
								//更新购物车列表
								if (ThirdShopMainActivity.activity != null) {
									ThirdShopMainActivity.activity.getCartList();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	private class ViewHolder {
		private ImageView iv_check;
		private ImageView iv_icon;
		private TextView tv_title;
		private TextView tv_money;
		private PlusMinusView2 pmv_change;
		public TextView tv_vipprice;
		public TextView tv_desc;
	}

	/**
	 * An empty list returns true, because no row fails the check.
	 */
	public boolean isAllCheck() {
		boolean tem = true;
		for (SchoolCarListVo.GoodsBean goodsBean : lists) {
			if (!goodsBean.isChose()) {
				tem = false;
				break;
			}
		}
		return tem;
	}

	public interface OnCheckChangeLisener {
		void onCheckChange(float money);
	}

	// 返回选中的商品列表
	public ArrayList<SchoolCarListVo.GoodsBean> getChoseList() {
		ArrayList<SchoolCarListVo.GoodsBean> temps = new ArrayList<SchoolCarListVo.GoodsBean>();
		for (SchoolCarListVo.GoodsBean goodsBean : lists) {
			if (goodsBean.isChose()) {
				temps.add(goodsBean);
			}
		}
		return temps;
	}

	// 设置全选或者反选
	public void setChangeAll(boolean isCheckAll) {
		for (SchoolCarListVo.GoodsBean carVo : lists) {
			carVo.setChose(isCheckAll);
		}
		notifyDataSetChanged();
	}

	// 获取选中的商品条数
	public int getGoodNumbers() {
		// Counts units, not rows: two chosen rows with num 2 and 3 give 5.
		int number = 0;
		for (SchoolCarListVo.GoodsBean goodsBean : lists) {
			if (goodsBean.isChose()) {
				number += Integer.parseInt(goodsBean.getNum());
			}
		}
		return number;
	}

	// 删除选中的商品
	public void deleteChose() {
		// Only starts the request; rows leave lists after the server replies with sta "1".
		deleteCartGoods();
	}

	// 获取选中商品的id，用于删除
	private String getDeleteIds() {
		// Each chosen id is followed by a comma, so ids 12 and 15 give "12,15,", and
		// deleteCartGoods strips the last comma.
		StringBuilder shoppingids = new StringBuilder();
		for (SchoolCarListVo.GoodsBean carVo : lists) {
			if (carVo.isChose()) {
				shoppingids.append(carVo.getId()).append(",");
			}
		}
		return shoppingids.toString();
	}


	// 删除购物车商品
	private void deleteCartGoods() {
		// The chosen ids are gathered inside map on the io thread, so they reflect the flags at
		// request time, not at tap time.
		Observable.just(ApiConfig.URL_THIDR_CAR_DELETE)
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						dialog.show();
					}
				})
				.observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						JSONObject object = null;
						try {
							String ids = getDeleteIds();
							Map<String, String> map = new HashMap<String, String>();
							map.put("uid", preferencesConfig.getUid());
							// With no chosen row, ids is empty and substring(0, -1) throws, which
							// ends in the delete-failure toast.
							map.put("shoppingid", ids.substring(0, ids.length() - 1));
							object = new JSONObject(OkHttpClientManager.post(s, map));
						} catch (Exception e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						}
						return object;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<JSONObject>() {
					@Override
					public void onCompleted() {
						dialog.dismiss();
					}

					@Override
					public void onError(Throwable e) {
						dialog.dismiss();
						T.show(context, "删除失败", Toast.LENGTH_SHORT);
					}

					@Override
					public void onNext(JSONObject json) {
						try {
							dialog.dismiss();
							if (json != null && "1".equals(json.getString("sta"))) {
								// Removing through the iterator lets rows leave lists while it is
								// being walked without a ConcurrentModificationException.
								Iterator<SchoolCarListVo.GoodsBean> iterator = lists.iterator();
								while (iterator.hasNext()) {
									SchoolCarListVo.GoodsBean carVo = iterator.next();
									if (carVo.isChose()) {
										iterator.remove();
										// One dapeng_clear_cart broadcast is sent per removed row,
										// carrying that row's retailid as ID.
										Intent intent = new Intent("dapeng_clear_cart");
										intent.putExtra("ID", carVo.getRetailid());
										context.sendBroadcast(intent);
									}
								}
								//更新购物车列表
								if (ThirdShopMainActivity.activity != null) {
									ThirdShopMainActivity.activity.getCartList();
								}

								// No chosen rows remain after the removal, so the reported total
								// is 0.
								lisener.onCheckChange(0);
								notifyDataSetChanged();
								// 删除成功
								T.show(context, "删除成功", Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sums price times num over every item of each chosen row, using vipprice when
	 * ThirdShopMainActivity.ifmember is "1"; e.g. a member with one chosen row of vipprice "2.5"
	 * and num "3" gets 7.5.
	 */
	public float getSelectMoney() {
		float money = 0f;
		for (SchoolCarListVo.GoodsBean carVo : lists) {
			if (carVo.isChose()) {
				for (int i = 0; i < carVo.getList().size(); i++) {
					SchoolHomeItemBean schoolHomeItemBean = carVo.getList().get(i);
					if ("1".equals(ThirdShopMainActivity.ifmember)) {
						money += Float.parseFloat(schoolHomeItemBean.getVipprice()) * Integer.parseInt(carVo.getNum());
					} else {
						money += Float.parseFloat(schoolHomeItemBean.getPrice()) * Integer.parseInt(carVo.getNum());
					}
				}
			}
		}
		return money;
	}

	// 设置商品选中状态
	public void setChecked(boolean isTure) {
		// Same effect as setChangeAll: sets every row's flag and redraws, without calling lisener.
		for (SchoolCarListVo.GoodsBean carVo : lists) {
			carVo.setChose(isTure);
		}
		notifyDataSetChanged();
	}
}
