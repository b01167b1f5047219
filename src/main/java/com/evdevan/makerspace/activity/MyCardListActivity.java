/*
 * Lists the user's shopping cards and lets them pick some; the launch extras decide what
 * confirming does. With "from" set, a bottom confirm bar is shown. With "mac" set, confirming
 * checks a payment password and then pays order orderId with the first selected card. Otherwise
 * the chosen card ids go back to the caller. Pull-to-refresh runs getMyCardList, which fetches the
 * cards, marks those named in "ids" as checked and hands them to the adapter. Binding a new card
 * through BindShopCartActivity reloads the list.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.MyCardListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.MyCardBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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

/**
 * 我的会员卡
 */

public class MyCardListActivity extends BaseActivity{

    /**
     * A single Gson instance is reused to map every card-list response.
     */
    private Gson gson=new Gson();
    private YfListRecyclerView swipe_target;
    private SmartRefreshLayout swipeToLoadLayout;
    /**
     * Backing list given to the adapter when it is created; fresh server data is passed in later
     * through setData.
     */
    private ArrayList<MyCardBean.ListBean> datas=new ArrayList<>();
    private  MyCardListAdapter myCardListAdapter;
    private RelativeLayout rr_bottom;
    private TextView tv_ok;
    /**
     * When non-null, from turns on the bottom confirm bar. ids is a comma-separated list of card
     * ids to show as already checked, such as "3,7".
     */
    private String from,ids;//是否是购物车页面跳转
    /**
     * Read from the "money" float extra (0 when the extra is absent) and passed to the adapter.
     */
    private float totalMoney;
    /**
     * Sent as the "owner" filter when loading cards; an empty string is sent when it is null or
     * empty.
     */
    private String bussnessuid="";
    /**
     * When non-empty, it is sent with the card-list request and switches tv_ok from returning a
     * selection to paying with a password.
     */
    private String mac;
    private String orderId;//订单id
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_list);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("购物卡");
        setRight("绑定新卡");
        rr_bottom=(RelativeLayout)findViewById(R.id.rr_bottom);
        // from is filled from the launch intent by initIntent, and the bar is shown only if it
        // holds a value at this point.
        if (from !=null){
            rr_bottom.setVisibility(View.VISIBLE);
        }
        tv_ok=(TextView)findViewById(R.id.tv_ok);
        swipeToLoadLayout=(SmartRefreshLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target=(YfListRecyclerView)findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(this,RecyclerView.VERTICAL,false));
        // The adapter is created here but attached to the RecyclerView only after a successful
        // load in getMyCardList.
        myCardListAdapter=new MyCardListAdapter(this,from,datas,totalMoney);
        // Starts the refresh state; the loading itself is done by the OnRefreshListener registered
        // in initLisener, which calls getMyCardList.
        swipeToLoadLayout.autoRefresh();
    }

    @Override
    protected void initIntent() {
        bussnessuid=getIntent().getStringExtra("bussnessuid");
        from=getIntent().getStringExtra("from");
        ids=getIntent().getStringExtra("ids");
        totalMoney=getIntent().getFloatExtra("money",0);
        mac=getIntent().getStringExtra("mac");
        orderId=getIntent().getStringExtra("orderId");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getMyCardList();
            }
        });

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent=new Intent(MyCardListActivity.this,BindShopCartActivity.class);
                // Request code 100 routes the result to onActivityResult, which reloads the card
                // list.
                startActivityForResult(intent,100);
            }
        });

        tv_ok.setOnClickListener(this);
    }

    //获取用户的所有购物卡
    private void getMyCardList(){
        // Runs on an IO thread with uid, owner and mac, sending empty strings for unset values;
        // any failure becomes a null result. On the main thread the refresh spinner is stopped in
        // every outcome, and the list is replaced only when "sta" is "1".
        Observable.just(ApiConfig.GET_ALL_MYCARD_LIST)
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject=null;
                        try {
                            Map<String,String> params=new HashMap<String, String>();
                            params.put("uid",preferenceConfig.getUid());
                            if (!TextUtils.isEmpty(bussnessuid)){
                                params.put("owner",bussnessuid);
                            }else {
                                params.put("owner","");
                            }
                            if (!TextUtils.isEmpty(mac)){
                                params.put("mac",mac);
                            }else {
                                params.put("mac","");
                            }
                            jsonObject=new JSONObject(OkHttpClientManager.post(s,params));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        swipeToLoadLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try{
                            swipeToLoadLayout.finishRefresh();
                            if (jsonObject!=null){
                                if ("1".equals(jsonObject.getString("sta"))){
                                    // Gson maps the whole response onto MyCardBean. Cards listed
                                    // in ids are pre-checked before the list reaches the adapter,
                                    // and the adapter is re-attached on every successful load.
                                    MyCardBean myCardBeanList= gson.fromJson(jsonObject.toString(),MyCardBean.class);
                                    myCardListAdapter.setData(getIdCheck(myCardBeanList.getList(),ids));
                                    swipe_target.setAdapter(myCardListAdapter);
                                    // With no cards there is nothing to confirm, so the confirm
                                    // button is hidden; otherwise it is shown again.
                                    if (myCardBeanList.getList().size()==0){
                                        tv_ok.setVisibility(View.GONE);
                                    }else {
                                        tv_ok.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    //搜索被选中的id
    private ArrayList<MyCardBean.ListBean> getIdCheck(ArrayList<MyCardBean.ListBean> listBeen, String ids){
        // Marks each card whose id appears in the comma-separated ids as checked, changing the
        // beans in place and returning the same list. With ids "3,7" and cards 3, 5 and 7, cards 3
        // and 7 get checked and card 5 is left as it was. Existing checks are never cleared, and a
        // null ids leaves every card unchanged.
        for (int i=0;i<listBeen.size();i++){
            MyCardBean.ListBean listBean=listBeen.get(i);
            if (ids !=null){
                // The string is split again for every card. Each piece is compared with equals, so
                // "3" matches but " 3" does not.
                String[] strs=ids.split(",");
                for (String str:strs){
                    if (listBean.getId().equals(str)){
                        listBean.setCheck(true);
                    }
                }
            }

        }
        return listBeen;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ok: //选择好了返回购物车页面
                // Selected ids come from the check state the adapter keeps.
                String[] strs=myCardListAdapter.getSelectCardIds();
                // When a mac is present, confirming pays instead of returning. A dialog collects
                // the payment password, and the first selected card id is used for the payment.
                if (!TextUtils.isEmpty(mac)){
                    final View dialogview=View.inflate(this,R.layout.dialog_password,null);
                    final EditText et_password =(EditText)dialogview.findViewById(R.id.et_password);
                    new AlertDialog.Builder(this).setTitle("请输入6位余额支付密码").setView(dialogview)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty password only shows a toast. The positive button
                                    // still closes the dialog, so the user has to tap confirm
                                    // again.
                                    if (TextUtils.isEmpty(et_password.getText().toString())){

                                        T.show(MyCardListActivity.this,"支付密码不能为空！",Toast.LENGTH_SHORT);
                                    }else {
                                        // The order id from the launch intent and the first entry
                                        // of strs go to the payment call.
                                        checkPayPassword(et_password.getText().toString(),orderId,strs[0]);
                                    }
                                }
                            })
                            .setNegativeButton("取消",null)
                            .show();
                }else {
                    // Without a mac, the selected ids go back to the caller as a String array
                    // under "strs" with RESULT_OK, and this screen closes.
                    Intent data=new Intent();
                    data.putExtra("strs",strs);
                    setResult(RESULT_OK,data);
                    finish();
                }

                break;
            default:
                break;
        }
    }

    /**
     *   pwd:支付密码 orderid:订单id vcardid:选择卡id
     */
    private void checkPayPassword(String pwd,String orderid,String vcardid){
        // Two requests are chained on the IO thread. The first map checks the password with token,
        // uid and pwd. The second map sends CARD_PAY with orderid and vcardid only when that check
        // returned "sta" "1"; otherwise it passes the check's reply along unchanged. So onNext
        // sees one result, and a single "sta" test covers both a wrong password and a failed
        // payment. An exception during the payment step yields null.
        Observable.just(ApiConfig.CHECKDEPOSIT_PASSWORD)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject=null;
                        try{
                            Map<String,String> params=new HashMap<>();
                            params.put("tok",preferenceConfig.getToken());
                            params.put("uid",preferenceConfig.getUid());
                            params.put("pwd",pwd);
                            jsonObject=new JSONObject(OkHttpClientManager.post(s,params));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                }).map(new Func1<JSONObject, JSONObject>() {
            @Override
            public JSONObject call(JSONObject jsonObject) {
                try{
                    if (jsonObject!=null && "1".equals(jsonObject.getString("sta"))){
                        Map<String,String> params=new HashMap<>();
                        params.put("tok",preferenceConfig.getToken());
                        params.put("uid",preferenceConfig.getUid());
                        params.put("orderid",orderid);
                        params.put("vcardid",vcardid);
                        jsonObject=new JSONObject(OkHttpClientManager.post(ApiConfig.CARD_PAY, params));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    jsonObject=null;
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread())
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
                        try{
                            dismissDialog();
                            if (jsonObject!=null && "1".equals(jsonObject.getString("sta"))){
                                // After a successful payment, any still-open WXPayEntryActivity,
                                // ScanQrCodeActivity and ScanPayGoodListActivity held in their
                                // static activity fields are finished before this screen, closing
                                // the whole payment flow.
                                showToast("支付成功，请到IFuree Go无人超市查看订单详情！");

                                if (WXPayEntryActivity.activity !=null){
                                    WXPayEntryActivity.activity.finish();
                                }
                                if (ScanQrCodeActivity.activity !=null){
                                    ScanQrCodeActivity.activity.finish();
                                }
                                if (ScanPayGoodListActivity.activity !=null){
                                    ScanPayGoodListActivity.activity.finish();
                                }
                                finish();
                            }else {
                                // Shown for every failure, including a null result from a network
                                // error, because a failed password check and a failed payment
                                // reach this point in the same form.
                                showToast("请检查密码是否正确或者是否设置支付密码，如没有设置请到“我的钱包”里设置");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the cards only when the binding screen returned an Intent; the result code
        // itself is not examined.
        if (requestCode == 100 && data!=null) {
            getMyCardList();
        }
    }
}
