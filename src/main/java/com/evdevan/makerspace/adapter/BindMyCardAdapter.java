/*
 * Shows a user's prepaid cards in a list with a header and an empty state, and binds unbound cards
 * to the logged-in account with one POST request. Each row shows the card number, password and
 * amount, copies card data to the clipboard on long press, and after a confirm dialog binds that
 * one card. The header button binds every card whose usestate is "1" at once, using the
 * comma-joined id list from getCardIds. Both paths go through bindMyCard, which shows the shared
 * loading dialog, posts off the main thread and, on success, asks the hosting
 * ShowCardPasswrodActivity to reload.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.ShowCardPasswrodActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.MyCardBean;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BindMyCardAdapter extends YfListAdapter<MyCardBean.ListBean> {
	
	/**
	 * Loading dialog shared by every bind request; it is shown when a request is subscribed and
	 * dismissed on every outcome.
	 */
	private Dialog dialog;
	/**
	 * Supplies the uid sent with each bind request.
	 */
	private PreferenceConfig preferenceConfig;
	/**
	 * Used for dialogs and toasts, and cast to ShowCardPasswrodActivity after a successful bind,
	 * so the adapter must be built with that activity as its context.
	 */
	private Context context;
	/**
	 * Legacy text clipboard service, written when a card number is long-pressed.
	 */
	private ClipboardManager cm;
	
	public BindMyCardAdapter(Context context, ArrayList<MyCardBean.ListBean> data) {
		super(data);
		dialog = LoadingDialog.createDialog(context);
		preferenceConfig = new PreferenceConfig(context);
		this.context = context;
		cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_bindmycard, parent, false);
		return new HeaderViewHolder(view);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
		return new DataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bindmycard, parent, false));
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
		return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
	}
	
	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
		final MyCardBean.ListBean listBean = mData.get(position);
		((DataViewHolder) holder).tv_cardid.setText("卡号：" + listBean.getCardnum() + "（长按复制卡号和密码）");
		((DataViewHolder) holder).tv_cardpass.setText("密码：" + listBean.getCardpwd());
		((DataViewHolder) holder).tv_money.setText("￥" + listBean.getDenomination());
		// Value "1" offers binding and "2" marks the card bound; any other value leaves the button
		// text as the recycled view had it.
		String usestate = listBean.getUsestate();
		if ("1".equals(usestate)) {
			((DataViewHolder) holder).tv_bind.setText("绑定到当前的账号");
		} else if ("2".equals(usestate)) {
			((DataViewHolder) holder).tv_bind.setText("已绑定");
		}
		
		((DataViewHolder) holder).tv_cardid.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Puts the card id, not the number shown, and the password on the clipboard,
				// joined by a fixed separator.
				cm.setText(listBean.getId() + "fyzc" + listBean.getCardpwd());
				T.show(context, "复制卡号和密码成功！", Toast.LENGTH_SHORT);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		((DataViewHolder) holder).tv_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check reads the button's shown text, so a row labelled bound from usestate
				// "2" ignores taps.
				if (!"已绑定".equals(((DataViewHolder) holder).tv_bind.getText().toString())) {
					new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定当前卡绑定到当前账号，绑定后该卡将不能用于其它账号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends this one card's id; the header path sends several ids in one
							// string instead.
							bindMyCard(listBean.getId());
						}
					}).setNegativeButton("取消", null).show();
					
				}
				
			}
		});
		
	}
	
	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindHeaderViewHolder(holder, position);
		((HeaderViewHolder) holder).tv_bind_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定当前卡绑定到当前账号，绑定后该卡将不能用于其它账号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getCardIds is read when the user confirms, so it covers the cards loaded
						// at that moment; with none it is an empty string.
						bindMyCard(getCardIds());
					}
				}).setNegativeButton("取消", null).show();
			}
		});
	}
	
	private void bindMyCard(final String vcardid) {
		// The API address is the only item emitted; doOnSubscribe shows the dialog on the
		// subscribing thread, which is the UI thread because this runs from a click handler.
		Observable.just(ApiConfig.BIND_MYCARD).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				dialog.show();
			}
		}).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
			@Override
			public JSONObject call(String s) {
				// Stays null if the post or the parsing throws, so onNext then receives null
				// instead of onError being called.
				JSONObject object = null;
				try {
					Map<String, String> map = new HashMap<>();
					map.put("uid", preferenceConfig.getUid());
					map.put("vcardid", vcardid);//卡主键ID，绑定多个卡用逗号分隔,如:1,2,3
					// A blocking POST is allowed here because this map step runs on the io
					// scheduler.
					String post = OkHttpClientManager.post(s, map);
					object = new JSONObject(post);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return object;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {
				dialog.dismiss();
			}
			
			@Override
			public void onError(Throwable e) {
				// Only dismisses the dialog; no message is shown for an error.
				dialog.dismiss();
			}
			
			@Override
			public void onNext(JSONObject json) {
				try {
					dialog.dismiss();
					// Only a response whose "sta" equals "1" counts as success. In that case the
					// owning activity reloads the list with argument 0; a failed request shows a
					// toast, and any other response is ignored without notice.
					if (json != null && "1".equals(json.getString("sta"))) {
						((ShowCardPasswrodActivity) context).getPayNoBind(0);
					} else if (json == null) {
						T.show(context, "绑定失败！", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// A response without a "sta" key makes getString throw, which lands here
					// without any toast.
					e.printStackTrace();
				}
				
			}
		});
		
	}
	
	private class HeaderViewHolder extends RecyclerView.ViewHolder {
		
		private TextView tv_bind_card;
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
			tv_bind_card = itemView.findViewById(R.id.tv_bind_card);
		}
	}
	
	private class DataViewHolder extends RecyclerView.ViewHolder {
		
		private TextView tv_cardid;
		private TextView tv_cardpass;
		private TextView tv_money;
		private TextView tv_bind;
		
		DataViewHolder(View itemView) {
			super(itemView);
			tv_cardid = itemView.findViewById(R.id.tv_cardid);
			tv_cardpass = itemView.findViewById(R.id.tv_cardpass);
			tv_money = itemView.findViewById(R.id.tv_money);
			tv_bind = itemView.findViewById(R.id.tv_bind);
		}
	}
	
	/**
	 * Builds the vcardid value from every card with usestate "1". For example, ids 4, 5 and 9 with
	 * usestates "1", "2" and "1" give "4,9,", and cutting the trailing comma leaves "4,9". With no
	 * such card the result is the empty string.
	 */
	public String getCardIds() {
		StringBuilder cardIds = new StringBuilder();
		for (int i = 0; i < mData.size(); i++) {
			MyCardBean.ListBean listBean = mData.get(i);
			if ("1".equals(listBean.getUsestate())) {
				cardIds.append(listBean.getId()).append(",");
			}
		}
		if (cardIds.toString().endsWith(",")) {
			cardIds = new StringBuilder(cardIds.substring(0, cardIds.length() - 1));
		}
		
		return cardIds.toString();
	}
	
	
}
