/*
 * Displays a shopping cart whose rows come from the static SchoolMainActivity.lists. The view is
 * kept in step with it by a "cartchange" broadcast and by the adapter's check-change callback. The
 * right header switches between settle mode (select all, settle button) and edit mode (clear
 * selection, delete button), and the select-all image mirrors isAllCheck. Settling runs four POST
 * requests one after another on the io scheduler (time slots, red-envelope balance, default
 * address, delivery fee), collects their results by position in one list, and then opens
 * OrderPreviewAct with the chosen rows. The receiver registered in initView is removed in
 * onDestroy, so the two calls stay paired.
 */
package com.evdevan.makerspace.market.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.OrderPreviewAct;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.adapter.SchoolCarAdapter;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.CommonBean;

import java.lang.reflect.Type;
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

/**
 * Implements the adapter's listener so that the adapter can report selection total changes back
 * through onCheckChange.
 */
public class SchoolCarFragment extends BaseFragment implements SchoolCarAdapter.OnCheckChangeLisener {

    private ListView swipe_target;
    private SchoolCarAdapter carAdapter;
    private ImageView iv_check;
    private TextView tv_settle_accounts;
    private ImageView iv_no_data;
    private TextView tv_total_schoolCar;
    private RelativeLayout rl_bottom;
    private TextView tv_delete;
    /**
     * false means settle mode (settle button shown); true means edit mode (delete button shown).
     */
    private boolean isEdit = false;
    /**
     * Tracks the select-all image state; setCartDatas, onCheckChange, the header toggle and the
     * select-all click each update it.
     */
    private boolean isAllCheck = false;

    /**
     * Holds the one fragment that getInstance hands out.
     */
    private static SchoolCarFragment carFragment;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.school_fragment_car, null);
    }


    /**
     * Creates the fragment on first call and returns that same object on every later call.
     */
    public static SchoolCarFragment getInstance() {
        if (carFragment == null) {
            carFragment = new SchoolCarFragment();
        }

        return carFragment;
    }

    @Override
    protected void initView(View view) {
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);

        RelativeLayout  view_top = (RelativeLayout) view.findViewById(R.id.view_top);

        ViewGroup.LayoutParams params =   view_top.getLayoutParams();
        // The top bar height is set from Util.getWindowStateHeight for this context before the
        // layout params are reapplied.
        params.height =Util.getWindowStateHeight(getContext());

        view_top.setLayoutParams(params);

        swipe_target = (ListView) view.findViewById(R.id.swipe_target);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_nodata);
        tv_settle_accounts = (TextView) view.findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar = (TextView) view.findViewById(R.id.tv_total_schoolCar);
        iv_check = (ImageView) view.findViewById(R.id.iv_check);

        setRight("修改");
        setMiddleTitle("购物车");

        // The adapter has to exist before initLisener and setCartDatas use it.
        carAdapter = new SchoolCarAdapter(getActivity());
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);

        // Every "cartchange" broadcast reloads the cart through setCartDatas; registration is on
        // the host activity, which onDestroy relies on when it unregisters.
        IntentFilter intentFilter = new IntentFilter("cartchange");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Hands the shared list to the adapter, then picks the empty or non-empty layout and refreshes
     * the total, count and select-all image from the adapter.
     */
    public void setCartDatas() {
        carAdapter.setLists(SchoolMainActivity.lists);

        // An empty cart hides the bottom bar and shows the no-data image, while the texts are
        // still refreshed from the adapter.
        if (SchoolMainActivity.lists.size() == 0) {
            iv_no_data.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);

            tv_settle_accounts.setText("去结算");
            // A selected total of 12.5 shows as "合计：￥12.50", and a count of 3 shows as "去结算(3)".
            tv_total_schoolCar.setText(String.format("合计：￥%.2f",carAdapter.getSelectMoney()));
            tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));
        } else {
            rl_bottom.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));
            tv_total_schoolCar.setText(String.format("合计：￥%.2f",carAdapter.getSelectMoney()));
        }

        // The flag is taken from the adapter, so the select-all image matches the rows after each
        // reload.
        isAllCheck = carAdapter.isAllCheck();
        if (carAdapter.isAllCheck()) {
            iv_check.setImageResource(R.mipmap.radio_enable);
        }else {
            iv_check.setImageResource(R.mipmap.radio_defaute);
            isAllCheck = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * A receiver registered without a handler runs on the main thread, which lets setCartDatas
     * touch views directly.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCartDatas();//更新数据
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are GoodsBean rows, so position maps straight onto one.
                SchoolCarListVo.GoodsBean goodsBean = (SchoolCarListVo.GoodsBean) carAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), GoodsDetailAct.class);
                // Opens the detail of the first entry in the item's inner list; a row with an
                // empty inner list opens nothing.
                if (goodsBean.getList().isEmpty()) {
                    return;
                }
                // The "orderid" extra takes the id of the row's first inner entry.
                intent.putExtra("orderid",goodsBean.getList().get(0).getId());
                startActivity(intent);
            }
        });

        iv_check.setOnClickListener(this);

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode selects every row and brings back the settle button; entering
                // it clears every selection and shows delete, so each switch resets what was
                // chosen.
                if (isEdit) {
                    isEdit = false;
                    setRight("修改");
                    carAdapter.setChangeAll(true);
                    isAllCheck = true;
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                    iv_check.setImageResource(R.mipmap.radio_enable);
                    tv_delete.setVisibility(View.GONE);
                }else {
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                    carAdapter.setChangeAll(false);
                    isAllCheck = false;
                    isEdit = true;
                    setRight("完成");
                    tv_delete.setVisibility(View.VISIBLE);
                    tv_settle_accounts.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check:
                // Flips the flag, updates the image to match, and then pushes the new state to
                // every row through setChecked.
                if (isAllCheck) {
                    isAllCheck = false;
                }else {
                    isAllCheck = true;
                }

                if (isAllCheck) {
                    iv_check.setImageResource(R.mipmap.radio_enable);
                } else {
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                }
                carAdapter.setChecked(isAllCheck);
                break;
            case R.id.tv_delete:
                // Deleting needs at least one chosen row; rows are removed only after the dialog's
                // positive button, and the negative button just closes it.
                if (carAdapter.getChoseList().size() == 0) {
                    showToast("请选择要删除的商品");
                    return;
                }

                new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
                        .setMessage("删除选中商品？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                carAdapter.deleteChose();
                            }
                        }).setNegativeButton("取消",null).show();
                break;
            case R.id.tv_settle_accounts:
                ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                // Settling needs at least one chosen row before any request is sent.
                if (choseList.size() == 0) {
                    showToast("请选择要结算的商品");
                    return;
                }

                toOrderDetail(choseList);
                break;
        }
    }

    /**
     * Each step appends one item to results in a fixed order: index 0 is the time slots, 1 the
     * red-envelope Float, 2 the raw address string and 3 the raw delivery string. onNext reads
     * them by these indexes, so the steps must keep this order.
     */
    private void toOrderDetail(final ArrayList<SchoolCarListVo.GoodsBean> choseList) {
        final ArrayList<Object> results = new ArrayList<>();
        // doOnSubscribe shows the loading dialog on the subscribing thread, and observeOn(io) then
        // moves every network step off the main thread.
        Observable.just(ApiConfig.SELECT_DATE_TIME).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ArrayList<CommonBean>>>() {
                    @Override
                    public Observable<ArrayList<CommonBean>> call(String s) {
                        Observable<ArrayList<CommonBean>> observable = null;
                        try {
                            Gson gson = new Gson();
                            Map<String,String> map = new HashMap<>();
                            // The time-slot request is scoped to the shop id held statically in
                            // SchoolMainActivity.
                            map.put("shopid",SchoolMainActivity.shopId);

                            JSONObject timeObj = new JSONObject(OkHttpClientManager.post(s,map));
                            JSONArray timeArr = timeObj.getJSONArray("result");
                            Type type = new TypeToken<ArrayList<CommonBean>>(){}.getType();
                            // The time slots are parsed from the response's "result" array into
                            // CommonBean objects.
                            ArrayList<CommonBean> commonBeans = gson.fromJson(timeArr.toString(),type);

                            observable = Observable.just(commonBeans);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return observable;
                    }
                })
                .flatMap(new Func1<ArrayList<CommonBean>, Observable<Float>>() {
                    @Override
                    public Observable<Float> call(final ArrayList<CommonBean> commonBeans) {
                        // Added first, so the time slots sit at index 0.
                        results.add(commonBeans);
                        return Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY).map(new Func1<String, Float>() {
                            @Override
                            public Float call(String s) {
                                try {
                                    Map<String,String> map = new HashMap<>();
                                    map.put("uid",preferenceConfig.getUid());

                                    JSONObject obj = new JSONObject(OkHttpClientManager.post(s,map));
                                    // The balance is returned only when "sta" equals "1"; any
                                    // other status or exception passes null on, and that null is
                                    // stored at index 1.
                                    if (obj != null && "1".equals(obj.getString("sta"))) {
                                        // For example, a "redenvelopes" value of "5.5" becomes
                                        // 5.5f.
                                        return Float.parseFloat(obj.getString("redenvelopes"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        });
                    }
                }).flatMap(new Func1<Float, Observable<String>>() {
            @Override
            public Observable<String> call(final Float money) {
                results.add(money);

                return Observable.just(ApiConfig.DEFAULT_ADDRESS).map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String str = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());

                            // The whole response body is kept as an unparsed string for the
                            // preview screen; it stays null if the request throws.
                            str = OkHttpClientManager.post(s,params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return str;
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(final String address) {
                results.add(address);
                return Observable.just(ApiConfig.DELIVERY_MONEY).map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String delivery = null;
                        try {
                            Map<String,String> map = new HashMap<>();
                            // The delivery fee request is posted with an empty parameter map, and
                            // its raw response is stored at index 3.
                            delivery = OkHttpClientManager.post(s,map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return delivery;
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<ArrayList<Object>>>() {
            @Override
            public Observable<ArrayList<Object>> call(String delivery) {
                results.add(delivery);
                // Emits the shared list once all four results have been appended.
                return Observable.just(results);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Object>>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                // An error only closes the dialog, with no toast and no navigation.
                dismissDialog();
            }

            @Override
            public void onNext(ArrayList<Object> results) {
                dismissDialog();

                Intent intent = new Intent(getActivity(), OrderPreviewAct.class);
                intent.putExtra("selectitems",choseList);
                // These casts depend on the index order set up in the steps above.
                intent.putExtra("timedatas", (ArrayList<CommonBean>)results.get(0));
                intent.putExtra("redenvelopes",(Float)results.get(1));
                intent.putExtra("addressJson",(String)results.get(2));
                intent.putExtra("delivery",(String)results.get(3));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCheckChange(float money) {
        tv_total_schoolCar.setText(String.format("合计：￥%.2f",money));
        tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));

        if (carAdapter.isAllCheck()) {
            isAllCheck = true;
            iv_check.setImageResource(R.mipmap.radio_enable);
        }else {
            iv_check.setImageResource(R.mipmap.radio_defaute);
        }
    }
}
