/*
 * Runs the checkout screen that pays an order through the Alipay SDK or WeChat Pay and then shows
 * what was bought. The order id, order type and amount come from the launching Intent, and the
 * order type picks the request labels and the success layout. Both payment paths first ask the
 * server for signed payment data on an IO thread, hand it to the matching SDK, and lead to
 * onSucceed once payment succeeds. onSucceed fetches the paid order's details, fills the success
 * panel and may offer a red packet, which is opened after a delay through a Handler. exitPage then
 * closes the screens that led here, chosen by order type.
 */
package com.evdevan.makerspace.wxapi;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.chaychan.redpacketanimdemo.CustomDialog;
import com.chaychan.redpacketanimdemo.OnRedPacketDialogClickListener;
import com.chaychan.redpacketanimdemo.RedPacketEntity;
import com.chaychan.redpacketanimdemo.RedPacketViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.DaPengFreeCartActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartOrderPreviewAct;
import com.evdevan.makerspace.activity.DaPengOrderPreviewAct;
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.activity.FreeCartOrderPreviewAct;
import com.evdevan.makerspace.activity.GroupSumitOrderAct;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.activity.MyGoldIngotAct;
import com.evdevan.makerspace.activity.MyMoneyActivity;
import com.evdevan.makerspace.activity.RechargeActivity;
import com.evdevan.makerspace.activity.RedPackDetailActivity;
import com.evdevan.makerspace.activity.ScanPayGoodListActivity;
import com.evdevan.makerspace.activity.ScanQrCodeActivity;
import com.evdevan.makerspace.activity.shop.VipActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.OrderPreviewAct;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.QRCodeEncoder;
import com.evdevan.makerspace.vo.PayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Checkout activity that also serves as the WeChat SDK callback target through IWXAPIEventHandler,
 * so WeChat Pay results arrive here in onResp.
 */
@SuppressLint("DefaultLocale")
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Static handle to the live instance. It is set in onCreate and cleared in onDestroy only
	 * while it still points at this instance.
	 */
	public static WXPayEntryActivity activity;
	private String orderId;
	/**
	 * The values tested are "group", "charge", "goods", "market", "dpmarket", "dpgoods", "card",
	 * "thirdgoods", "vip", "wrcs2.0" and "ifureego". Any other value gets no dialog message, no
	 * request labels and no success layout.
	 */
	private String  orderType;//订单类型  团购，充值，零售等
	private RelativeLayout rr_packages;   
	private RelativeLayout rr_names;   
	private LinearLayout ll_goods;
	private RelativeLayout rr_deliveryfee;
	private TextView tv_package_money;
	private TextView tv_deliveryfee;
	private LinearLayout ll_tip; 
	private RelativeLayout rr_alipay;
	private RelativeLayout rr_cardpay;
	private RelativeLayout rr_card;
	private RelativeLayout rr_wxpay;
	/**
	 * Stays -1 until a pay row is tapped. onClick sets it before payDialog runs, and both
	 * payDialog and the success screen read it to pick the method label.
	 */
	private int payType = -1;// 0是支付宝，1是微信，2是余额
	
	private IWXAPI api;
	/**
	 * Read from the "data" float extra, or -1 when that extra is absent. Requests send it with two
	 * decimals, so 25f goes as "25.00".
	 */
	private float sum; //支付金额 
	private LinearLayout ll_success; //成功之后显示布局
	/**
	 * Turns true at the start of onSucceed, before its detail request returns. From then on the
	 * back arrow closes the earlier screens as well as this one.
	 */
	private boolean isChargeSuccess; //支付是否成功
	private RelativeLayout rr_pay_type ;//支付页面
	private TextView tv_pay_type; //付款方式
	private TextView tv_order_name;//商品名称
	private TextView tv_order_code;//订单编号
	private TextView tv_time;//时间
	private TextView tv_money;//实付金额	
	private ImageView iv_qrcode;
	/**
	 * Built once, together with redPacketDialogView and redPacketViewHolder, by the first
	 * createRedPackage call and reused on later calls.
	 */
	private CustomDialog redPacketDialog;
	
	/**
	 * 红包布局
	 */
	private View redPacketDialogView;
	/**
	 * 红包辅助器
	 */
	private RedPacketViewHolder redPacketViewHolder;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		// Publishes this instance through the static field so other classes can reach the running
		// checkout.
		activity=this;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID"); 
		// When WeChat restarts this activity with a payment result, this call dispatches the
		// result to onReq or onResp. A plain launch from the app carries no SDK payload.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		// Clearing only when the field still points here keeps a newer instance's reference from
		// being wiped when an older one is destroyed.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		setMiddleTitle("收银台");
		rr_packages = (RelativeLayout)findViewById(R.id.rr_packages);
		rr_names = (RelativeLayout)findViewById(R.id.rr_names);
		ll_goods = (LinearLayout)findViewById(R.id.ll_goods);
		rr_deliveryfee = (RelativeLayout)findViewById(R.id.rr_deliveryfee);
		tv_package_money = (TextView)findViewById(R.id.tv_package_money);
		tv_deliveryfee = (TextView)findViewById(R.id.tv_deliveryfee);
		ll_tip = (LinearLayout)findViewById(R.id.ll_tip);
		
		rr_alipay = (RelativeLayout)findViewById(R.id.rr_alipay);
		rr_card = (RelativeLayout)findViewById(R.id.rr_card);
		// The card row is shown only for "ifureego". This check needs orderType to be read from
		// the Intent before initView runs.
		if("ifureego".equals(orderType)){
			rr_card.setVisibility(View.VISIBLE);
		}
		rr_cardpay =  (RelativeLayout)findViewById(R.id.rr_cardpay);//会员卡支付
		rr_wxpay =  (RelativeLayout)findViewById(R.id.rr_wxpay);
		ll_success = (LinearLayout)findViewById(R.id.ll_success);
		rr_pay_type = (RelativeLayout)findViewById(R.id.rr_pay_type);
		tv_pay_type = (TextView)findViewById(R.id.tv_pay_type);
		tv_order_name = (TextView)findViewById(R.id.tv_order_name);
		tv_order_code = (TextView)findViewById(R.id.tv_order_code);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_money = (TextView)findViewById(R.id.tv_money);	
		iv_qrcode =  (ImageView) findViewById(R.id.iv_qrcode);		
	}

	@Override
	protected void initIntent() {
		// Extras read here are "orderid", "type" and "data". onClick later reads "mac" straight
		// from the Intent.
		orderId = getIntent().getStringExtra("orderid");	
		orderType = getIntent().getStringExtra("type");
		sum = getIntent().getFloatExtra("data", -1);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initLisener() {
		// onClick acts on the Alipay, WeChat and card rows. Taps on rr_cardpay reach onClick but
		// match none of its cases.
		rr_cardpay.setOnClickListener(this);	
		rr_alipay.setOnClickListener(this);
		rr_wxpay.setOnClickListener(this);
		rr_card.setOnClickListener(this);
		
		setBackEnable(new OnBackClickLisener() {
			@Override
			public void backClick() {
				// Before a successful payment, back only closes the cashier. After it, back goes
				// through exitPage so the earlier order screens close too.
				if (!isChargeSuccess) {
					finish();
				} else {// 支付成功
					exitPage();
				}
			}
		});

	}

	/**
	 * Closes the screen that led to this payment, picked by orderType, then finishes this
	 * activity. Each target is reached through its static activity field, and a null field is
	 * skipped. "charge" may close three screens.
	 */
	private void exitPage(){
		//根据类型关闭相关界面后退出
			if ("group".equals(orderType)) {
				// Returns RESULT_OK to a caller that started this screen for a result. Only group
				// orders set a result here.
				setResult(RESULT_OK, new Intent());
				if (GroupSumitOrderAct.activity != null) {
					GroupSumitOrderAct.activity.finish();
				}
			} else if ("charge".equals(orderType)) {				
				if (RechargeActivity.activity!=null) {
					RechargeActivity.activity.finish();
				}
				if (MyGoldIngotAct.activity!=null) {
					MyGoldIngotAct.activity.finish();
				}
				if (MyMoneyActivity.activity!=null) {
					MyMoneyActivity.activity.finish();
				}
				
			} else if ("goods".equals(orderType)) {//零售
				if (OrderPreviewAct.activity != null) {
					OrderPreviewAct.activity.finish();
				}
			} else if ("market".equals(orderType)) {//无人超市
				if (FreeCartOrderPreviewAct.activity!=null) {
					FreeCartOrderPreviewAct.activity.finish();
				}
			} else if ("dpmarket".equals(orderType)) {//大鹏无人超市结算
				if (DaPengFreeCartOrderPreviewAct.activity!=null) {
					DaPengFreeCartOrderPreviewAct.activity.finish();
				}
			} else if ("dpgoods".equals(orderType)) {//大鹏零售
				if (DaPengOrderPreviewAct.activity!=null) {
					DaPengOrderPreviewAct.activity.finish();
				}
			} 
			// Runs for every order type, including types that close no other screen, such as
			// "card" and "vip".
			finish();
	}
	
	@Override
	public void onClick(View v) {
		// Sets payType before calling payDialog, because payDialog reads it for the method label.
		switch (v.getId()) {
		case R.id.rr_alipay://支付宝
			payType = 0;
			payDialog("alipay");
			break;
		case R.id.rr_card:
			Intent intent =new Intent(this,MyCardListActivity.class);
			intent.putExtra("mac", getIntent().getStringExtra("mac"));
			intent.putExtra("money", sum);
			intent.putExtra("from", "from");
			// Sends the second hyphen-separated part of orderId, so "abc-123" gives "123". An
			// orderId without a hyphen throws here.
			intent.putExtra("orderId", orderId.split("-")[1]);
			startActivity(intent);
			break;
		case R.id.rr_wxpay://微信
			payType = 1;			
			payDialog("wxpay");
			break;		
		default:
			break;
		}
		
	}


	/**
	 * 支付的提示二级窗
	 */
	private void payDialog(final String pay) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		// Maps payType 0, 1 and 2 to a bracketed label that is appended to the dialog message.
		String payClass = null;
		if (payType == 0) {// 支付宝
			payClass = "(支付宝)";
		} else if (payType == 1) {// 微信
			payClass = "(微信)";
		} else if (payType == 2) {// 余额
			payClass = "(余额)";
		} 
		// The wording of the message depends on orderType, and the amount is always sum with two
		// decimals; for example 25f shows as "25.00". An unlisted type leaves the dialog with only
		// a title and buttons.
		if ("group".equals(orderType)) {
			builder.setMessage(String.format("确认团购支付%s元?%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		} else if ("charge".equals(orderType)) {
			builder.setMessage(String.format("充值我的余额%s元%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		} else if ("goods".equals(orderType) || "dpgoods".equals(orderType)|| "dpmarket".equals(orderType)) {
			builder.setMessage(String.format("支付订单%s元%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		} else if ("market".equals(orderType)) {
			builder.setMessage(String.format("支付超市订单%s元%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		} else if ("card".equals(orderType)) {
			builder.setMessage(String.format("支付购物卡%s元%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		}else if ("thirdgoods".equals(orderType)) {
			builder.setMessage(String.format("支付订单%s元%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		}else if ("vip".equals(orderType)) {
			builder.setMessage(String.format("支付订单%s元%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		}else if ("wrcs2.0".equals(orderType)) {
			builder.setMessage(String.format("支付订单%s元%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		}else if ("ifureego".equals(orderType)) {
			builder.setMessage(String.format("支付订单%s元%s",
					String.format(Locale.getDefault(),"%.2f", sum),  payClass));
		}
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The pay argument, not payType, decides the route. WeChat Pay needs the
						// WeChat app installed, so without it only a toast is shown.
						if ("wxpay".equals(pay)) {
							if (!api.isWXAppInstalled()) {
								showToast("您还未安装微信客户端，无法使用微信支付!");
							} else {
								weiPay();
							}
						} else if ("alipay".equals(pay)) {
							aliPay();
						} 

					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * 微信支付
	 */
	private void weiPay() {
		// Runs the WeChat Pay pipeline: it posts the order to the signature endpoint on an IO
		// thread, then builds a PayReq on the main thread from the returned fields. No loading
		// dialog is shown on this path.
		Observable.just(ApiConfig.GENERATE_WEIPAY_SIGNATURE)
				.observeOn(Schedulers.io())
				.map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String url) {
						try {
							// The order number gets a "w" prefix for WeChat, so order "1024" is
							// sent as "w1024".
							StringBuilder sbId = new StringBuilder(orderId);
							sbId.insert(0, "w");
							HashMap<String, String> map = new HashMap<>();
							map.put("tok", preferenceConfig.getToken());
							map.put("uid", preferenceConfig.getUid());
							map.put("osn", sbId.toString());// 订单号
							// Sets body and attach by order type. attach is the type label
							// followed by "|0", for example "团购|0".
							if ("group".equals(orderType)) {
								map.put("body", "团购");// 商品描述
								map.put("attach", "团购|0");// 商户数据包
							} else if ("charge".equals(orderType)) {
								map.put("attach", "充值|0");// 商户数据包
								map.put("body", "充值");// 商品描述
							} else if ("goods".equals(orderType)) {//零售
								map.put("attach", "零售|0");// 商户数据包
								map.put("body", "零售");// 商品描述
							} else if ("market".equals(orderType)) {//无人超市结算
								map.put("attach", "无人超市结算|0");// 商户数据包
								map.put("body", "无人超市结算");// 商品描述
							} else if ("card".equals(orderType)) {//电子购物卡
								map.put("attach", "电子购物卡|0");// 商户数据包
								map.put("body", "电子购物卡");// 商品描述
							}else if ("dpgoods".equals(orderType)) {//大鹏零售
								map.put("attach", "大鹏零售|0");// 商户数据包
								map.put("body", "大鹏零售");// 商品描述
							}else if ("dpmarket".equals(orderType)) {//大鹏自由购
								map.put("attach", "大鹏自由购|0");// 商户数据包
								map.put("body", "大鹏自由购");// 商品描述
							}else if ("thirdgoods".equals(orderType)) {//第三方零售
								map.put("attach", "第三方零售|0");// 商户数据包
								map.put("body", "第三方零售");// 商品描述
							}else if ("vip".equals(orderType)) {//会员支付
								map.put("attach", "会员订单|0");// 商户数据包
								map.put("body", "会员订单");// 商品描述
							}else if ("wrcs2.0".equals(orderType)) {//无人超市 2.0
								map.put("attach", "无人超市|0");// 商户数据包
								map.put("body", "无人超市");// 商品描述
							}else if ("ifureego".equals(orderType)) {//IFureeGo 无人超市
								map.put("attach", "IFureeGo无人超市|0");// 商户数据包
								map.put("body", "IFureeGo无人超市");// 商品描述
							}
							map.put("total_fee",
									String.format(Locale.getDefault(),"%.2f", sum));// 订单金额
							// Blocking HTTP post on the IO scheduler. Any failure, including a
							// response that is not valid JSON, is caught and turned into a null
							// result.
							return new JSONObject(OkHttpClientManager.post(url,
									map));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<JSONObject>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(JSONObject json) {
						try {
							// Copies the server's signed fields into the SDK request one for one.
							// WeChat checks the signature against these values, so none may be
							// changed here.
							PayReq req = new PayReq();
							req.appId = json.getString("appid");
							req.partnerId = json.getString("partnerid");
							req.prepayId = json.getString("prepayid");
							req.nonceStr = json.getString("noncestr");
							req.timeStamp = json.getString("timestamp");
							req.packageValue = json.getString("package");
							req.sign = json.getString("sign");
							req.extData = "app data";
							// Opens WeChat to pay. The outcome comes back through onNewIntent or
							// onCreate and then onResp, not through this subscriber.
							api.sendReq(req);
						} catch (Exception e) {
							e.printStackTrace();
							showToast("获取支付信息失败，请重试");
						}

					}
				});
	}

	/**
	 * 支付宝支付
	 */
	private void aliPay() {
		// Runs the Alipay pipeline: first a signature request, then the blocking Alipay SDK call,
		// both on an IO thread. The result is then handled on the main thread, and the loading
		// dialog is dismissed in each terminal callback.
		Observable.just(ApiConfig.GENERATE_SIGNATURE)
		.doOnSubscribe(new Action0() {
			@Override
			public void call() {
				// doOnSubscribe runs on the subscribing thread, which is the main thread when this
				// is called from the dialog button. That lets the loading dialog be shown safely.
				showLoadDialog();
			}
		})
		.observeOn(Schedulers.io())
		.map(new Func1<String, JSONObject>()  {
					@Override
					public JSONObject call(String url) {
						try {
							StringBuilder sbId = new StringBuilder(orderId);
							// Alipay order numbers get a "z" prefix, so "1024" becomes "z1024".
							// The raw orderId is kept for the later detail lookup.
							sbId.insert(0, "z");
							HashMap<String, String> map = new HashMap<>();
							map.put("tok", preferenceConfig.getToken());
							map.put("uid", preferenceConfig.getUid());
							map.put("out_trade_no", sbId.toString());// 订单号
							// The passback value is always "0".
							map.put("passback_params", "0");// 回传参数
							if ("group".equals(orderType)) {
								map.put("subject", "团购");// 商品名
								map.put("body", "团购");// 商品描述
							} else if ("charge".equals(orderType)) {
								map.put("subject", "充值");// 商品名
								map.put("body", "充值");// 商品描述
							} else if ("goods".equals(orderType)) {//零售
								map.put("subject", "零售");// 商品名
								map.put("body", "零售");// 商品描述
							} else if ("market".equals(orderType)) {//无人超市结算
								map.put("subject", "无人超市结算");// 商品名
								map.put("body", "无人超市结算");// 商品描述
							}else if ("card".equals(orderType)) {//电子购物卡
								map.put("subject", "电子购物卡");// 商品名
								map.put("body", "电子购物卡");// 商品描述
							}else if ("dpgoods".equals(orderType)) {//大鹏零售
								map.put("subject", "大鹏零售");// 商品名
								map.put("body", "大鹏零售");// 商品描述
							}else if ("dpmarket".equals(orderType)) {//大鹏自由购
								map.put("subject", "大鹏自由购");// 商品名
								map.put("body", "大鹏自由购");// 商品描述
							}else if ("thirdgoods".equals(orderType)) {//第三方零售
								map.put("subject", "第三方零售");// 商品名
								map.put("body", "第三方零售");// 商品描述
							}else if ("vip".equals(orderType)) {//会员支付
								map.put("subject", "会员订单");// 商品名
								map.put("body", "会员订单");// 商品描述
							}else if ("wrcs2.0".equals(orderType)) {//无人超市 2.0
								map.put("subject", "无人超市");// 商品名
								map.put("body", "无人超市");// 商品描述
							}else if ("ifureego".equals(orderType)) {//IFureeGo 无人超市
								map.put("subject", "IFureeGo无人超市");// 商品名
								map.put("body", "IFureeGo无人超市");// 商品描述
							}
							map.put("total_fee",
									String.format(Locale.getDefault(),"%.2f", sum));// 订单金额
							return new JSONObject(OkHttpClientManager.post(url,
									map));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				})

				.map(new Func1<JSONObject, PayResult>() {
					@Override
					public PayResult call(JSONObject json) {
						try {
							// A status other than "1", a null response or a failed pay call all
							// give null. The subscriber turns null into the retry toast.
							if ("1".equals(json.getString("sta"))) {
								PayTask alipay = new PayTask(WXPayEntryActivity.this);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(json.getString("alipay_info"), true);
								return new PayResult(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<PayResult>() {
					@Override
					public void onCompleted() {
						dismissDialog();
					}

					@Override
					public void onError(Throwable e) {
						dismissDialog();
					}

					@Override
					public void onNext(PayResult payResult) {
						dismissDialog();
						// A non-null result whose status is not "9000" produces no message at all.
						// Cancelled or failed Alipay payments return silently.
						if (payResult != null) {
							String resultStatus = payResult.getResultStatus();
							// Only "9000" counts as success. The dialog cannot be dismissed
							// without pressing OK, and pressing OK starts onSucceed.
							if (TextUtils.equals(resultStatus, "9000")) {
								new AlertDialog.Builder(
										WXPayEntryActivity.this)
										.setTitle("温馨提示")
										.setCancelable(false).setMessage("支付成功！")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														onSucceed();
													}
												}).show();

							}
						} else {
							showToast("获取支付信息失败，请重试");
						}
					}
				});

	}

	/**
	 * 获取支付成功后的订单详情并显示
	 */
	private void onSucceed() {
		// Closes both scan screens first, whatever the order type, so they are gone when the user
		// leaves this screen.
		if (ScanQrCodeActivity.activity!=null) {
			ScanQrCodeActivity.activity.finish();
		}
		if (ScanPayGoodListActivity.activity!=null) {
			ScanPayGoodListActivity.activity.finish();
		}

		// Marked before the detail request, so a failed lookup still sends back through exitPage.
		isChargeSuccess = true;
		Observable.just(ApiConfig.PAY_SUCCESS_ORDER_DETAIL)
		.doOnSubscribe(new Action0() {
			@Override
			public void call() {
				 showLoadDialog();
			}
		})
		.observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						try {

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("tok", preferenceConfig.getToken());
							map.put("uid", preferenceConfig.getUid());
							// Sends the unprefixed orderId together with a type label. The labels
							// match the subject and body labels used when paying.
							map.put("orderid", orderId);
							if ("group".equals(orderType)) {
								map.put("type", "团购");
							} else if ("charge".equals(orderType)) {
								map.put("type", "充值");
							} else if ("goods".equals(orderType)) {
								map.put("type", "零售");
							} else if ("market".equals(orderType)) {
								map.put("type", "无人超市结算");
							}else if ("card".equals(orderType)) {
								map.put("type", "电子购物卡");
							}else if ("dpgoods".equals(orderType)) {
								map.put("type", "大鹏零售");
							}else if ("dpmarket".equals(orderType)) {
								map.put("type", "大鹏自由购");
							}else if ("thirdgoods".equals(orderType)) {
								map.put("type", "第三方零售");
							}else if ("vip".equals(orderType)) {
								map.put("type", "会员订单");
							}else if ("wrcs2.0".equals(orderType)) {
								map.put("type", "无人超市");
							}else if ("ifureego".equals(orderType)) {
								map.put("type", "IFureeGo无人超市");
							}
							return new JSONObject(OkHttpClientManager.post(s, map));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

			@Override
			public void onCompleted() {
				dismissDialog();
			}

			@Override
			public void onError(Throwable e) {
				dismissDialog();
			}

			@Override
			public void onNext(JSONObject json) {
				try {
					dismissDialog();
					// Anything but status "1" leaves the pay panel visible and changes no views.
					if (json != null && "1".equals(json.getString("sta"))) {
						rr_pay_type.setVisibility(View.GONE);
						ll_success.setVisibility(View.VISIBLE);
						// A group order holds one item in the "list" object, so a single goods row
						// is inflated from that object's own fields.
						if ("group".equals(orderType)) {
							ll_tip.setVisibility(View.GONE);
							tv_order_code.setText(json.getJSONObject("list")
									.getString("purchaseno"));
							tv_order_name.setText(json.getJSONObject("list").getString("name"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s",json.getJSONObject("list").getString("cost")));							
							
							rr_deliveryfee.setVisibility(View.VISIBLE);
							tv_deliveryfee.setText(String.format("￥%s",json.getJSONObject("list").getString("deliveryfee")));//配送费
							
							View view = View.inflate(WXPayEntryActivity.this,R.layout.item_good_detail, null);
							ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
							TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
							TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
							TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
							Glide.with(App.getAppContext())
							     .load("http://"+ json.getJSONObject("list").getString("sptp"))
							     .error(R.drawable.defaut_bg)//异常时候显示的图片
							     .placeholder(R.drawable.defaut_bg)//加载成功前显示的图片
							     .into(iv_icon);	
							tv_name.setText(json.getJSONObject("list").getString("name"));
							// Reformats the price string to two decimals, so "3.5" shows as
							// "￥3.50". A non-numeric price throws and ends the handler in the
							// outer catch.
							tv_price.setText(String.format("￥%s",String.format(Locale.getDefault(),"%.2f",Float.parseFloat(json.getJSONObject("list").getString("price")))));	
							tv_number.setText(String.format("x%s",json.getJSONObject("list").getString("number")));
							ll_goods.addView(view);
							ll_goods.setVisibility(View.VISIBLE);
							createRedPackage(json);
						} else if ("goods".equals(orderType)) {
							// Retail orders show one row per element of list.name. Each element is
							// an object with sptp, spmc, price and number. The single name row is
							// hidden here.
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s",json.getJSONObject("list").getString("coupon")));	
							
							rr_deliveryfee.setVisibility(View.VISIBLE);
							tv_deliveryfee.setText(String.format("￥%s",json.getJSONObject("list").getString("deliveryfee")));//配送费
							
							ll_tip.setVisibility(View.GONE);							
							ll_goods.setVisibility(View.VISIBLE);
							rr_names.setVisibility(View.GONE);
							JSONArray array = json.getJSONObject("list").getJSONArray("name");
							for (int i = 0; i < array.length(); i++) {
								View view = View.inflate(WXPayEntryActivity.this,R.layout.item_good_detail, null);
								ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
								TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
								TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
								TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
								Glide.with(App.getAppContext())
								     .load("http://"+ array.getJSONObject(i).getString("sptp"))
								     .error(R.drawable.defaut_bg)//异常时候显示的图片
								     .placeholder(R.drawable.defaut_bg)//加载成功前显示的图片
								     .into(iv_icon);	
								tv_name.setText(array.getJSONObject(i).getString("spmc"));
								tv_price.setText(String.format("￥%s",String.format(Locale.getDefault(),"%.2f",Float.parseFloat(array.getJSONObject(i).getString("price")))));
								tv_number.setText(String.format("x%s",array.getJSONObject(i).getString("number")));
								ll_goods.addView(view);
							}
							
							//添加广播。供订单详情页面刷新用
							Intent intent = new Intent("market_submit_evaluate");
							// Broadcasts "market_submit_evaluate" so other screens listening for
							// it can refresh.
							sendBroadcast(intent);
							createRedPackage(json);
						} else  if ("market".equals(orderType)) {
							// Asks an open free-cart screen to reload its list, since its items
							// were just paid.
							if (FreeCartActivity.activity!=null){
								FreeCartActivity.activity.getFreeCartList();
							}
							ll_tip.setVisibility(View.VISIBLE);
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));							
							String shoppingbag = json.getJSONObject("list").getString("shoppingbag");
							String shoppingbagnum = json.getJSONObject("list").getString("shoppingbagnum");
							rr_packages.setVisibility(View.VISIBLE);
							// The bag fee is unit price times count, so shoppingbag "0.20" with
							// shoppingbagnum "3" shows "￥0.60".
							tv_package_money.setText(String.format("￥%.2f", Float.parseFloat(shoppingbag)*Float.parseFloat(shoppingbagnum)));
							tv_money.setText(String.format("￥%s",json.getJSONObject("list").getString("coupon")));	//实付
							JSONArray array = json.getJSONObject("list").getJSONArray("name");
							StringBuilder tempName = new StringBuilder();
							for (int i = 0; i < array.length(); i++) {
								// Here list.name is an array of strings, joined with no separator,
								// so ["Milk","Bread"] shows "MilkBread".
								tempName.append(array.getString(i));
							}					
							tv_order_name.setText(tempName.toString());		
							// Encodes the order id as a 150dp black QR code, built on the main
							// thread.
							Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(  json.getJSONObject("list").getString("id"), BGAQRCodeUtil.dp2px(WXPayEntryActivity.this, 150), Color.BLACK);
							iv_qrcode.setVisibility(View.VISIBLE);
							iv_qrcode.setImageBitmap(bitmap);
							createRedPackage(json);
						}else if ("dpgoods".equals(orderType)) {
							// Follows the same item-row layout as "goods", but prices show with
							// two decimals and no currency sign.
							ll_tip.setVisibility(View.GONE);
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							
							tv_money.setText(String.format("￥%s",json.getJSONObject("list").getString("coupon")));	
							
							rr_deliveryfee.setVisibility(View.VISIBLE);
							tv_deliveryfee.setText(String.format("￥%s",json.getJSONObject("list").getString("deliveryfee")));//运费
							
							rr_names.setVisibility(View.GONE);
							ll_goods.setVisibility(View.VISIBLE);
							
							JSONArray array = json.getJSONObject("list").getJSONArray("name");
							for (int i = 0; i < array.length(); i++) {
								View view = View.inflate(WXPayEntryActivity.this,R.layout.item_good_detail, null);
								ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
								TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
								TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
								TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
								Glide.with(App.getAppContext())
								     .load("http://"+ array.getJSONObject(i).getString("sptp"))
								     .error(R.drawable.defaut_bg)//异常时候显示的图片
								     .placeholder(R.drawable.defaut_bg)//加载成功前显示的图片
								     .into(iv_icon);	
								tv_name.setText(array.getJSONObject(i).getString("spmc"));
								tv_price.setText(String.format("%.2f",Float.parseFloat(array.getJSONObject(i).getString("price"))));
								tv_number.setText(String.format("x%s",array.getJSONObject(i).getString("number")));								
								ll_goods.addView(view);
							}
							//添加广播。供订单详情页面刷新用
							Intent intent = new Intent("market_submit_evaluate");
							sendBroadcast(intent);
							createRedPackage(json);
						}else if ("dpmarket".equals(orderType)) {
							// Reloads the open free-cart screen for this order type before the
							// success panel is filled.
							if (DaPengFreeCartActivity.activity!=null) {
								DaPengFreeCartActivity.activity.getFreeCartList();//支付成功后刷新购物车数据
							}
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));								
							
							tv_money.setText(String.format("￥%s",json.getJSONObject("list").getString("coupon")));	
							String shoppingbag = json.getJSONObject("list").getString("shoppingbag");
							String shoppingbagnum = json.getJSONObject("list").getString("shoppingbagnum");
							rr_packages.setVisibility(View.VISIBLE);
							tv_package_money.setText(String.format("￥%.2f", Float.parseFloat(shoppingbag)*Float.parseFloat(shoppingbagnum)));
							
							JSONArray array = json.getJSONObject("list").getJSONArray("name");
							StringBuilder tempName = new StringBuilder();
							for (int i = 0; i < array.length(); i++) {
								tempName.append(array.getString(i));
							}					
							tv_order_name.setText(tempName.toString());							
							
							Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(  json.getJSONObject("list").getString("id"), BGAQRCodeUtil.dp2px(WXPayEntryActivity.this, 150), Color.BLACK);
							createRedPackage(json);
							iv_qrcode.setVisibility(View.VISIBLE);
							iv_qrcode.setImageBitmap(bitmap);
							
							ll_tip.setVisibility(View.VISIBLE);
							createRedPackage(json);
						}else if ("thirdgoods".equals(orderType)) {
							
							// Fills the item rows first and then the order fields. Unlike group
							// and goods orders, it sends no broadcast.
							rr_deliveryfee.setVisibility(View.VISIBLE);
							tv_deliveryfee.setText(String.format("￥%s",json.getJSONObject("list").getString("deliveryfee")));//配送费
							
							rr_names.setVisibility(View.GONE);
							ll_goods.setVisibility(View.VISIBLE);
							
							JSONArray array = json.getJSONObject("list").getJSONArray("name");
							for (int i = 0; i < array.length(); i++) {
								View view = View.inflate(WXPayEntryActivity.this,R.layout.item_good_detail, null);
								ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
								TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
								TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
								TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
								Glide.with(App.getAppContext())
								     .load("http://"+ array.getJSONObject(i).getString("sptp"))
								     .error(R.drawable.defaut_bg)//异常时候显示的图片
								     .placeholder(R.drawable.defaut_bg)//加载成功前显示的图片
								     .into(iv_icon);	
								tv_name.setText(array.getJSONObject(i).getString("spmc"));
								tv_price.setText(String.format("%.2f",Float.parseFloat(array.getJSONObject(i).getString("price"))));
								tv_number.setText(String.format("x%s",array.getJSONObject(i).getString("number")));								
								ll_goods.addView(view);
							}
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s",json.getJSONObject("list").getString("coupon")));	
							ll_tip.setVisibility(View.GONE);	
							
							createRedPackage(json);
						}else if ("vip".equals(orderType)) {
							// Refreshes member info on an open VIP screen. The name and id come
							// from list.memberdetail, and no red packet is offered for this type.
							if (VipActivity.activity!=null) {
								VipActivity.activity.getVipInfo();//支付成功后刷新会员信息
							}
							ll_tip.setVisibility(View.GONE);
							tv_order_name.setText(json.getJSONObject("list").getJSONObject("memberdetail").getString("py"));
							tv_order_code.setText(json.getJSONObject("list").getJSONObject("memberdetail").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s",json.getJSONObject("list").getString("price")));	
						}else if ("wrcs2.0".equals(orderType)) {
							// Shows only the order code, the time and the joined names. No amount
							// is set and no red packet is offered.
							ll_tip.setVisibility(View.GONE);
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							JSONArray array = json.getJSONObject("list").getJSONArray("name");
							StringBuilder tempName = new StringBuilder();
							for (int i = 0; i < array.length(); i++) {
								tempName.append(array.getString(i));
							}	
							tv_order_name.setText(tempName.toString());
						}else if ("ifureego".equals(orderType)) {
							// Fills the same fields as "wrcs2.0".
							ll_tip.setVisibility(View.GONE);
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							JSONArray array = json.getJSONObject("list").getJSONArray("name");
							StringBuilder tempName = new StringBuilder();
							for (int i = 0; i < array.length(); i++) {
								tempName.append(array.getString(i));
							}	
							tv_order_name.setText(tempName.toString());
						}
						// Runs after the type branch. A JSON error inside a branch, including one
						// from createRedPackage, skips this label and the right-hand button.
						if (payType == 0) {//支付宝
							tv_pay_type.setText("支付宝");
						} else if (payType == 1) {//微信
							tv_pay_type.setText("微信");
						} else if (payType == 2) {
							tv_pay_type.setText("余额");
						}
						// Adds a right-hand OK button that leaves through exitPage, the same way
						// as back after success.
						setRight("确定");
						setRightClick(new OnRightClickLisener() {
							@Override
							public void rightClick() {
								exitPage();
							}
						});	
						
					}
				} catch (Exception e) {
					// A missing field stops the filling at that point and leaves the views set so
					// far in place.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 创建红包
	 * @throws JSONException 
	 */
	private void createRedPackage(JSONObject json) throws JSONException {
		// Needs list.redbagid, list.businesslogo and list.tip. If any is missing, the
		// JSONException propagates to the caller's catch.
		final String redbagid = json.getJSONObject("list").getString("redbagid");
		String businesslogo = json.getJSONObject("list").getString("businesslogo");
		String tip = json.getJSONObject("list").getString("tip");
        RedPacketEntity entity = new RedPacketEntity("恭喜发财，大吉大利", "http://"+businesslogo, tip);
        // The dialog view, holder and dialog are built only once. Later calls only refill the data
        // and replace the listener.
        if (redPacketDialogView == null) {
        	redPacketDialogView = View.inflate(this, R.layout.dialog_red_packet, null);
			redPacketViewHolder = new RedPacketViewHolder(this, redPacketDialogView);
			redPacketDialog = new CustomDialog(this, redPacketDialogView, R.style.custom_dialog);
			redPacketDialog.setCancelable(false); // 点击外部区域不能取消
        }
        redPacketViewHolder.setData(entity); // 将数据填充到布局
        redPacketViewHolder.setOnRedPacketDialogClickListener(new OnRedPacketDialogClickListener() {

            @Override
            public void onCloseClick() {
            	redPacketDialog.dismiss();
            }

            @Override
            public void onOpenClick() {
                // 开启手气红包
            	Message msg = Message.obtain();
                // The red packet id travels in Message.obj. The handler drops a message whose id
                // is empty.
                msg.obj = redbagid;
                // The lookup starts 1.5 seconds after the open tap.
                handler.sendMessageDelayed(msg, 1500);
            }
        });
        // Shows the dialog on every call, including when the same dialog was already shown
        // earlier.
        redPacketDialog.show();
	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the main thread and
	 * can start a network request and update the UI.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String obj = (String) msg.obj;
			if (!TextUtils.isEmpty(obj)) {
				getRedPackDetail(obj);
			}
		}
	};
	
	/**
	 * Looks up a red packet on an IO thread by uid and redbagid. On status "1" it closes the red
	 * packet dialog and opens RedPackDetailActivity with the amount and the logo. Other outcomes,
	 * including errors, do nothing.
	 */
	private void getRedPackDetail(final String redbagid) {
		// Composed with the base class's lifecycle binding before switching to the IO scheduler.
		Observable.just(ApiConfig.GET_REDPACK_DETAIL)
				.compose(this.<String> bindToLifecycle())
				.observeOn(Schedulers.io())
				.map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						JSONObject object = null;
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("uid", preferenceConfig.getUid());
							map.put("redbagid", redbagid);
							object = new JSONObject(OkHttpClientManager.post(s, map));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return object;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<JSONObject>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(JSONObject json) {
						try {
							if (json != null) {
								if ("1".equals(json.getString("sta"))) {
									if (redPacketDialog != null) {
										redPacketDialog.dismiss();
									}
									// 红包详情 
									Intent intent = new Intent(WXPayEntryActivity.this,RedPackDetailActivity.class);
									intent.putExtra("money", json.getJSONObject("list").getString("money"));
									intent.putExtra("imagsurl", json.getJSONObject("list").getString("businesslogo"));
									startActivity(intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored Intent so later getIntent() calls, such as the "mac" lookup in
		// onClick, see the newest extras.
		setIntent(intent);
		// A single-top relaunch by WeChat arrives here rather than in onCreate, so the result is
		// dispatched again here.
		api.handleIntent(intent, this);
	}

	/**
	 * WeChat requests sent to the app are ignored. Only payment responses are handled.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 is acted on. Cancelled or failed WeChat payments close without any
		// message.
		if (resp.errCode == 0) {
			// Other response types with code 0 are ignored. A pay response shows the
			// non-cancelable success dialog, whose OK button starts onSucceed.
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				new AlertDialog.Builder(this).setTitle("温馨提示").setCancelable(false).setMessage("支付成功！")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSucceed();
					}
				}).show();
			} 
		} 
	}
}
