/*
 * Builds an account page: a header with a damped background image, the user's nickname and avatar,
 * labels for saved goods and browsing history counts, and rows that open address, order, free-cart
 * and profile screens. initView sizes the header, finds the views and starts two requests:
 * getPersonInfo for the nickname and avatar, and getCollectionHistoryNum for the counts. Both post
 * on an IO thread and change views on the main thread only when the reply's "sta" is "1". The
 * counts are fetched again when the fragment is shown after being hidden and after any activity
 * result, while the profile is fetched once per created view. Every click is handled by the single
 * onClick switch.
 */
package com.evdevan.makerspace.fragment;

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
import com.evdevan.makerspace.activity.DaPengBrowsingHistoryActivity;
import com.evdevan.makerspace.activity.DaPengCollectionGoodActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartOrdersActivity;
import com.evdevan.makerspace.activity.DaPengMarketOrderActivity;
import com.evdevan.makerspace.activity.PersonInfoActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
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
 * initLisener passes this to setOnClickListener, which compiles only because BaseFragment
 * implements View.OnClickListener. The handling is in onClick.
 */
public class DaPengMineFragment extends BaseFragment {
    private RelativeLayout rr_address;
    private RelativeLayout rr_orders;
    private RelativeLayout rr_pay;
    private RelativeLayout rr_wait;
    private RelativeLayout rr_evaluate;
    private RelativeLayout rr_free_cart;
    private RelativeLayout rr_bookorders;
    private TextView tv_collection_good;
    private TextView tv_records;
    private TextView tv_nike_name;
    private ImageView iv_icon;
    /**
     * A static reference to the last instance created. getInstance replaces it on each call, and it is
     * cleared when that instance is destroyed, so it is the newest fragment or null, not necessarily
     * the one on screen.
     */
    public static DaPengMineFragment mineFragment = null;

    /**
     * Each call creates a new fragment with no arguments and overwrites mineFragment, replacing
     * the earlier reference.
     */
    public static DaPengMineFragment getInstance() {
        mineFragment = new DaPengMineFragment();
        return mineFragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_school_mine, null);
    }

    @Override
    protected void initView(View rootView) {
        RelativeLayout view_top = (RelativeLayout) rootView.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        // The header view takes the height returned by Util.getWindowStateHeight for this context
        // instead of its layout height.
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        DampView damp = (DampView) rootView.findViewById(R.id.dampview);
        ImageView imageview = (ImageView) rootView.findViewById(R.id.imageview);
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.beijing));
        // The image view, holding the fixed background drawable set just above, is handed to
        // DampView.
        damp.setImageView(imageview);
        rr_address = (RelativeLayout) rootView.findViewById(R.id.rr_address);
        rr_orders = (RelativeLayout) rootView.findViewById(R.id.rr_orders);
        rr_pay = (RelativeLayout) rootView.findViewById(R.id.rr_pay);
        rr_wait = (RelativeLayout) rootView.findViewById(R.id.rr_wait);
        rr_evaluate = (RelativeLayout) rootView.findViewById(R.id.rr_evaluate);
        rr_free_cart = (RelativeLayout) rootView.findViewById(R.id.rr_free_cart);
        tv_collection_good= (TextView) rootView.findViewById(R.id.tv_collection_good);
        tv_records= (TextView) rootView.findViewById(R.id.tv_records);
        tv_nike_name= (TextView) rootView.findViewById(R.id.tv_nike_name);
        iv_icon= (ImageView) rootView.findViewById(R.id.iv_icon);
        rr_bookorders= (RelativeLayout) rootView.findViewById(R.id.rr_bookorders);
        // The book-orders row is hidden. It still gets a click listener, but onClick has no case
        // for its id, so a click on it does nothing.
        rr_bookorders.setVisibility(View.GONE);

        // Both requests start from initView, so they run each time the view is created. Only the
        // counts are refreshed again later.
        getPersonInfo();
        getCollectionHistoryNum();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only when the hidden state changes, such as after hide() and
        // show(), so the counts are refetched when the fragment becomes visible again, not on its
        // first display.
        if (!hidden){
            getCollectionHistoryNum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points to this instance, so destroying
        // an older fragment leaves a newer one's reference in place.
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
        rr_free_cart.setOnClickListener(this);
        rr_bookorders.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each order row opens DaPengMarketOrderActivity with a different "type" extra (0, 2, 1 or
        // 3). The other cases start their screens with no extras.
        switch (v.getId()) {
            case R.id.iv_icon:
            Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
            startActivity(intent);
            break;
            case R.id.rr_address:
            Intent intent_ad = new Intent(getActivity(), AddressListActivity.class);
            startActivity(intent_ad);
            break;
            case R.id.rr_orders:
            Intent intent_orders = new Intent(getActivity(), DaPengMarketOrderActivity.class);
            intent_orders.putExtra("type", 0);
            startActivity(intent_orders);
            break;
            case R.id.rr_wait:
            Intent intent_wait = new Intent(getActivity(), DaPengMarketOrderActivity.class);
            intent_wait.putExtra("type", 2);
            startActivity(intent_wait);
            break;
            case R.id.rr_pay:
            Intent intent_pay = new Intent(getActivity(), DaPengMarketOrderActivity.class);
            intent_pay.putExtra("type", 1);
            startActivity(intent_pay);
            break;
            case R.id.rr_evaluate:
            Intent intent_evaluate = new Intent(getActivity(), DaPengMarketOrderActivity.class);
            intent_evaluate.putExtra("type", 3);
            startActivity(intent_evaluate);
            break;
            case R.id.rr_free_cart:
            Intent intent_cart = new Intent(getActivity(), DaPengFreeCartOrdersActivity.class);
            startActivity(intent_cart);
            break;
            case R.id.tv_collection_good:
            Intent intent_coll_good = new Intent(getActivity(), DaPengCollectionGoodActivity.class);
            startActivity(intent_coll_good);
            break;
            case R.id.tv_records:
            Intent intent_tv_records = new Intent(getActivity(), DaPengBrowsingHistoryActivity.class);
            // This is the only screen started for a result. onActivityResult refreshes the counts
            // for any request code.
            startActivityForResult(intent_tv_records, 1000);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever the request or result code, so the counts update on
        // return from any screen started for a result.
        getCollectionHistoryNum();
    }

    private void getPersonInfo() {
        Observable.just(ApiConfig.USER_GETINFO).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    // Unlike the counts request, this one sends the token as well as the uid.
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid", preferenceConfig.getUid());
                    String result = OkHttpClientManager.post(s, params);
                    object = new JSONObject(result);
                } catch (Exception e) {
                    // The exception is not rethrown, so a failed request emits null instead of
                    // reaching onError. The null check in onNext then leaves the name and avatar
                    // unchanged.
                    e.printStackTrace();
                }
                return object;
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
                    if (json != null && "1".equals(json.getString("sta"))) {
                        JSONObject user = json.getJSONObject("user");
                        tv_nike_name.setText(user.getString("nickname"));
                        Glide.with(getActivity()).load("http://"+user.getString("photo")).transform(new CircleTransform(getActivity())).error(R.mipmap.icon_defaute_head).placeholder(R.mipmap.icon_defaute_head).into(iv_icon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Public so it can be called from outside the fragment. The chain is bound to the fragment
     * lifecycle through bindToLifecycle, as in getPersonInfo.
     */
    public void getCollectionHistoryNum() {
        Observable.just(ApiConfig.DAPENG_COLLECTION_HOSTORY_NUM).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    // A new PreferenceConfig is built from the activity here on the IO thread,
                    // instead of the inherited preferenceConfig that getPersonInfo uses.
                    PreferenceConfig preferenceConfig=new PreferenceConfig(getActivity());
                    Map<String,String> map=new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    String result = OkHttpClientManager.post(s,map);
                    object = new JSONObject(result);
                } catch (Exception e) {
                    // As in getPersonInfo, a failure emits null and leaves both labels as they
                    // were.
                    e.printStackTrace();
                }
                return object;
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
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // The counts are inserted as the raw strings from the reply. If
                        // "collectionnum" is missing, neither label changes. If only "browsenum"
                        // is missing, this first label is already updated before getString throws.
                        tv_collection_good.setText(String.format("收藏商品%s件", json.getString("collectionnum")));
                        tv_records.setText(String.format("浏览记录%s个", json.getString("browsenum")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
