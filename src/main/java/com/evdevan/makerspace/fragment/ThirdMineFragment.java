/*
 * Builds the shop user's personal page. One second after initView it loads the profile (nickname
 * and round avatar) and the collection and browsing counts. The counts are loaded again whenever
 * the fragment is unhidden or any activity result comes back. Each row or label opens another
 * screen, and the four order rows open ThirdMarketOrderActivity with "type" 0 to 3. Network calls
 * post on an io thread and update views on the main thread, bound to the fragment lifecycle. The
 * static mineFragment handle is set by initView and by both factory methods, and is cleared in
 * onDestroy.
 */
package com.evdevan.makerspace.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.welnodor.damp.DampView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.PersonInfoActivity;
import com.evdevan.makerspace.activity.ThirdBrowsingHistoryActivity;
import com.evdevan.makerspace.activity.ThirdCollectionGoodActivity;
import com.evdevan.makerspace.activity.ThirdMarketOrderActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.AddressListActivity;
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

/**
 * initLisener passes this to setOnClickListener, so BaseFragment must be a View.OnClickListener;
 * every click is dispatched in onClick by view id.
 */
public class ThirdMineFragment extends BaseFragment {

    private RelativeLayout rr_address, rr_orders, rr_pay, rr_wait, rr_evaluate;
    private TextView tv_collection_good, tv_records;
    private TextView tv_nike_name;
    private ImageView iv_icon;
    /**
     * Static handle to the fragment. initView sets it to the current instance, and
     * getInstance/getInstance1 assign it too. onDestroy clears it when it still points at this
     * instance.
     */
    public static ThirdMineFragment mineFragment;


    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_thirdmine, null);
    }

    @Override
    protected void initView(View view) {

        // Set first, so the static handle points at whichever instance built its views most
        // recently.
        mineFragment = this;

        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        // The top view's height is set from Util.getWindowStateHeight before the rest of the
        // layout is wired.
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        DampView damp = (DampView) view.findViewById(R.id.dampview);
        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.beijing));
        // The DampView is given the background image view it works on.
        damp.setImageView(imageview);
        rr_address = (RelativeLayout) view.findViewById(R.id.rr_address);
        rr_orders = (RelativeLayout) view.findViewById(R.id.rr_orders);
        rr_pay = (RelativeLayout) view.findViewById(R.id.rr_pay);
        rr_wait = (RelativeLayout) view.findViewById(R.id.rr_wait);
        rr_evaluate = (RelativeLayout) view.findViewById(R.id.rr_evaluate);

        tv_collection_good = (TextView) view.findViewById(R.id.tv_collection_good);
        tv_records = (TextView) view.findViewById(R.id.tv_records);
        tv_nike_name = (TextView) view.findViewById(R.id.tv_nike_name);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

        // load user info and counters after a short delay
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                getPersonInfo();
                getCollectionHistoryNum();
            }
        }.sendEmptyMessageDelayed(100, 1000);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the counts are reloaded when the fragment is shown again; the profile is not.
        if (!hidden){
            getCollectionHistoryNum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance, when destroyed, from clearing a newer one
        // set by getInstance1 or initView.
        if (mineFragment == this) {
            mineFragment = null;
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rr_address:
                Intent intent = new Intent(getActivity(), AddressListActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_collection_good:
                Intent intent1 = new Intent(getActivity(), ThirdCollectionGoodActivity.class);
                startActivity(intent1);
                break;

            case R.id.tv_records:
                Intent intent2 = new Intent(getActivity(), ThirdBrowsingHistoryActivity.class);
                // Request code 1000 is given, but onActivityResult reloads the counts for any
                // request code.
                startActivityForResult(intent2, 1000);
                break;

            case R.id.rr_orders:
                Intent intent3 = new Intent(getActivity(), ThirdMarketOrderActivity.class);
                // Order rows map to types as follows: orders 0, pay 1, wait 2, evaluate 3.
                intent3.putExtra("type", 0);
                startActivity(intent3);
                break;

            case R.id.rr_wait:
                Intent intent4 = new Intent(getActivity(), ThirdMarketOrderActivity.class);
                intent4.putExtra("type", 2);
                startActivity(intent4);
                break;

            case R.id.rr_pay:
                Intent intent5 = new Intent(getActivity(), ThirdMarketOrderActivity.class);
                intent5.putExtra("type", 1);
                startActivity(intent5);
                break;

            case R.id.rr_evaluate:
                Intent intent6 = new Intent(getActivity(), ThirdMarketOrderActivity.class);
                intent6.putExtra("type", 3);
                startActivity(intent6);
                break;

            case R.id.iv_icon:
                Intent intent7 = new Intent(getActivity(), PersonInfoActivity.class);
                startActivity(intent7);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request and result code, including a cancelled activity.
        getCollectionHistoryNum();
    }

    /**
     * Posts tok and uid. Exceptions are swallowed and null is returned, so onNext gets null and
     * changes nothing, and onError never fires from parsing.
     */
    private void getPersonInfo() {

        Observable.just(ApiConfig.USER_GETINFO).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {

                JSONObject jsonObject = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid", preferenceConfig.getUid());
                    String jsonStr = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(jsonStr);
                } catch (Exception e) {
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
            public void onNext(JSONObject jsonObject) {

                try {
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {

                        JSONObject user = jsonObject.getJSONObject("user");
                        tv_nike_name.setText(user.getString("nickname"));
                        Glide.with(getActivity()).load("http://" + user.getString("photo")).
                                transform(new BitmapTransformation[]{new CircleTransform(getActivity())}).
                                error(com.evdevan.makerspace.R.mipmap.icon_defaute_head).
                                placeholder(com.evdevan.makerspace.R.mipmap.icon_defaute_head).into(iv_icon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Public, and called from the delayed handler, onHiddenChanged and onActivityResult. Each call
     * posts uid and the shop uid.
     */
    public void getCollectionHistoryNum() {

        Observable.just(ApiConfig.THIRD_COLLECTION_HOSTORY_NUM).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("business_uid", ThirdShopMainActivity.businessUid);
                    String jsonStr = OkHttpClientManager.post(s, map);
                    jsonObject = new JSONObject(jsonStr);
                } catch (Exception e) {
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
            public void onNext(JSONObject jsonObject) {

                try {
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {


                        // Counts are inserted as the server's strings without parsing, so a
                        // "collectionnum" of "3" appears in the label unchanged.
                        tv_collection_good.setText(
                                String.format("收藏商品%s件", jsonObject.getString("collectionnum")));
                        tv_records.setText(
                                String.format("浏览记录%s个", jsonObject.getString("browsenum")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the current static handle, creating a new instance only when it is null.
     */
    public static ThirdMineFragment getInstance() {
        if (mineFragment == null) {
            mineFragment = new ThirdMineFragment();
        }
        return mineFragment;
    }

    /**
     * Replaces the static handle with a fresh instance on every call.
     */
    public static ThirdMineFragment getInstance1() {
        mineFragment = new ThirdMineFragment();
        return mineFragment;
    }
}
