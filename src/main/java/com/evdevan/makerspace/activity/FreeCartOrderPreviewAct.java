/*
 * Runs the checkout screen for a free-purchase cart. It lists the goods passed in the intent and
 * totals their price. The user can combine a red-envelope balance, stored-value cards picked in
 * another screen, and paid bags. The payable amount is recomputed in the red-envelope toggle,
 * addPackage and onActivityResult from shared state: totalMoney, packMoney, redenvelopes, strs and
 * the bag count in et_num. Submitting may first check a payment password on the server before
 * posting the order. On success it either shows a pickup QR code, when deductions cover
 * everything, or opens WXPayEntryActivity for the remainder, then finishes itself and the cart
 * screens.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.activity.FreeCartQrCodeActivity;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.QRCodeEncoder;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.CommonBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FreeCartOrderPreviewAct extends BaseActivity {

	/**
	 * Points at the live instance so other screens can reach it. onDestroy clears it only while it
	 * still refers to this instance, so a newer instance created before the old one is destroyed
	 * stays reachable.
	 */
	public static FreeCartOrderPreviewAct activity;
	/**
	 * Red-envelope balance from the launching intent, 0 when the extra is absent; 0 disables the
	 * red-envelope checkbox in initView.
	 */
	private float redenvelopes;
	/**
	 * Cart entries from the "selectitems" extra. Each entry's first list item gives the image and
	 * unit price, getNum gives the quantity, and getId feeds shoppingcartid in submitOrders.
	 */
	private ArrayList<SchoolCarListVo.GoodsBean> choseList;
	private TextView tv_card_money;
	private TextView tv_redpack_money;
	private TextView tv_redpack;
	private TextView tv_total_orderPreview;
	/**
	 * Goods-only total, fixed once initView has run; bag cost is always added separately as
	 * packMoney times the et_num count.
	 */
	private float totalMoney = 0;
	private TextView tv_cardnum;
	private TextView tv_card;
	private RelativeLayout rr_card;
	private RelativeLayout rr_package;
	private TextView tv_package;
	/**
	 * Row chosen in the bag dialog: 0 means no bag and n means the n-th bag from the server. It
	 * preselects that row when the dialog reopens and picks the shoppingbagnum branch in
	 * submitOrders.
	 */
	private int check = 0;
	private TextView tv_settlement_orderPreview;
	private Gson gson = new Gson();
	/**
	 * Unit price of the chosen bag, 0 when none; every total multiplies it by the integer in
	 * et_num.
	 */
	private float packMoney;
	private TextView tv_package_money;
	private CheckBox cb_redpack;
	/**
	 * True once a real bag was chosen; submitOrders then sends SchoolMainActivity.shopPackMoney as
	 * shoppingbag, otherwise an empty string.
	 */
	private boolean isPackage;
	private TextView iv_plus;
	private TextView iv_minus;
	private EditText et_num;
	private RelativeLayout rr_plus_minus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_freevcar_order_preview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	protected void initIntent() {
		redenvelopes = getIntent().getFloatExtra("redenvelopes", 0);
	}

	/**
	 * Card picker result (request 3000). strs[0] is a comma-separated list of card ids, possibly
	 * empty, and strs[1] is parsed as their total amount. It is null before any result, and after
	 * the red envelope alone covers the whole order.
	 */
	private String[] strs;

	@Override
	protected void initView() {
		setMiddleTitle("自由购结算");
		tv_package_money = (TextView) findViewById(R.id.tv_package_money);
		rr_plus_minus = (RelativeLayout) findViewById(R.id.rr_plus_minus);
		tv_redpack = (TextView) findViewById(R.id.tv_redpack);
		tv_package = (TextView) findViewById(R.id.tv_package);
		rr_package = (RelativeLayout) findViewById(R.id.rr_package);
		rr_package.setVisibility(View.VISIBLE);
		iv_plus = (TextView) findViewById(R.id.iv_plus);
		iv_minus = (TextView) findViewById(R.id.iv_minus);
		et_num = (EditText) findViewById(R.id.et_num);
		tv_redpack_money = (TextView) findViewById(R.id.tv_redpack_money);
		tv_card_money = (TextView) findViewById(R.id.tv_card_money);
		cb_redpack = (CheckBox) findViewById(R.id.cb_redpack);
		// The extra must be present and each entry must have a non-empty list with numeric price
		// and quantity strings; otherwise the loop below throws.
		choseList = (ArrayList<SchoolCarListVo.GoodsBean>) getIntent().getSerializableExtra("selectitems");
		setMiddleTitle("填写订单");
		tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
		tv_card = (TextView) findViewById(R.id.tv_card);
		rr_card = (RelativeLayout) findViewById(R.id.rr_card);
		LinearLayout ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
		tv_settlement_orderPreview = (TextView) findViewById(R.id.tv_submitorders);
		TextView tv_goods_orderPreview = (TextView) findViewById(R.id.tv_good_num);
		TextView tv_sum_orderPreview = (TextView) findViewById(R.id.tv_sum_goods);
		tv_total_orderPreview = (TextView) findViewById(R.id.tv_total_money);
		int num = 0;
		for (int i = 0; i < choseList.size(); i++) {
			SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);
			View view = View.inflate(this, R.layout.item_order_image, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			Glide.with(this).load("http://" + goodsBean.getList().get(0).getSptp()).error(R.drawable.defaut_bg)
					.placeholder(R.drawable.defaut_bg).into(iv_image);
			// Example: entries priced "3.50" x 2 and "1.00" x 1 give totalMoney 8.00 and a count
			// of 3.
			totalMoney += (Float.parseFloat(goodsBean.getList().get(0).getPrice()) * Integer.parseInt(goodsBean.getNum()));
			num += Integer.parseInt(goodsBean.getNum());
			ll_orders.addView(view);
		}
		tv_sum_orderPreview.setText("+￥" + String.format("%.2f", totalMoney));
		tv_total_orderPreview.setText("合计￥" + String.format("%.2f", totalMoney));
		tv_goods_orderPreview.setText(String.valueOf(num) + "件");
		tv_cardnum.setText("已选择0张");
		tv_cardnum.setVisibility(View.VISIBLE);
		// Initial red-envelope display; no bag is chosen yet, so bag cost is left out. With
		// totalMoney 8.00 and redenvelopes 10 the deduction is capped at 8.00 and 0.00 is payable;
		// with redenvelopes 5, 3.00 remains.
		if (redenvelopes == 0) {
			cb_redpack.setEnabled(false);
			tv_redpack_money.setText("-￥0.00");
			tv_redpack.setText("红包抵扣0元");
		} else {
			if (totalMoney < redenvelopes) {
				tv_redpack.setText("红包抵扣" + String.format("%.2f", totalMoney) + "元");
				tv_redpack_money.setText("-￥" + String.format("%.2f", totalMoney));
				tv_total_orderPreview.setText("实付款：￥0.00");
			} else {
				tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
				tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
				tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", (totalMoney - redenvelopes)));
			}
			cb_redpack.setChecked(true);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initLisener() {
		// The activity itself handles these clicks; see onClick.
		rr_package.setOnClickListener(this);
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		rr_card.setOnClickListener(this);
		tv_settlement_orderPreview.setOnClickListener(this);

		// Back asks for confirmation. Only the negative button finishes the screen; the positive
		// one just closes the dialog.
		setBackEnable(new OnBackClickLisener() {
			@Override
			public void backClick() {
				new AlertDialog.Builder(FreeCartOrderPreviewAct.this).setMessage("便宜等人,请三思而行~")
						.setNegativeButton("去意已决", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setPositiveButton("我的想想", null).show();

			}
		});

		// Recomputes every deduction when the red-envelope box is toggled, using goods total plus
		// bag cost (packMoney times the et_num count).
		cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int num = Integer.parseInt(et_num.getText().toString());
				float allPackageMoney = packMoney * num;
				if (isChecked) {
					if (redenvelopes != 0) {
						// The envelope alone exceeds goods plus bags, so the card selection is
						// dropped (strs becomes null) and the envelope deduction is capped at the
						// total. Example: total 8.00, bags 0.40, envelope 10 gives a deduction of
						// 8.40 and 0.00 payable.
						if (redenvelopes > totalMoney + allPackageMoney) {
							strs = null;
							tv_cardnum.setText("已选择0张");
							tv_card_money.setText("-￥0.00");
							tv_card.setText("");
							tv_redpack
									.setText("红包抵扣" + String.format("%.2f", (totalMoney + allPackageMoney)) + "元");
							tv_redpack_money.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney)));
							tv_total_orderPreview.setText("实付款：￥0.00");
						} else {
							// Envelope and cards both apply. Payable is total minus envelope minus
							// card amount, floored at 0. Example: total 20, envelope 5, cards 10
							// give 5.00 payable and card lines of 15.00; cards worth 20 give 0.00
							// payable.
							if (strs != null) {
								float cardMoney = Float.parseFloat(strs[1]);
								if (redenvelopes + cardMoney < totalMoney + allPackageMoney) {
									tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f",
											(totalMoney + allPackageMoney - redenvelopes - cardMoney)));
								} else {
									tv_total_orderPreview.setText("实付款：￥0.00");
								}
								tv_card_money.setText(
										"-￥" + String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes)));
								tv_card.setText(
										"-￥" + String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes)));
								// Counts the ids in strs[0]; an empty string counts as 0 cards
								// rather than 1.
								tv_cardnum.setText(String.format("已选择%d张", TextUtils.isEmpty(strs[0]) ? 0 : strs[0].split(",").length));
								tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
								tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
							} else {
								tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
								tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
								tv_total_orderPreview.setText("实付款：￥"
										+ String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes)));
							}
						}
					}
				} else {
					// Unticked: only cards reduce the amount, capped at goods plus bags. The
					// envelope line then shows the remaining balance instead of a deduction.
					// Example: total 8, card 10 gives 0 payable and card lines of 8.00.
					if (strs != null) {
						float cardMoney = Float.parseFloat(strs[1]);
						if ((totalMoney + allPackageMoney) < cardMoney) {
							tv_total_orderPreview.setText("实付款￥0");
							tv_card.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney)));
							tv_card_money.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney)));
						} else {
							tv_total_orderPreview.setText(
									"实付款￥" + String.format("%.2f", (totalMoney + allPackageMoney - cardMoney)));
							tv_card.setText("-￥" + String.format("%.2f", cardMoney));
							tv_card_money.setText("-￥" + String.format("%.2f", cardMoney));
						}
					} else {
						tv_total_orderPreview.setText("实付款￥" + String.format("%.2f", (totalMoney + allPackageMoney)));
					}

					tv_redpack_money.setText("-￥0.00");
					tv_redpack.setText("红包余额￥" + String.format("%.2f", redenvelopes) + "元");
				}
			}
		});
	}

	/**
	 * Every click parses et_num first, so its text must be an integer even for the card and submit
	 * buttons, or a NumberFormatException escapes.
	 */
	@Override
	public void onClick(View v) {
		String packageNum = et_num.getText().toString();
		int num = Integer.parseInt(packageNum);
		switch (v.getId()) {
		case R.id.rr_card:
			int numPack = Integer.parseInt(et_num.getText().toString());
			float allPackageMoney1 = numPack * packMoney;
			// Cards are refused while a ticked envelope strictly exceeds goods plus bags. Example:
			// total 8, no bags, envelope 10 shows the toast; with an envelope of exactly 8 the
			// picker still opens.
			if (cb_redpack.isChecked() && (totalMoney + allPackageMoney1) < redenvelopes) {
				showToast("红包余额充足，无法使用购物卡！");
				break;
			}
			// Passes the shop id and any current card ids to the picker; its answer returns to
			// onActivityResult under request code 3000.
			Intent intent = new Intent(this, MyCardListActivity.class);
			intent.putExtra("bussnessuid", SchoolMainActivity.shopId);
			intent.putExtra("from", "from");
			if (strs != null && !TextUtils.isEmpty(strs[0])) {
				intent.putExtra("ids", strs[0]);
			}
			startActivityForResult(intent, 3000);
			break;
		case R.id.rr_package:
			getPackages();
			break;
		case R.id.tv_submitorders:
			// A password is asked for only when stored value is spent, meaning cards are selected
			// or the enabled envelope box is ticked. Otherwise the order is submitted at once and
			// WXPayEntryActivity collects payment afterwards.
			if ((strs != null && !TextUtils.isEmpty(strs[0])) || (cb_redpack.isEnabled() && cb_redpack.isChecked())) {
				View dialogview = View.inflate(this, R.layout.dialog_password, null);
				final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
				new AlertDialog.Builder(this).setTitle("请输入6位支付密码").setView(dialogview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty password only shows a toast; the standard positive
								// button has already closed the dialog, so the user must tap
								// submit again.
								if (TextUtils.isEmpty(et_password.getText().toString())) {
									T.show(FreeCartOrderPreviewAct.this, "支付密码不能为空！", Toast.LENGTH_SHORT);
								} else {
									checkPayPassword(et_password.getText().toString());
								}
							}
						}).setNegativeButton("取消", null).show();
			} else {
				submitOrders();
			}
			break;

		case R.id.iv_minus:
			// Minus never goes below 1; only the no-bag choice in getPackages sets the count to 0.
			if (num != 1) {
				num--;
				et_num.setText(String.valueOf(num));
				addPackage();
			}
			break;
		case R.id.iv_plus:
			// Plus also works with no bag chosen; packMoney is then 0, so the totals do not
			// change.
			num++;
			et_num.setText(String.valueOf(num));
			addPackage();
			break;
		}
	}

	/**
	 * Re-renders bag cost and all deductions after the bag count or type changes. It follows the
	 * same four cases as the checkbox listener: envelope on or off, with or without cards.
	 * Example: packMoney 0.40 and count 3 show +￥1.20.
	 */
	private void addPackage() {
		int num = Integer.parseInt(et_num.getText().toString());
		float allPackageMoney = packMoney * num;
		tv_package_money.setText("+￥" + String.format("%.2f", allPackageMoney));
		if (cb_redpack.isChecked()) {
			if (strs != null) {
				float cardMoney = Float.parseFloat(strs[1]);
				// Envelope plus cards exceed goods plus bags, so 0 is payable and the card lines
				// show what the envelope leaves uncovered. Example: total 8, bags 1.20, envelope
				// 5, cards 10 give card lines of 4.20.
				if (redenvelopes + cardMoney > totalMoney + allPackageMoney) {
					tv_total_orderPreview.setText("实付款：￥0");
					tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
					tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
					tv_card.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes)));
					tv_card_money.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes)));
				} else {
					tv_total_orderPreview.setText(
							"实付款：￥" + String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes - cardMoney)));
					tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
					tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
					tv_card.setText("-￥" + String.format("%.2f", cardMoney));
					tv_card_money.setText("-￥" + String.format("%.2f", cardMoney));
				}
			} else {
				// Envelope only: the deduction is capped at goods plus bags, as in initView but
				// with bag cost included.
				if ((totalMoney + allPackageMoney) < redenvelopes) {
					tv_total_orderPreview.setText("实付款：￥0.00");
					tv_redpack.setText("红包抵扣" + String.format("%.2f", (totalMoney + allPackageMoney)) + "元");
					tv_redpack_money.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney)));
				} else {
					tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
					tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
					tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
				}
			}
		} else {
			// Cards only: the card deduction is capped at goods plus bags.
			if (strs != null) {
				float cardMoney = Float.parseFloat(strs[1]);
				if ((totalMoney + allPackageMoney) < cardMoney) {
					tv_total_orderPreview.setText("实付款：￥0.00");
					tv_card.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney)));
					tv_card_money.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney)));
				} else {
					tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", (totalMoney + allPackageMoney - cardMoney)));
					tv_card.setText("-￥" + String.format("%.2f", cardMoney));
					tv_card_money.setText("-￥" + String.format("%.2f", cardMoney));
				}
			} else {
				// Neither applies, so goods plus bags is payable and the card lines are zeroed.
				tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney));
				tv_card.setText("￥0.00");
				tv_card_money.setText("-￥0.00");
			}
		}
	}

	/**
	 * Fetches the bag types and offers them in a single-choice dialog. doOnSubscribe shows the
	 * loader on the subscribing main thread, the POST runs on the io scheduler, and the result is
	 * handled on the main thread. bindToLifecycle from BaseActivity ties the chain to this screen.
	 */
	private void getPackages() {
		Observable.just(ApiConfig.GTE_PACKAGE_INFO).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				showLoadDialog();
			}
		}).compose(this.<String> bindToLifecycle()).observeOn(Schedulers.io())
				.map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						JSONObject object = null;
						try {
							Map<String, String> map = new HashMap<>();
							// Any network or parse failure is printed and yields null. onNext then
							// ignores it, so no dialog appears.
							object = new JSONObject(OkHttpClientManager.post(s, map));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return object;
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
							// Only a response whose sta is "1" counts; its result must be an array
							// matching CommonBean.
							if (json != null && "1".equals(json.getString("sta"))) {
								JSONArray result = json.getJSONArray("result");
								Type type = new TypeToken<List<CommonBean>>() {
								}.getType();
								final List<CommonBean> lists = gson.fromJson(result.toString(), type);
								// Row 0 is the no-bag option, so row which maps to lists.get(which
								// - 1). Two bags from the server make three rows.
								String[] packages = new String[lists.size() + 1];
								packages[0] = "不使用购物袋";
								for (int i = 0; i < lists.size(); i++) {
									CommonBean commonBean = lists.get(i);
									packages[i + 1] = commonBean.getDmmc() + "（" + commonBean.getDmnr() + "）￥"
											+ commonBean.getPy();
								}
								new AlertDialog.Builder(FreeCartOrderPreviewAct.this).setTitle("温馨提示")
										.setSingleChoiceItems(packages, check, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// Choosing no bag sets the count and packMoney to 0
												// before addPackage, so the totals lose the bag cost
												// entirely.
												if (which == 0) {
													tv_package.setText("购物袋（不使用）");
													et_num.setText("0");
													check = 0;
													isPackage = false;
													rr_plus_minus.setVisibility(View.GONE);
													packMoney = 0;
													addPackage();
												} else {
													isPackage = true;
													tv_package.setText("购物袋（" + lists.get(which - 1).getDmnr() + "）￥"
															+ lists.get(which - 1).getPy());
													// A bag needs at least one unit, so a 0 left by the
													// no-bag choice becomes 1. An existing count is kept
													// and repriced.
													int num = Integer.parseInt(et_num.getText().toString());
													if (num == 0) {
														et_num.setText("1");
													}
													check = which;
													rr_plus_minus.setVisibility(View.VISIBLE);
													packMoney = Float.parseFloat(lists.get(which - 1).getPy());
													// Kept on SchoolMainActivity so submitOrders can
													// send it as shoppingbag.
													SchoolMainActivity.shopPackMoney = String.valueOf(packMoney);
													addPackage();
												}
											}
										}).setNegativeButton("取消", null).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Verifies the payment password with the user's token and uid on the io scheduler.
	 * submitOrders is called only when sta is "1"; a null response from a failed request shows the
	 * same toast as a wrong password.
	 */
	private void checkPayPassword(final String pwd) {
		Observable.just(ApiConfig.CHECKDEPOSIT_PASSWORD).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				showLoadDialog();
			}
		}).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
			@Override
			public JSONObject call(String s) {
				JSONObject object = null;
				try {
					Map<String, String> map = new HashMap<>();
					map.put("tok", preferenceConfig.getToken());
					map.put("uid", preferenceConfig.getUid());
					map.put("pwd", pwd);
					object = new JSONObject(OkHttpClientManager.post(s, map));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return object;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
					if (json != null && "1".equals(json.getString("sta"))) {
						submitOrders();
					} else {
						showToast("请检查密码是否正确或者是否设置支付密码，如没有设置请到“我的钱包”里设置");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles the card picker result for request 3000; a null data intent leaves everything
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3000:
			int num = Integer.parseInt(et_num.getText().toString());
			float allPackageMoney = packMoney * num;
			if (data != null) {
				// Replaces any earlier selection. When cards are chosen the array must hold at
				// least two elements, because strs[1] is parsed below.
				strs = data.getStringArrayExtra("strs");
				tv_cardnum.setVisibility(View.VISIBLE);
				// No card chosen: strs stays non-null with an empty id string, so later checks
				// treat it as no cards. The totals fall back to envelope-only or to no deduction.
				if (TextUtils.isEmpty(strs[0])) {
					strs[0] = "";
					// 没选中卡
					tv_card.setText("￥0");
					tv_cardnum.setText("已选择0张");
					if (cb_redpack.isChecked()) {
						if (totalMoney + allPackageMoney < redenvelopes) {
							tv_redpack.setText("红包抵扣" + String.format("%.2f", totalMoney + allPackageMoney) + "元");
							tv_redpack_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
							tv_total_orderPreview.setText("实付款：￥0.00");
						} else {
							tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
							tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
							tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes)));
						}
					} else {
						tv_total_orderPreview.setText(String.format("实付款：￥%s", String.format("%.2f", totalMoney + allPackageMoney)));
					}
					tv_card_money.setText("-￥0.00");
					break;
				}
				// 选中卡时
				float money = Float.parseFloat(strs[1]);
				// 如果红包选中
				if (cb_redpack.isChecked()) {
					// Envelope and cards together cover the amount, so 0 is payable and the card
					// lines show what remains after the envelope. Example: total 12, envelope 5,
					// card 10 give card lines of 7.00.
					if (totalMoney + allPackageMoney < redenvelopes + money) {
						// 购物卡
						tv_card.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes)));
						tv_total_orderPreview.setText("实付款：￥0.00");
						tv_card_money
								.setText("-￥" + String.format("%.2f", (totalMoney + allPackageMoney - redenvelopes)));
					} else {
						// 购物卡
						tv_card.setText("-￥" + String.format("%.2f", money));
						tv_total_orderPreview.setText(
								"实付款：￥" + String.format("%.2f", (totalMoney + allPackageMoney - money - redenvelopes)));
						tv_card_money.setText("-￥" + String.format("%.2f", money));
					}
					tv_cardnum.setText(String.format("已选择%d张", strs[0].split(",").length));
					break;
				}
				// Cards only: the deduction is capped at goods plus bags. Example: total 8 with
				// card 10 shows -8.00 and 0.00 payable; card 5 leaves 3.00.
				if (totalMoney + allPackageMoney < money) {
					// 购物卡
					tv_card.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
					tv_total_orderPreview.setText("实付款：￥0.00");
					tv_card_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
				} else {
					tv_card.setText("-￥" + String.format("%.2f", money));
					tv_total_orderPreview.setText(
							"实付款：￥" + String.format("%.2f", (totalMoney + allPackageMoney - money)));
					tv_card_money.setText("-￥" + String.format("%.2f", money));
				}
				tv_cardnum.setText(String.format("已选择%d张", strs[0].split(",").length));
			}
			break;

		}
	}

	/**
	 * Builds the order form and posts it to FREE_CREATE_ORDERID. On success it routes to a QR code
	 * or to payment, depending on whether deductions cover goods plus bags.
	 */
	private void submitOrders() {
		final Map<String, String> map = new HashMap<>();
		// The shoppingbag set in this block is overwritten in the worker map() below, so only
		// shoppingbagnum from here reaches the server. A check above 3 leaves shoppingbagnum
		// absent.
		if (check == 0) {
			map.put("shoppingbag", "");
			map.put("shoppingbagnum", "");
		} else if (check == 1) {
			map.put("shoppingbag", "0.4");
			map.put("shoppingbagnum", et_num.getText().toString());
		} else if (check == 2) {
			map.put("shoppingbag", "0.2");
			map.put("shoppingbagnum", et_num.getText().toString());
		} else if (check == 3) {
			map.put("shoppingbag", "0.1");
			map.put("shoppingbagnum", et_num.getText().toString());
		}
		// ifredenvelopes is "1" while the box is ticked and "2" otherwise.
		if (cb_redpack.isChecked()) {
			map.put("ifredenvelopes", "1");
		} else {
			map.put("ifredenvelopes", "2");
		}
		Observable.just(ApiConfig.FREE_CREATE_ORDERID).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				showLoadDialog();
			}
		}).compose(this.<String> bindToLifecycle()).observeOn(Schedulers.io())
				.map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						JSONObject object = null;
						try {
							map.put("uid", preferenceConfig.getUid());
							if (strs != null) {
								if (TextUtils.isEmpty(strs[0])) {
									map.put("vcardid", "");
								} else {
									map.put("vcardid", strs[0]);
								}
							} else {
								map.put("vcardid", "");
							}
							// Ids are joined with commas and the trailing comma is dropped, so ids
							// 11 and 12 give "11,12". An empty choseList makes substring throw;
							// the catch then leaves object null, which leads to the failure toast.
							String shoppingids = "";
							for (int i = 0; i < choseList.size(); i++) {
								shoppingids += choseList.get(i).getId() + ",";
							}
							shoppingids = shoppingids.substring(0, shoppingids.length() - 1);
							map.put("shoppingcartid", shoppingids);
							if (isPackage) {
								map.put("shoppingbag", SchoolMainActivity.shopPackMoney);
							} else {
								map.put("shoppingbag", "");
							}
							object = new JSONObject(OkHttpClientManager.post(s, map));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return object;
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
							// On success the amount is recomputed from the current fields to
							// choose the next screen. The server's checkoutid keys both the QR
							// code and the payment order id.
							if (json != null && "1".equals(json.getString("sta"))) {
								int num = Integer.parseInt(et_num.getText().toString());
								float allPackageMoney = packMoney * num;
								if (strs != null) {
									if (TextUtils.isEmpty(strs[0])) {
										// The picker returned no cards. If a ticked envelope
										// strictly exceeds goods plus bags, a 150 dp black QR code
										// of checkoutid goes to FreeCartQrCodeActivity, if an
										// instance is alive. Otherwise payment opens for the
										// remainder; at exact equality, such as total 8 and
										// envelope 8, it opens with 0.
										if (cb_redpack.isChecked() && redenvelopes > totalMoney + allPackageMoney) {
											showToast("支付成功！");
											Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json.getString("checkoutid"),
													BGAQRCodeUtil.dp2px(FreeCartOrderPreviewAct.this, 150), Color.BLACK);
											if (FreeCartQrCodeActivity.activity != null) {
												FreeCartQrCodeActivity.activity.createQrDialog(bitmap);
											}
										} else {
											Intent intent = new Intent(FreeCartOrderPreviewAct.this,
													WXPayEntryActivity.class);
											intent.putExtra("orderid", CommonString.WRCSJS() + json.getString("checkoutid"));
											intent.putExtra("type", "market");
											intent.putExtra("data", totalMoney + allPackageMoney
													- (cb_redpack.isChecked() ? redenvelopes : 0));
											startActivity(intent);
										}
									} else {
										// Cards chosen; the envelope counts only while ticked.
										// Example: total 20, envelope 5, cards 10 send 5.0 to
										// payment, while cards worth 16 exceed the remaining 15
										// and produce a QR code instead.
										float money = Float.parseFloat(strs[1]);
										float usedRedenvelopes = cb_redpack.isChecked() ? redenvelopes : 0;
										if (totalMoney + allPackageMoney < usedRedenvelopes + money) {
											Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json.getString("checkoutid"),
													BGAQRCodeUtil.dp2px(FreeCartOrderPreviewAct.this, 150), Color.BLACK);
											showToast("支付成功！");
											if (FreeCartQrCodeActivity.activity != null) {
												FreeCartQrCodeActivity.activity.createQrDialog(bitmap);
											}
										} else {
											Intent intent = new Intent(FreeCartOrderPreviewAct.this,
													WXPayEntryActivity.class);
											intent.putExtra("orderid", CommonString.WRCSJS() + json.getString("checkoutid"));
											intent.putExtra("type", "market");
											// The amount travels as a float extra named "data".
											intent.putExtra("data", totalMoney + allPackageMoney - money - usedRedenvelopes);
											startActivity(intent);
										}
									}
								} else {
									// No picker result: the same strict envelope rule as above,
									// with no card money.
									if (cb_redpack.isChecked()) {
										if (redenvelopes > totalMoney + allPackageMoney) {
											showToast("支付成功！");
											Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json.getString("checkoutid"),
													BGAQRCodeUtil.dp2px(FreeCartOrderPreviewAct.this, 150), Color.BLACK);
											showToast("支付成功！");
											if (FreeCartQrCodeActivity.activity != null) {
												FreeCartQrCodeActivity.activity.createQrDialog(bitmap);
											}
										} else {
											Intent intent = new Intent(FreeCartOrderPreviewAct.this,
													WXPayEntryActivity.class);
											intent.putExtra("orderid", CommonString.WRCSJS() + json.getString("checkoutid"));
											intent.putExtra("type", "market");
											intent.putExtra("data", totalMoney + allPackageMoney - redenvelopes);
											startActivity(intent);
										}
									} else {
										Intent intent = new Intent(FreeCartOrderPreviewAct.this,
												WXPayEntryActivity.class);
										intent.putExtra("orderid", CommonString.WRCSJS() + json.getString("checkoutid"));
										intent.putExtra("type", "market");
										intent.putExtra("data", totalMoney + allPackageMoney);
										startActivity(intent);
									}
								}
								// After either route, the QR and cart screens are closed through
								// their static instances and this screen finishes, so back cannot
								// return to the submitted cart.
								if (QrCodeActivity.activity != null) {
									QrCodeActivity.activity.finish();
								}
								if (FreeCartActivity.activity != null) {
									FreeCartActivity.activity.finish();
								}
								finish();
							} else {
								// Any sta other than "1", or a null response, only shows a toast
								// and keeps the screen open for a retry.
								showToast("订单提交失败，请重试！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
