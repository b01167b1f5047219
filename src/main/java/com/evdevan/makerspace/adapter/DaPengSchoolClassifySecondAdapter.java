/*
 * Shows the goods of a category, each with image, name and price, and adds one unit to the cart
 * when its cart icon is tapped. Each bind installs a listener that passes the item's id and a
 * quantity of "1" to addCart. addCart shows the shared loading dialog, posts the request on the io
 * scheduler and returns to the main thread. There a success makes the live market activity reload
 * its cart list. Request or parse failures become a null reply, which produces a failure toast.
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
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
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
 * 商品分类二级菜单
 */

public class DaPengSchoolClassifySecondAdapter extends YfListAdapter<SchoolClassifyListBean>{
    private Context context;
    private PreferenceConfig preferencesConfig;
    /**
     * One loading dialog per adapter, shown and dismissed by every addCart call.
     */
    private Dialog dialog;
    public DaPengSchoolClassifySecondAdapter(ArrayList<SchoolClassifyListBean> listBeans, Context context){
        super(listBeans);
        this.context = context;
        // Preferences are built from the context passed in; only the uid is read from them, when a
        // request is made.
        preferencesConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_goods,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view,parent,false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolClassifyListBean listBean = mData.get(position);
        holder.itemView.setTag(listBean);
        ViewHolder viewHolder = (ViewHolder)holder;
        String url = "http://" + listBean.getSptp();
        Glide.with(App.getAppContext()).load(url).error(R.drawable.dp_defaut_bg).placeholder(R.drawable.dp_defaut_bg).
                dontAnimate().into(viewHolder.iv_icon);
        viewHolder.tv_title.setText(listBean.getSpmc());
        viewHolder.tv_money.setText("￥" + listBean.getPrice());
        // The selection checkbox in the item layout is always hidden in this list.
        viewHolder.iv_check.setVisibility(View.GONE);
        // A new listener on every bind captures the row's current bean, so recycled rows add the
        // right item.
        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCart(listBean.getId(),"1");
            }
        });

    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_check,iv_icon,iv_cart;
        private TextView tv_title,tv_money;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_check = (ImageView)itemView.findViewById(R.id.iv_check);
            iv_icon = (ImageView)itemView.findViewById(R.id.iv_icon);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            tv_money = (TextView)itemView.findViewById(R.id.tv_money);
            iv_cart = (ImageView)itemView.findViewById(R.id.iv_cart);
        }
    }

    /**
     * The first parameter receives a goods id from onBindDataViewHolder and is sent as retailid;
     * num is the quantity as a string.
     */
    private void addCart( final String orderId,final String num){
        // The dialog is shown at subscription, on the main thread of the click, before the work
        // moves to the io scheduler.
        Observable.just(ApiConfig.URL_DAPENG_ADDTOCAR).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    HashMap<String,String> params = new HashMap<String, String>();
                    params.put("uid",preferencesConfig.getUid());
                    params.put("num",num);
                    params.put("retailid",orderId);
                    params.put("shopid", DapengMarketActivity.shopId);
                    // Blocks the io thread on the post; the reply body must parse as a JSON
                    // object.
                    object = new JSONObject(OkHttpClientManager.post(s,params));
                }catch (Exception e){
                    // The exception is only logged and the map then returns null, so failures
                    // reach onNext with a null reply rather than onError.
                    e.printStackTrace();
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
                // Reached only by errors outside the map step, since the map catches its own; the
                // dialog is closed with no message.
                dialog.dismiss();
            }
            @Override
            public void onNext(JSONObject json) {
                try{
                    dialog.dismiss();
                    if(json != null){
                        String success = json.getString("sta");
                        // A "sta" value of "1" reloads the market activity's cart when that
                        // activity is alive. This adapter shows no success toast, and any other
                        // value shows nothing.
                        if("1".equals(success)){
                            if (DapengMarketActivity.activity != null) {
                                DapengMarketActivity.activity.getCartList();
                            }
                        }
                    }else{
                        // A null reply means the request or its parsing failed in the map step.
                        Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // A missing "sta" key throws from getString and is only logged here.
                    e.printStackTrace();
                }
            }
        });
    }
}
