/*
 * Fills RecyclerView rows from a list of search-result goods, showing each item's picture, name,
 * normal and VIP prices, shop abbreviation and a group-buy badge, and uses a separate layout for
 * the empty state. Tapping a row's enter-shop text starts a shop lookup. The lookup shows the
 * adapter's one loading dialog, posts the shop id to the server on a new thread, then returns to
 * the main thread. When the reply's status is "1", it opens ThirdShopMainActivity with the shop
 * fields from the reply.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.SearchBean;
import com.evdevan.makerspace.widget.LoadingDialog;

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

public class AllGoodsListAdapter extends YfListAdapter<SearchBean> {
    private final Context context;
    /**
     * One dialog per adapter, shared by every shop lookup the rows start; it is built in the
     * constructor from the same context later used to start the shop activity.
     */
    private Dialog dialog;

    public AllGoodsListAdapter(ArrayList<SearchBean> data, Context context) {
        super(data);
        dialog = LoadingDialog.createDialog(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_goods_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bean is also stored as the row view's tag, so code holding only the view can get its
        // item back.
        final SearchBean itemBean = mData.get(position);
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;

        Glide.with(App.getAppContext()).load("http://" + itemBean.getGoodPic()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_img);
        viewHolder.tv_title.setText(itemBean.getGoodName());
        viewHolder.tv_price.setText("￥" + itemBean.getGoodPrice());
        viewHolder.tv_companyname.setText(itemBean.getAbbreviation());
        viewHolder.tv_vip_price.setText("￥" + itemBean.getVipprice());
        // The mold type must be non-null. Any type containing "团购" shows the badge, and GONE
        // removes the badge's space when it is hidden.
        if (itemBean.getMoldtype().contains("团购")) {
            viewHolder.tv_ordertype.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_ordertype.setVisibility(View.GONE);
        }
        // INVISIBLE hides the cart icon but keeps its space, so the row layout stays the same for
        // every item.
        viewHolder.iv_cart.setVisibility(View.INVISIBLE);
        // The listener is set again on each bind so it captures this position's bean; holders are
        // recycled across positions.
        viewHolder.tv_enter_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewShopDetail(itemBean.getShopId());
            }
        });
    }


    //获取新店铺信息
    private void getNewShopDetail(final String microshopid) {
        // The dialog is shown on the subscribing thread, which is the click's main thread. The map
        // step then runs on a fresh thread so the blocking post stays off the UI thread.
        Observable
                .just(ApiConfig.GET_NEW_SHOPDETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.newThread())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject resultJson;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("wstore_id", microshopid);
                            params.put("page", "1");
                            // Only the first page is requested. Any failure in posting or parsing
                            // becomes a null result instead of an error, so onError is not reached
                            // for those failures and onNext receives null.
                            String jsonStr = OkHttpClientManager.post(url, params);
                            resultJson = new JSONObject(jsonStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultJson = null;
                        }
                        return resultJson;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext, so dismiss runs twice on success; dismissing
                        // a dialog that is already closed does nothing.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dialog.dismiss();
                            if (jsonObject != null) {
                                // Only status "1" opens the shop. A null reply or any other status
                                // just closes the dialog. A missing key makes getString throw
                                // JSONException, which the catch below absorbs.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    JSONObject jsonObjectmic = jsonObject.getJSONObject("wstore");
                                    // The extras copy the wstore object's id, place, abbreviation,
                                    // info and category under the keys the shop screen is started
                                    // with.
                                    Intent intent = new Intent(context, ThirdShopMainActivity.class);
                                    intent.putExtra("microshopid", jsonObjectmic.getString("id"));
                                    intent.putExtra("place", jsonObjectmic.getString("place"));
                                    intent.putExtra("shopName", jsonObjectmic.getString("abbreviation"));
                                    intent.putExtra("wstoreinfo", jsonObjectmic.getString("wstoreinfo"));
                                    intent.putExtra("wstorecategory", jsonObjectmic.getString("wstorecategory"));
                                    context.startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Looks up each row's views once per inflated layout, so binding only sets values.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img, iv_cart;
        private final TextView tv_title;
        private final TextView tv_companyname;
        private final TextView tv_ordertype;
        private final TextView tv_vip_price;
        private final TextView tv_price;
        private final TextView tv_enter_shop;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_cart = (ImageView) itemView.findViewById(R.id.iv_cart);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_companyname = (TextView) itemView.findViewById(R.id.tv_companyname);
            tv_ordertype = (TextView) itemView.findViewById(R.id.tv_ordertype);
            tv_vip_price = (TextView) itemView.findViewById(R.id.tv_vip_price);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_enter_shop = (TextView) itemView.findViewById(R.id.tv_enter_shop);
        }
    }
}
