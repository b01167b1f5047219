/*
 * Lists home-page goods with picture, name, price, VIP price and description, and adds an item to
 * the shop's cart when its cart icon is tapped. A tap checks the item's stock; addCart then posts
 * the request on an IO thread while a loading dialog is shown, and handles the JSON reply on the
 * main thread. On success it asks the static ThirdShopMainActivity.activity, if set, to reload its
 * cart list, then shows a success toast. The request also reads the shop id from the static
 * ThirdShopMainActivity.businessUid, so that field must be set before any tap.
 */
package com.evdevan.makerspace.adapter;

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
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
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
 * @Package com.evdevan.makerspace.adapter
 * @Description: 首页商品信息适配器。
 */
public class ThirdHomeGoodsAdapter extends YfListAdapter<SchoolHomeItemBean> {


    private final Context context;
    /**
     * One loading dialog, built from the constructor's context, is shared by every addCart call:
     * shown when a request starts and dismissed when it ends.
     */
    private final Dialog dialog;
    private final PreferenceConfig preferencesConfig;

    public ThirdHomeGoodsAdapter(Context context, ArrayList<SchoolHomeItemBean> data) {
        super(data);
        this.context = context;
        dialog = LoadingDialog.createDialog(context);
        // Supplies the uid sent with each add-to-cart request; it is built from the application
        // context, not the one passed in.
        preferencesConfig = new PreferenceConfig(App.getAppContext());
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_home_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolHomeItemBean itemBean = mData.get(position);
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext()).load("http://" + itemBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(viewHolder.iv_picture);
        viewHolder.tv_title.setText(itemBean.getSpmc());
        viewHolder.tv_price.setText(String.format("￥%s", itemBean.getPrice()));
        viewHolder.tv_hint_text.setText(itemBean.getSpms());
        viewHolder.tv_vipprice.setText(String.format("￥%s", itemBean.getVipprice()));
        viewHolder.iv_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock arrives as a string and is parsed on each tap; zero or a negative count
                // shows a toast and sends nothing, e.g. "0" blocks the add while "3" lets it
                // through.
                if (Integer.parseInt(itemBean.getStock()) <= 0) {
                    T.show(context, "库存不足！", Toast.LENGTH_SHORT);
                    return;
                }
                addCart(itemBean.getId());

            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_picture;
        private TextView tv_title;
        private TextView tv_vipprice;
        private TextView tv_price;
        private TextView tv_hint_text;
        private final ImageView iv_add_cart;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_add_cart = (ImageView) itemView.findViewById(R.id.iv_add_cart);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_vipprice = (TextView) itemView.findViewById(R.id.tv_vipprice);
            tv_hint_text = (TextView) itemView.findViewById(R.id.tv_hint_text);
        }
    }


    /**
     * Sends one add-to-cart request for goodId. doOnSubscribe runs on the subscribing thread,
     * which is the tap's main thread, so the dialog is shown there. The first observeOn moves the
     * map, and with it the blocking OkHttpClientManager.post, onto an IO thread. The second
     * observeOn brings the reply back to the main thread for the dialog and the toasts.
     */
    private void addCart(final String goodId) {
        Observable.just(ApiConfig.URL_THIRD_ADDTOCAR).

                doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io())

                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Stays null if building the params, posting or parsing fails; the
                        // exception is caught here, so onNext receives null and onError is not
                        // called.
                        JSONObject object = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferencesConfig.getUid());
                            // Each tap adds exactly one unit of the item.
                            params.put("num", "1");
                            params.put("retailid", goodId);
                            params.put("business_uid", ThirdShopMainActivity.businessUid);
                            object = new JSONObject(OkHttpClientManager.post(s, params));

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
                        // Runs after onNext for the single emitted reply, so the dialog gets
                        // dismissed a second time; a second dismiss on a Dialog has no effect.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();

                            // A null reply means the post or the parse failed inside map, and
                            // leads to the retry toast below.
                            if (json != null) {
                                String sta = json.getString("sta");
                                // Only "sta" equal to "1" counts as success. Any other value ends
                                // with no message to the user.
                                if ("1".equals(sta)) {
                                    if (ThirdShopMainActivity.activity != null) {
                                        ThirdShopMainActivity.activity.getCartList();
                                    }
                                    T.show(context, "加入购物车成功", Toast.LENGTH_SHORT);

                                }

                            } else {
                                T.show(context, "加入购物车失败，请重试", Toast.LENGTH_SHORT);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when the reply has no "sta" field and getString throws; the
                            // user sees the same retry toast.
                            T.show(context, "加入购物车失败，请重试", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

}
