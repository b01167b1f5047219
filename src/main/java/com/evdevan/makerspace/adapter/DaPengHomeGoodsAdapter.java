/*
 * Shows shop goods as cards with an image, name and price, and sends an add-to-cart request when a
 * card's cart icon is tapped. Each bind reads its item from the adapter's data list and installs a
 * click listener that captures that item and passes its id to addCart. addCart posts the request
 * on the io scheduler and hands the parsed reply back to the main thread. There the shared loading
 * dialog is closed and a toast reports the result. On success it also asks the live market
 * activity to reload its cart list.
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
import com.evdevan.makerspace.activity.DapengMarketActivity;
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
 * Description: 大鹏首界面item
 */


public class DaPengHomeGoodsAdapter extends YfListAdapter<SchoolHomeItemBean>{
    private Context context;
    private PreferenceConfig preferencesConfig;
    /**
     * One loading dialog per adapter, created up front and reused by every addCart call, so
     * overlapping requests share the same dialog instance.
     */
    private Dialog dialog;
    public DaPengHomeGoodsAdapter(final Context context, ArrayList<SchoolHomeItemBean> data){
        super(data);
        this.context = context;
        dialog = LoadingDialog.createDialog(context);
        // Preferences are read through the application context; only the uid is taken from them,
        // at request time.
        preferencesConfig = new PreferenceConfig(App.getAppContext());
    }
    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_home_goods,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent){
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty,parent,false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder,int position){
        final SchoolHomeItemBean itemBean = mData.get(position);
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder)holder;
        String url = "http://" + itemBean.getSptp();
        // Glide is given the application context, so loads are not tied to the hosting screen's
        // lifecycle. The same default drawable covers both loading and failure, and dontAnimate
        // avoids a fade when recycled views are rebound.
        Glide.with(App.getAppContext()).load(url)
                .error(R.drawable.dp_defaut_bg)
                .placeholder(R.drawable.dp_defaut_bg)
                .dontAnimate()
                .into(viewHolder.iv_img_itemHomeGoods);
        viewHolder.tv_content_itemHomeGoods.setText(itemBean.getSpmc());
        viewHolder.tv_price_itemHomeGoods.setText("￥" + itemBean.getPrice());

        // The listener is replaced on every bind, so a recycled view always adds the item it
        // currently shows and not one it held before.
        viewHolder.iv_add_cart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                addCart(itemBean.getId());
            }
        });
    }

    /**
     * Looks up the four child views once per inflated row, so binding does no repeated
     * findViewById calls.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_img_itemHomeGoods;
        private TextView tv_content_itemHomeGoods;
        private TextView tv_price_itemHomeGoods;
        private ImageView iv_add_cart;

        public ViewHolder(View itemView){
            super(itemView);
            iv_img_itemHomeGoods = (ImageView) itemView.findViewById(R.id.iv_img_itemHomeGoods);
            iv_add_cart = (ImageView) itemView.findViewById(R.id.iv_add_cart);
            tv_content_itemHomeGoods = (TextView)itemView.findViewById(R.id.tv_content_itemHomeGoods);
            tv_price_itemHomeGoods = (TextView)itemView.findViewById(R.id.tv_price_itemHomeGoods);
        }
    }

    private void addCart(final String goodId){
        // doOnSubscribe runs on the subscribing thread, here the main thread of the click, so the
        // dialog is shown before the observeOn step moves the request onto an io thread.
        Observable.just(ApiConfig.URL_DAPENG_ADDTOCAR).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // Any network or parse failure is rethrown, so onError is reached for those cases
                // instead of onNext.
                JSONObject object = null;
                try {
                    // The request always asks for a quantity of one. shopid is whatever the market
                    // activity's static field holds at the moment of the tap.
                    HashMap<String,String> params = new HashMap<String, String>();
                    params.put("uid",preferencesConfig.getUid());
                    params.put("num","1");
                    params.put("retailid",goodId);
                    params.put("shopid", DapengMarketActivity.shopId);
                    // The post blocks this io thread until the reply arrives. The body must be a
                    // JSON object, or the constructor throws and the error is rethrown.
                    object = new JSONObject(OkHttpClientManager.post(s,params));
                }catch (Exception e){
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>(){
            @Override
            public void onCompleted() {
                dialog.dismiss();
            }
            @Override
            public void onError(Throwable e) {
                // Failures rethrown from the map step end here: the dialog is closed and a failure
                // toast is shown.
                dialog.dismiss();
                T.show(context,"加入购物车失败",Toast.LENGTH_SHORT);
            }
            @Override
            public void onNext(JSONObject json) {
                try{
                    // The dialog is closed as soon as the reply arrives and before parsing, so a
                    // parse error below still leaves it closed.
                    dialog.dismiss();
                    if(json != null){
                        String success = json.getString("sta");
                        // Only sta equal to "1" counts as success; any other value or a missing key
                        // adds no feedback.
                        if("1".equals(success)){
                            // Calls through a static activity reference to reload the cart badge
                            // while that activity is alive.
                            if (DapengMarketActivity.activity != null) {
                                DapengMarketActivity.activity.getCartList();
                            }
                            T.show(context,"加入购物车成功",Toast.LENGTH_SHORT);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
