/*
 * Lists goods in the item_shopdetail_category4 row layout with picture, name, price, VIP price and
 * description, and adds an item to the shop's cart on a cart-icon tap. A tap checks stock; addCart
 * then posts one unit on an IO thread behind a shared loading dialog. It handles the reply on the
 * main thread, refreshing the cart of the static ThirdShopMainActivity.activity on success and
 * reporting by toast. The shop id comes from the static ThirdShopMainActivity.businessUid, which
 * must be set before any tap.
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

public class ThirdHomeGoodsAdapter2 extends YfListAdapter<SchoolHomeItemBean> {


    private final Context context;
    private final Dialog dialog;
    private final PreferenceConfig preferencesConfig;


    /**
     * Package-private; the dialog is built once here from the given context and reused for every
     * request, while the uid is read through preferences built on the application context.
     */
    ThirdHomeGoodsAdapter2(Context context, ArrayList<SchoolHomeItemBean> data) {
        super(data);
        this.context = context;
        dialog = LoadingDialog.createDialog(context);
        preferencesConfig = new PreferenceConfig(App.getAppContext());
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopdetail_category4, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the cart listener, replaced on every bind, adds the item bound now rather than
        // whatever a recycled row showed before.
        final SchoolHomeItemBean itemBean = mData.get(position);
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext()).load("http://" + itemBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(viewHolder.iv_picture);
        viewHolder.tv_title.setText(itemBean.getSpmc());
        viewHolder.tv_price.setText(String.format("￥%s", itemBean.getPrice()));
        viewHolder.tv_desc.setText(itemBean.getSpms());
        viewHolder.tv_vipprice.setText(String.format("￥%s", itemBean.getVipprice()));
        viewHolder.iv_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed on each tap; a stock of "0" or less shows a toast and sends no request,
                // while "2" goes on to addCart.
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
        private ImageView iv_add_cart;
        private TextView tv_title;
        private TextView tv_vipprice, tv_price, tv_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_add_cart = (ImageView) itemView.findViewById(R.id.iv_add_cart);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            tv_vipprice = (TextView) itemView.findViewById(R.id.tv_vipprice);
        }
    }

    /**
     * doOnSubscribe shows the dialog on the subscribing thread, which is the tap's main thread.
     * The first observeOn runs the map, and so the blocking post, on an IO thread. The second
     * observeOn returns the reply to the main thread so the dialog and the toasts are touched only
     * there.
     */
    private void addCart(final String goodId) {
        Observable.just(ApiConfig.URL_THIRD_ADDTOCAR)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Null whenever the post or the JSON parse throws; the exception stops
                        // here, so the subscriber gets onNext(null) rather than onError.
                        JSONObject object = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferencesConfig.getUid());
                            params.put("num", "1");
                            params.put("retailid", goodId);
                            // The shop id is read from the static field at request time, on the IO
                            // thread.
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
                        // Follows onNext for the single reply; a second dismiss on a Dialog has no
                        // effect.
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
                            if (json != null) {
                                String sta = json.getString("sta");
                                // Only "sta" equal to "1" counts as success; any other value
                                // dismisses the dialog with no message, while a null reply shows
                                // the failure toast.
                                if ("1".equals(sta)) {
                                    if (ThirdShopMainActivity.activity != null) {
                                        ThirdShopMainActivity.activity.getCartList();
                                    }
                                    T.show(context, "加入购物车成功", Toast.LENGTH_SHORT);
                                }
                            } else {
                                T.show(context, "加入购物车失败", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // A reply without "sta" makes getString throw; here the exception is
                            // only printed, so the user sees no toast in that case.
                            e.printStackTrace();
                        }
                    }
                });
    }

}
