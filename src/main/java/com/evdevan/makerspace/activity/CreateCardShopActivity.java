/*
 * Lets the user pick a shopping-card amount, either from a grid of preset denominations or by
 * typing one, and posts it to the server as a cart item. The typed text and the grid selection are
 * kept mutually exclusive. Typing clears the grid, tapping the grid clears the text, and the
 * shared field money carries the chosen amount into the click handler. On start and after each
 * successful add, the cart count is fetched and shown as a badge on the cart icon. Every request
 * shows a loading dialog, posts on an I/O thread, parses JSON, and acts on the main thread only
 * when sta is "1".
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.CardShopAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MoneyBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 创建购物卡
 */
public class CreateCardShopActivity extends BaseActivity {

    private GridView gv_money; // 购物卡面额
    private CardShopAdapter cardShopAdapter;
    private EditText et_money; // 输入金额
    private ImageView iv_shopcard; // 购物车
    private TextView tv_addcart; // 添加到购物车
    /**
     * Created on the first successful count response, then reused for every later count.
     */
    private QBadgeView qBadgeView; // 小红点

    /**
     * Amount as a plain number string without the currency suffix; an empty string means nothing
     * is chosen. The starting "0" is replaced by "" as soon as the text watcher below emits the
     * initial empty text.
     */
    private String money = "0"; // 选中金额
    private RelativeLayout rr_card_shop; // 购物车布局

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_cardshop);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("购物卡");

        rr_card_shop = (RelativeLayout) findViewById(R.id.rr_card_shop); // 购物车布局
        gv_money = (GridView) findViewById(R.id.gv_money); // 额度
        cardShopAdapter = new CardShopAdapter(this);
        gv_money.setAdapter(cardShopAdapter);

        et_money = (EditText) findViewById(R.id.et_money);
        tv_addcart = (TextView) findViewById(R.id.tv_addcart); // 加入购物车按钮
        iv_shopcard = (ImageView) findViewById(R.id.iv_shopcard); // 购物车图标

        // textChanges emits the current text when subscribed and again on every edit. Any
        // non-empty input deselects all grid items, so only the typed value counts. Empty input
        // resets money. The map only runs because of the subscribe call that follows, whose action
        // does nothing else.
        RxTextView.textChanges(et_money).map(new Func1<CharSequence, Object>() {
            @Override
            public Object call(CharSequence charSequence) {
                if (!"".equals(charSequence.toString())) {
                    cardShopAdapter.cancleAll();
                    cardShopAdapter.notifyDataSetChanged();
                } else {
                    money = "";
                }
                return null;
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        });

        // Loads the cart count for the badge once the cart icon view has been found.
        getCardNumber();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Both clicks are routed to this activity's onClick.
        rr_card_shop.setOnClickListener(this);
        tv_addcart.setOnClickListener(this);
        gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the text fires the text watcher with empty input, which sets money to
                // "" without touching the grid; the toggle below then sets the final value.
                et_money.setText("");
                MoneyBean moneyBean = (MoneyBean) cardShopAdapter.getItem(position);
                if (moneyBean.isSelect()) { //取消选定
                    moneyBean.setSelect(false);
                    money = "";
                } else {  //选中
                    moneyBean.setSelect(true);
                    String text = moneyBean.getText();
                    // Strips the currency suffix from the label, e.g. "50元" gives "50".
                    money = text.substring(0, text.indexOf("元"));
                    cardShopAdapter.setIndex(position);
                }
                cardShopAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_card_shop:
                Intent intent = new Intent(this, CardShopCartActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_addcart:
                // Typed text takes precedence over the grid selection and is used as entered,
                // without the suffix stripping applied to grid labels.
                if (!TextUtils.isEmpty(et_money.getText().toString())) {
                    money = et_money.getText().toString();
                } else {
                    MoneyBean moneyBean = cardShopAdapter.getSelectItem();
                    if (moneyBean != null) {
                        // Drops the last character, the currency suffix: "100元" becomes "100". If
                        // nothing is selected, money keeps whatever the watcher or the grid
                        // handler last left in it.
                        money = moneyBean.getText().substring(0, moneyBean.getText().length() - 1);
                    }
                }
                if (TextUtils.isEmpty(money)) {
                    showToast("请选择或输入充值金额");
                    return;
                } else {
                    // The amount travels as a float, so a chosen "50" is posted by addCard as
                    // "50.0".
                    float amount;
                    try {
                        amount = Float.parseFloat(money);
                    } catch (NumberFormatException e) {
                        showToast("请选择或输入充值金额");
                        return;
                    }
                    addCard(amount);
                }
                break;
        }
    }

    /**
     * 查询购物卡数量
     */
    private void getCardNumber() {
        // The URL is the single emitted item. doOnSubscribe shows the dialog at subscription time,
        // the first observeOn moves the blocking post onto an I/O thread, and the second brings
        // the parsed result back to the main thread for UI work.
        Observable.just(ApiConfig.GET_CARDCART_NUMBER)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", preferenceConfig.getUid());
                            // A network or parse failure is caught here and yields null, so the
                            // stream still reaches onNext and onCompleted instead of onError; a
                            // null result only closes the dialog.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // Only a sta of "1" counts as success; any other response leaves the
                            // badge unchanged.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                if (qBadgeView == null) {
                                    // The badge is bound to the cart icon once; later refreshes
                                    // only change its number.
                                    qBadgeView = new QBadgeView(CreateCardShopActivity.this);
                                    qBadgeView.setBadgeBackgroundColor(0xffa52e28);
                                    qBadgeView.setGravityOffset(0, 0, true);
                                    qBadgeView.bindTarget(iv_shopcard);
                                }
                                // num arrives as a string and is parsed to an int, e.g. "3" shows
                                // 3. A non-numeric value throws, is caught below and leaves the
                                // badge as it was.
                                qBadgeView.setBadgeNumber(Integer.parseInt(jsonObject.getString("num")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 添加到购物车
     */
    private void addCard(final float money) {
        // Parameters are built on the calling thread and captured by the map function; each call
        // adds one card of the given denomination.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", preferenceConfig.getUid());
        map.put("denomination", String.valueOf(money));
        map.put("num", "1");

        Observable.just(ApiConfig.ADD_CARD_TOCART)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            // A failed post or unparsable reply becomes null here, so onNext
                            // dismisses the dialog and shows a failure toast.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject == null) {
                                showToast("添加购物卡失败");
                                return;
                            }
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast("添加购物卡成功！");
                                // Refreshes the badge so the new item shows in the cart count.
                                getCardNumber();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 生成购物卡
     */
    private void createCard(final float money) {
        // Same request flow as addCard, but posts to the card-creation endpoint and sends the
        // count as number rather than num.
        Map<String, String> map = new HashMap<String, String>();
        map.put("denomination", String.valueOf(money));
        map.put("uid", preferenceConfig.getUid());
        map.put("number", "1");

        Observable.just(ApiConfig.CREATE_SHOP_CARD)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                Intent intent = new Intent(CreateCardShopActivity.this, WXPayEntryActivity.class);
                                // The server order id is prefixed with CommonString.DZGWK() before
                                // going to the payment screen, together with the type "card" and
                                // the float amount.
                                intent.putExtra("orderid", CommonString.DZGWK() + jsonObject.getString("orderid"));
                                intent.putExtra("type", "card");
                                intent.putExtra("data", money);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so leaving
                                // the payment screen does not return here.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
