/*
 * Backs a list of delivery addresses, each row showing name, phone, a concatenated address, and a
 * radio image marking the default entry. Tapping a row's default area, delete button or edit
 * button reaches one of three shared click listeners, which read the row's AddressBean from the
 * view tag. Delete (after a confirmation dialog) and set-default each post to the server on an IO
 * thread and show the shared loading dialog meanwhile. On success, updateAddressStaus edits the
 * in-memory list and refreshes the rows. The context must be an AddressListActivity, because the
 * requests and the edit flow cast it to reach bindToLifecycle, preferenceConfig and
 * startActivityForResult.
 */
package com.evdevan.makerspace.market.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.AddAddressActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.AddressBean;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GoodAddressAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, building dialogs and toasts, and cast to AddressListActivity by the
	 * edit, delete and default flows.
	 */
	private Context context;
	private List<AddressBean> lists;
	/**
	 * One loading dialog is created up front and shared by both requests; each subscriber
	 * dismisses it in onNext, onError and onCompleted.
	 */
	private Dialog dialog;
	/**
	 * Stores the caller's list reference, so later removals in updateAddressStaus also change the
	 * caller's list.
	 */
	public void setLists(List<AddressBean> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	public GoodAddressAdapter(Context context) {
		this.context = context;
		dialog = LoadingDialog.createDialog(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setLists is
		// called.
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
		// Views are inflated and looked up only when no recycled row is offered; the holder rides
		// in the view tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_good_address,
					null);
			viewHolder.rr_default = (RelativeLayout) convertView
					.findViewById(R.id.rr_default);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_biaoti);
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.tv_mobile = (TextView) convertView
					.findViewById(R.id.tv_mobile);
			viewHolder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHolder.tv_edit = (TextView) convertView
					.findViewById(R.id.tv_edit);
			viewHolder.iv_moren = (ImageView) convertView
					.findViewById(R.id.iv_moren);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		AddressBean addressBean = lists.get(position);

		// Only the exact string "1" picks the enabled radio image; any other value, null included,
		// shows the other one.
		if("1".equals(addressBean.getIfdefault())) {
			viewHolder.iv_moren.setImageResource(R.mipmap.radio_enable);
		}else {
			viewHolder.iv_moren.setImageResource(R.mipmap.radio_defaute);
		}
        // The listeners are shared fields, so each bind stores the current bean in the tag to tell
        // them which row was tapped.
        viewHolder.tv_delete.setOnClickListener(deleteLisener);
        viewHolder.tv_delete.setTag(addressBean);
        viewHolder.tv_edit.setOnClickListener(editLisener);
        viewHolder.tv_edit.setTag(addressBean);
		viewHolder.rr_default.setTag(addressBean);
		viewHolder.rr_default.setOnClickListener(checkLisener);
		// The six parts are joined with no separator; String.format prints a null part as "null".
		viewHolder.tv_address.setText(String.format("%s%s%s%s%s%s", addressBean.getProvince(),addressBean.getCity(),addressBean.getArea(),addressBean.getCollege(),addressBean.getDormitory(),addressBean.getDoorplate()));
		viewHolder.tv_mobile.setText(addressBean.getTel());
		viewHolder.tv_name.setText(addressBean.getName());
		return convertView;
	}
	
	View.OnClickListener deleteLisener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		// The tag was set in getView, so this is the bean of the row whose delete button was
    		// tapped.
    		AddressBean addressBean = (AddressBean) v.getTag();
			alertDeleteAddressDialog(addressBean);
		}
	};
	
	View.OnClickListener editLisener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		AddressBean addressBean = (AddressBean) v.getTag();
    		// Opens the address editor with the bean and request code 100; the cast requires the
    		// context to be an AddressListActivity.
    		Intent intent = new Intent(context,AddAddressActivity.class);
			intent.putExtra("TITLE", "修改地址");
			intent.putExtra("addressBean", addressBean);
			((AddressListActivity) context).startActivityForResult(intent, 100);
		}
	};
	
	private void alertDeleteAddressDialog(final AddressBean addressBean) {
		// The request is made only from the positive button; the negative button has no listener
		// and just closes the dialog.
		new AlertDialog.Builder(context).setMessage("是否确认删除该地址?").setTitle("删除地址").
    	setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAddress(addressBean);
			}
		}).setNegativeButton("取消", null).show();
	}
	private void deleteAddress(final AddressBean addressBean) {
		// The default address is never sent for deletion; the user gets a toast instead.
		if("1".equals(addressBean.getIfdefault())) {
			T.showShort(context, "至少有一个默认地址");
		}else {
			// The URL is emitted once and the chain is tied to the activity's lifecycle.
			// doOnSubscribe shows the dialog on the subscribing thread, observeOn(io) moves the
			// blocking post off the main thread, and the result comes back to the main thread.
			Observable.just(ApiConfig.DELETE_ADDRESS)
			.compose(((AddressListActivity) context).bindToLifecycle())
			.doOnSubscribe(new Action0() {
				@Override
				public void call() {
					dialog.show();
				}
			})
			.observeOn(Schedulers.io())
			.map(new Func1<String,JSONObject>() {

				@Override
				public JSONObject call(String url) {
					JSONObject json = null;
					try {
						HashMap<String, String> map= new HashMap<String,String>();
						// The server identifies the address by the user id from the activity's
						// preferences plus the address id.
						map.put("uid", ((AddressListActivity)context).preferenceConfig.getUid());
						map.put("locationid", addressBean.getId());
						// Any network or parse failure is rethrown, so it reaches onError rather
						// than onNext.
						json = new JSONObject(OkHttpClientManager.post(url, map));
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
					return json;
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
					T.showShort(context, "删除失败");
				}

				@Override
				public void onNext(JSONObject json) {
					dialog.dismiss();
					try {
						// A failed request reaches onError instead; a response missing a field
						// throws here and is caught below.
						if ("1".equals(json.getString("sta"))) {
							// Only sta "1" counts as success; the bean is then removed from the
							// list and the rows refresh.
							updateAddressStaus(addressBean,true);
							T.showShort(context, "删除成功!");
						} else {
							// For any other sta, the server's "err" text is shown to the user.
							T.showShort(context, json.getString("err"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		}
	}
	
	private View.OnClickListener checkLisener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AddressBean addressBean = (AddressBean) v.getTag();
    		setDefaultAddress(addressBean);
		}

	};

	private void setDefaultAddress(final AddressBean addressBean) {

		// An address that is already the default sends no request.
		if("1".equals(addressBean.getIfdefault())) {
			T.showShort(App.getAppContext(), "至少有一个默认地址");
		}else {

			Observable.just(ApiConfig.SET_DEFAULT_ADDRESS)
			.compose(((AddressListActivity) context).bindToLifecycle())
			.doOnSubscribe(new Action0() {
				@Override
				public void call() {
					dialog.show();
				}
			})
			.observeOn(Schedulers.io())
			.map(new Func1<String,JSONObject>() {
				@Override
				public JSONObject call(String url) {
					JSONObject json = null;
					try {
						HashMap<String, String> map= new HashMap<String,String>();
						map.put("uid", ((AddressListActivity)context).preferenceConfig.getUid());
						map.put("locationid", addressBean.getId());
						if("1".equals(addressBean.getIfdefault())) {
							map.put("ifdefault", "0");						
						}else {
							map.put("ifdefault", "1");						
						}
						json = new JSONObject(OkHttpClientManager.post(url, map));
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
					return json;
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
					T.showShort(App.getAppContext(), "修改失败");
				}

				@Override
				public void onNext(JSONObject json) {
					dialog.dismiss();
					try {
						if ("1".equals(json.getString("sta"))) {
							// The bean is marked default before updateAddressStaus runs, so the
							// loop there clears every other entry and keeps this one.
							addressBean.setIfdefault("1");							
							updateAddressStaus(addressBean,false);
							T.showShort(App.getAppContext(), "修改成功!");
						} else {
							T.showShort(App.getAppContext(), json.getString("err"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		}
	}
	
	/**
	 * When isDelete is true, the bean is removed by equals. Otherwise every other entry is set to
	 * "0": for [A "1", B "0", C "1"] with C current, A and B become "0" and C stays "1".
	 */
	private void updateAddressStaus(AddressBean addressBeanCurrent,boolean isDelete) {
		if(isDelete) {
			lists.remove(addressBeanCurrent);
			notifyDataSetChanged();
		}else {
			for (int i = 0; i < lists.size(); i++) {
				AddressBean addressBean = lists.get(i);
				if(!addressBean.equals(addressBeanCurrent)) {
					addressBean.setIfdefault("0");
				}
			}			
		}
		
		notifyDataSetChanged();
	}


	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_name;
		TextView tv_mobile;
		TextView tv_address;
		TextView tv_edit;
		TextView tv_delete;
		RelativeLayout rr_default;
		ImageView iv_moren;
	}
}
