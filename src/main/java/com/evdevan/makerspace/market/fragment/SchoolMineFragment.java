/*
 * Shows the shop user's page: a header with nickname and round avatar, order shortcuts, address,
 * free-cart, collection and browsing-history entries. initView starts two background requests. One
 * posts the token and uid to fetch the user's nickname and photo. The other posts the uid to fetch
 * the collection and history counts. The counts are fetched again whenever the fragment is
 * unhidden and after any activity started for a result returns. Both requests go through
 * bindToLifecycle from the base class, run the HTTP call on the IO scheduler and update views on
 * the main thread. They ignore replies whose "sta" is not "1".
 */
package com.evdevan.makerspace.market.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnodor.damp.DampView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.PersonInfoActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.market.activity.BrowsingHistoryActivity;
import com.evdevan.makerspace.market.activity.CollectionGoodActivity;
import com.evdevan.makerspace.market.activity.MarketOrderActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SchoolMineFragment extends BaseFragment {

    private RelativeLayout rr_free_cart;
    private RelativeLayout rr_address;
    private RelativeLayout rr_orders;
    private RelativeLayout rr_pay;
    private RelativeLayout rr_wait;
    private RelativeLayout rr_evaluate;
    private TextView tv_collection_good;
    private TextView tv_records;
    private ImageView iv_icon;
    private TextView tv_nike_name;
    /**
     * getInstance creates this when it is null, and initView overwrites it with this, so it refers
     * to the fragment whose view was created last.
     */
    public static SchoolMineFragment mineFragment;
    public static SchoolMineFragment getInstance(){
        if (mineFragment == null){
            mineFragment = new SchoolMineFragment();
        }
        return mineFragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_school_mine, null);
    }

    @Override
    protected void initView(View view) {
        mineFragment = this;
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        // Sizes the top spacer to the height Util.getWindowStateHeight reports.
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        DampView damp = (DampView) view.findViewById(R.id.dampview);
        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.beijing));
        damp.setImageView(imageview);
        rr_address = (RelativeLayout) view.findViewById(R.id.rr_address);
        rr_orders=(RelativeLayout) view.findViewById(R.id.rr_orders);
        rr_pay=(RelativeLayout) view.findViewById(R.id.rr_pay);
        rr_wait=(RelativeLayout) view.findViewById(R.id.rr_wait);
        rr_evaluate=(RelativeLayout) view.findViewById(R.id.rr_evaluate);
        rr_free_cart=(RelativeLayout) view.findViewById(R.id.rr_free_cart);
        tv_collection_good=(TextView) view.findViewById(R.id.tv_collection_good);
        tv_records=(TextView) view.findViewById(R.id.tv_records);
        tv_nike_name = (TextView) view.findViewById(R.id.tv_nike_name);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        // Both requests start as soon as the views are bound; initData does nothing.
        getPersonInfo();
        getCollectionHistoryNum();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide/show switches do not recreate the view, so the counts are refreshed here each time
        // the page becomes visible.
        if (!hidden){
            getCollectionHistoryNum();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        rr_address.setOnClickListener(this);
        tv_collection_good.setOnClickListener(this);
        tv_records.setOnClickListener(this);
        rr_orders.setOnClickListener(this);
        rr_wait.setOnClickListener(this);
        rr_pay.setOnClickListener(this);
        rr_evaluate.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        rr_free_cart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_icon:
                Intent intent_person = new Intent(getActivity(), PersonInfoActivity.class);
                startActivity(intent_person);
                break;
            case R.id.rr_address:
                Intent intent_address=new Intent(getActivity(),AddressListActivity.class);
                startActivity(intent_address);
                break;
            case R.id.rr_evaluate:
                Intent intent_evaluate=new Intent(getActivity(),MarketOrderActivity.class);
                // MarketOrderActivity gets a "type" extra per row: 0 from rr_orders, 1 from
                // rr_pay, 2 from rr_wait and 3 from rr_evaluate.
                intent_evaluate.putExtra("type",3);
                startActivity(intent_evaluate);
                break;
            case R.id.rr_free_cart:
                Intent intent = new Intent(getActivity(), FreeCartOrdersActivity.class);
                startActivity(intent);
                break;
            case R.id.rr_orders:
                Intent intent_all=new Intent(getActivity(),MarketOrderActivity.class);
                intent_all.putExtra("type",0);
                startActivity(intent_all);
                break;
            case R.id.rr_pay:
                Intent intent_pay=new Intent(getActivity(),MarketOrderActivity.class);
                intent_pay.putExtra("type",1);
                startActivity(intent_pay);
                break;
            case R.id.rr_wait:
                Intent intent_wait=new Intent(getActivity(),MarketOrderActivity.class);
                intent_wait.putExtra("type",2);
                startActivity(intent_wait);
                break;
            case R.id.tv_collection_good:
                Intent intent_collection=new Intent(getActivity(),CollectionGoodActivity.class);
                startActivity(intent_collection);
                break;
            case R.id.tv_records:
                Intent intent_records=new Intent(getActivity(),BrowsingHistoryActivity.class);
                // Started for a result only so that returning from history triggers
                // onActivityResult and refreshes the counts.
                startActivityForResult(intent_records,1000);
                break;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Refreshes the counts whatever the request or result code.
            getCollectionHistoryNum();
    }

    private void getPersonInfo(){
        // Posts the saved token and uid. Any failure yields null and leaves the nickname and
        // avatar as they were; onError does nothing.
        Observable.just(ApiConfig.USER_GETINFO).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json=null;
                try {
                    Map<String,String> params=new HashMap<String, String>();
                    params.put("tok",preferenceConfig.getToken());
                    params.put("uid",preferenceConfig.getUid());
                    String request= OkHttpClientManager.post(s,params);
                    json=new JSONObject(request);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try{
                    if (jsonObject!=null){
                        if ("1".equals(jsonObject.getString("sta"))){
                            JSONObject person=jsonObject.getJSONObject("user");

                            tv_nike_name.setText(person.getString("nickname"));
                            Glide.with(App.getAppContext()).load("http://" + person.getString("photo"))
                                    .transform(new CircleTransform(SchoolMineFragment.this.getActivity()))
                                    .error(R.mipmap.icon_defaute_head)
                                    .placeholder(R.mipmap.icon_defaute_head)
                                    .into(iv_icon);

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Posts only the uid. On a "sta" of "1", collectionnum and browsenum are inserted as returned;
     * for example, a collectionnum of "3" gives "收藏商品3件". Public, so it can be called from outside
     * this fragment.
     */
    public void getCollectionHistoryNum(){
        Observable.just(ApiConfig.COLLECTION_HOSTORY_NUM).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject=null;
                try {
                    Map<String,String> map=new HashMap<String,String>();
                    map.put("uid",preferenceConfig.getUid());
                    String request= OkHttpClientManager.post(s,map);
                    jsonObject=new JSONObject(request);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    if (json!=null){
                        if ("1".equals(json.getString("sta"))){
                            // A missing count key throws before either label changes only if it is
                            // collectionnum; a missing browsenum leaves the collection label
                            // already updated.
                            tv_collection_good.setText(String.format("收藏商品%s件",json.getString("collectionnum")));
                            tv_records.setText(String.format("浏览记录%s个", json.getString("browsenum")));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
