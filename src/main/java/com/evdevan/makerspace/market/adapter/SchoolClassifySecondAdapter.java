/*
 * Lists goods in a RecyclerView on top of YfListAdapter and lets the user add an item to the cart
 * from its row. Each row shows the image, name and price, hides the check image, and wires the
 * cart button to addCart with a quantity of "1". addCart posts the user id, the quantity and the
 * item id on an IO thread while a loading dialog is shown. Back on the main thread, when sta is
 * "1" it refreshes the cart through a static activity reference and shows a success toast;
 * otherwise it shows the server's err text or a generic failure.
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
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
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

public class SchoolClassifySecondAdapter extends YfListAdapter<SchoolClassifyListBean> {

    /**
     * One loading dialog shared by every add request from this adapter; it is shown when a request
     * is subscribed and dismissed when it ends.
     */
    private Dialog dialog;
    private Context context;
    /**
     * Supplies the uid sent with each request.
     */
    private PreferenceConfig preferencesConfig;

    public SchoolClassifySecondAdapter(ArrayList<SchoolClassifyListBean> data, Context context) {
        super(data);
        this.context = context;
        preferencesConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolClassifyListBean listBean = (SchoolClassifyListBean) mData.get(position);
        holder.itemView.setTag(listBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext()).load("http://" + listBean.getSptp())
                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                .dontAnimate()
                .into(viewHolder.iv_icon);
        viewHolder.tv_title.setText(listBean.getSpmc());
        viewHolder.tv_money.setText("￥" + listBean.getPrice());
        // The goods layout has a check image, but this list never shows it.
        viewHolder.iv_check.setVisibility(View.GONE);
        // The listener is set on each bind so that a recycled row adds the item now at this
        // position.
        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCart(listBean.getId(), "1");
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_check;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_money;
        private ImageView iv_cart;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            iv_cart = (ImageView) itemView.findViewById(R.id.iv_cart);
        }
    }

    /**
     * orderId is sent as retailid and num as the quantity; this adapter only calls it with "1".
     */
    private void addCart(final String orderId, final String num) {
        // doOnSubscribe runs on the subscribing thread, the click on the main thread, so the
        // dialog is shown there; the request runs on an IO thread, and the result is handled back
        // on the main thread.
        Observable.just(ApiConfig.URL_SCHOOL_ADDTOCAR).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    //获取用户信息
                    params.put("uid", preferencesConfig.getUid());
                    params.put("num", num);//数量
                    params.put("retailid", orderId);
                    String json = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null here means the request or the JSON parse failed; onNext then takes the
                // failure branch.
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // The dialog is dismissed on completion, on error and in onNext, so it closes
                // whichever way the call ends.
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
                    // Only sta "1" counts as success; any other value shows the server's message.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // Refreshes the cart through a static activity reference when that
                        // reference is set.
                        if (SchoolMainActivity.activity != null) {
                            SchoolMainActivity.activity.getCartList();
                        }
                        T.show(context, "加入购物车成功", Toast.LENGTH_SHORT);
                    } else {
                        // When the request or the parse failed, json is null here, and a
                        // generic failure message is shown instead.
                        T.show(context, json != null ? json.getString("err") : "加入购物车失败", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    // A reply with no sta or err key throws here and is only printed, so no
                    // message is shown.
                    e.printStackTrace();
                }
            }
        });
    }
}
