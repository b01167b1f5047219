/*
 * Shows the detail of a scanned free order and lets the user confirm receipt of its goods. The
 * qrcode extra read in initIntent is the id for both requests: getOrderDetail posts it as
 * checkoutid when the view is built, fills the header fields, builds one row per good and stores
 * the parsed ScanGoodBean list in tv_ok_good's tag. That tag is the state shared between loading
 * and confirming: row checkboxes write each bean's check flag, and onClick calls sureGoodOrder,
 * which posts the same id as orderid, only when every bean is checked. Both requests run on the io
 * scheduler and report back on the main thread.
 */
package com.evdevan.makerspace.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.ScanGoodBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaPengBScanFreeOrderDetail extends BaseActivity {
    /**
     * Set to the newest instance in onCreate and cleared in onDestroy while it still holds it.
     */
    public static DaPengBScanFreeOrderDetail activity;
    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private TextView tv_copy_code;
    private TextView tv_state;
    private TextView tv_ok_good;
    private LinearLayout ll_orders;
    /**
     * The android.text variant of ClipboardManager, used only to copy the displayed order number
     * through setText.
     */
    private ClipboardManager cm;
    /**
     * Starts empty and is replaced by the intent extra, which is null when the extra is absent. It
     * is sent unchanged as the id in both requests.
     */
    private String qrcode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_bscan_freeorder_detail);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        qrcode = getIntent().getStringExtra("qrcode");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单详情");
        tv_date= (TextView) findViewById(R.id.tv_date);
        tv_code= (TextView) findViewById(R.id.tv_code);
        tv_total_money= (TextView) findViewById(R.id.tv_total_money);
        tv_good_num= (TextView) findViewById(R.id.tv_good_num);
        tv_copy_code= (TextView) findViewById(R.id.tv_copy_code);
        tv_state= (TextView) findViewById(R.id.tv_state);
        tv_ok_good= (TextView) findViewById(R.id.tv_ok_good);
        ll_orders= (LinearLayout) findViewById(R.id.ll_orders);
        // Relies on initIntent having already filled qrcode; otherwise the request carries the
        // empty default.
        getOrderDetail(qrcode);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_copy_code.setOnClickListener(this);
        tv_ok_good.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_copy_code:
                // Copies whatever tv_code shows, which is the order number only after
                // getOrderDetail has succeeded.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
            case R.id.tv_ok_good:
                // The tag stays null until a successful detail load stores the bean list, so taps
                // before that do nothing.
                ArrayList<ScanGoodBean> temps= (ArrayList<ScanGoodBean>) tv_ok_good.getTag();
                if (temps!=null) {
                    boolean allChecked = true;
                    // Stops at the first unchecked bean and warns once. An empty list leaves
                    // allChecked true and goes straight to confirmation.
                    for (int i=0;i<temps.size();i++) {
                        if (!temps.get(i).isCheck()) {
                            showToast("请确认所有商品!");
                            allChecked = false;
                            break;
                        }
                    }
                    if (allChecked) {
                        sureGoodOrder(qrcode);
                    }
                }
                break;
        }
    }

    /**
     * Confirms receipt by posting uid, shop id and the given id as orderid. A "1" sta hides the
     * confirm button and marks the code as used in tv_state. Any network or parse failure becomes
     * a null JSONObject in map, so onNext returns without a message.
     */
    private void sureGoodOrder(final String id) {
        // The URL is emitted when the stream is subscribed, so doOnSubscribe shows the loading
        // dialog on the calling thread before observeOn moves the post to the io scheduler.
        // bindToLifecycle from BaseActivity ties the stream to this activity.
        Observable.just(ApiConfig.DAPENG_FREE_CART_SUREGOOD)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("orderid", id);
                            map.put("shopid",preferenceConfig.getShopId());
                            // Blocking network call, which is why it sits after
                            // observeOn(Schedulers.io()) and not on the main thread.
                            String json = OkHttpClientManager.post(s, map);
                            jsonObject = new JSONObject(json);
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
                        // just emits one value and then completes, so dismissDialog runs both in
                        // onNext and here, and every path ends with the dialog closed.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject == null) {
                                return;
                            }
                            if ("1".equals(jsonObject.getString("sta"))) {
                                tv_ok_good.setVisibility(View.GONE);
                                tv_state.setText("二维码已使用");
                                showToast("确认成功！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the checkout for the given id, posted as checkoutid, and renders it. Only a "1" sta
     * changes the screen; any other reply or a failure just closes the dialog.
     */
    private void getOrderDetail(final String id) {
        Observable.just(ApiConfig.DAPENG_FREE_ORDER_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("checkoutid", id);
                            params.put("shopid",preferenceConfig.getShopId());
                            String json = OkHttpClientManager.post(s, params);
                            jsonObject = new JSONObject(json);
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
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject == null) {
                                return;
                            }
                            if ("1".equals(jsonObject.getString("sta"))) {
                                tv_code.setText(jsonObject.getJSONObject("checkout").getString("settlementno"));
                                tv_date.setText(jsonObject.getJSONObject("checkout").getString("time"));

                                final String usestate=jsonObject.getJSONObject("checkout").getString("usestate");
                                String state = jsonObject.getJSONObject("checkout").getString("state");
                                //state 2已支付
                                if ("2".equals(state) && "2".equals(usestate)) {
                                    tv_state.setText("二维码已使用");
                                    tv_ok_good.setVisibility(View.GONE);
                                }
                                // Only this pair (state "2", usestate "-1") shows the confirm
                                // button and, below, the row checkboxes. With usestate "2" the
                                // button is hidden and the code shown as used. Any other pair
                                // leaves both views as the layout set them.
                                if ("2".equals(state) && "-1".equals(usestate)) {
                                    tv_state.setText("已支付");
                                    tv_ok_good.setVisibility(View.VISIBLE);
                                }
                                tv_total_money.setText("￥" + jsonObject.getJSONObject("checkout").getString("total"));

                                JSONArray list = jsonObject.getJSONObject("checkout").getJSONArray("list");
                                int goodNum = 0;
                                ArrayList<ScanGoodBean> temps = new ArrayList<ScanGoodBean>();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject bean = list.getJSONObject(i);
                                    ScanGoodBean scanGoodBean = new ScanGoodBean();
                                    scanGoodBean.setSptm(bean.getJSONObject("spnr").getString("sptm"));
                                    scanGoodBean.setNumber(bean.getString("number"));
                                    scanGoodBean.setSptp("http://" + bean.getJSONObject("spnr").getString("sptp"));
                                    scanGoodBean.setPrice(bean.getString("price"));
                                    scanGoodBean.setSpmc(bean.getJSONObject("spnr").getString("spmc"));
                                    temps.add(scanGoodBean);
                                }
                                // Stored before the rows are built so that onClick sees the same
                                // bean instances the checkbox listeners update.
                                tv_ok_good.setTag(temps);
                                for (int i = 0; i < temps.size(); i++) {
                                    final ScanGoodBean scanGoodBean = temps.get(i);
                                    View view = View.inflate(DaPengBScanFreeOrderDetail.this, R.layout.item_bfreeorder_detail, null);
                                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                    // Checkboxes are shown and wired only in the paid-but-unused
                                    // case, so only then can beans become checked. The listener
                                    // captures the final bean for its own row.
                                    if ("2".equals(state) && "-1".equals(usestate)) {
                                        CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
                                        cb_select.setVisibility(View.VISIBLE);
                                        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                scanGoodBean.setCheck(b);
                                            }
                                        });
                                    }
                                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                    TextView tv_onecode = (TextView) view.findViewById(R.id.tv_onecode);
                                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                                    tv_onecode.setText(scanGoodBean.getSptm());
                                    // Sums the number fields; for example, items with numbers "2"
                                    // and "3" give 5. A non-numeric number throws here and the
                                    // catch below ends rendering, so rows already added stay and
                                    // the count text is not set.
                                    goodNum += Integer.parseInt(scanGoodBean.getNumber());

                                    Glide.with(DaPengBScanFreeOrderDetail.this).load(scanGoodBean.getSptp())
                                            .error(R.drawable.defaut_bg)
                                            .placeholder(R.drawable.defaut_bg)
                                            .dontAnimate()
                                            .into(iv_icon);
                                    // For example, price "9.90" and number "2" show as ￥9.90x2.
                                    tv_money.setText(String.format("￥%sx%s", scanGoodBean.getPrice(), scanGoodBean.getNumber()));
                                    tv_good_name.setText(scanGoodBean.getSpmc());
                                    // Rows are appended without clearing ll_orders, which fits the
                                    // single call from initView.
                                    ll_orders.addView(view);
                                }
                                // With the total of 5 from the example above, this reads
                                // 商品清单（5件商品）.
                                tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
