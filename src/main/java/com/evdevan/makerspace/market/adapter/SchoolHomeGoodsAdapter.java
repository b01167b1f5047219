/*
 * Fills the goods grid inside a school home section with one cell per SchoolHomeItemBean, showing
 * a picture, name and price, plus an empty-state layout. The add-to-cart icon on a cell runs
 * addCart. addCart shows the adapter's loading dialog and posts the goods id with quantity one on
 * an IO thread. Back on the main thread it hides the dialog and reports the server's answer. A
 * successful add also asks SchoolMainActivity, when one exists, to reload its cart list.
 */
package com.evdevan.makerspace.market.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Describe:校园首页商品适配器
 */

public class SchoolHomeGoodsAdapter extends YfListAdapter<SchoolHomeItemBean> {
    private final Context context;
    /**
     * One loading dialog, built from the context passed in, is shared by every cell of this
     * adapter.
     */
    private final Dialog dialog;
    /**
     * Built from the application context; supplies the uid sent with each cart request.
     */
    private final PreferenceConfig preferencesConfig;

    public SchoolHomeGoodsAdapter(Context context, ArrayList<SchoolHomeItemBean> data) {
        super(data);
        this.context = context;
        this.dialog = LoadingDialog.createDialog(context);
        this.preferencesConfig = new PreferenceConfig(App.getAppContext());
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.school_item_home_goods, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolHomeItemBean itemBean = mData.get(position);
        // The bean is kept as the cell's tag so that the cell view alone identifies its item.
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        //图片
        Glide.with(App.getAppContext()).load("http://" + itemBean.getSptp()).error
                (R.drawable.defaut_bg).placeholder
                (R.drawable.defaut_bg).dontAnimate().into(viewHolder.iv_img_itemHomeGoods);

        viewHolder.tv_content_itemHomeGoods.setText(itemBean.getSpmc());
        viewHolder.tv_price_itemHomeGoods.setText("￥" + itemBean.getPrice());
        //加入购物车
        viewHolder.iv_add_cart.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on every bind, so a recycled cell always adds the id of the
            // item it currently shows.
            @Override
            public void onClick(View v) {
                addCart(itemBean.getId());
            }
        });

    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img_itemHomeGoods;
        private ImageView iv_add_cart;
        private TextView tv_content_itemHomeGoods;
        private TextView tv_price_itemHomeGoods;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_itemHomeGoods = (ImageView) itemView.findViewById(R.id.iv_img_itemHomeGoods);
            iv_add_cart = (ImageView) itemView.findViewById(R.id.iv_add_cart);
            tv_content_itemHomeGoods = (TextView) itemView.findViewById(R.id
                    .tv_content_itemHomeGoods);
            tv_price_itemHomeGoods = (TextView) itemView.findViewById(R.id.tv_price_itemHomeGoods);
        }
    }

    private void addCart(String goodId) {

        // doOnSubscribe shows the dialog on the subscribing thread, which is the main thread for a
        // click, before any work starts. observeOn(Schedulers.io()) then moves the map onto an IO
        // thread.
        Observable.just(ApiConfig.URL_SCHOOL_ADDTOCAR)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject jsonObject = null;
                        try {
                            // Each tap adds exactly one unit, because num is always "1".
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferencesConfig.getUid());
                            params.put("num", 1 + "");
                            params.put("retailid", goodId);
                            String s = OkHttpClientManager.post
                                    (url, params);
                            // If the post throws or its reply is not valid JSON, the exception is
                            // printed and null flows on, which onNext reports as a failure.
                            jsonObject = new JSONObject(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // onNext, onCompleted and onError all dismiss the dialog, so it closes however
                    // the request ends.
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        // If "sta" is absent, or "err" is absent on a failure, getString throws,
                        // the catch prints it and no toast appears. The dialog is dismissed first,
                        // so it still closes in that case.
                        try {
                            dialog.dismiss();

                            // A reply counts as success only when "sta" is the string "1". The
                            // cart list in SchoolMainActivity is then refreshed through its static
                            // activity field while that activity exists.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                if (SchoolMainActivity.activity != null) {
                                    SchoolMainActivity.activity.getCartList();
                                }
                                T.show(context, "加入购物车成功", Toast.LENGTH_SHORT);
                            } else {
                                // When json is null a generic failure message is shown; otherwise
                                // the server's "err" text is displayed.
                                T.show(context, json != null ? json.getString("err") : "加入购物车失败",
                                        Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });
    }
}
