/*
 * Lists the goods of a second-level category through YfListAdapter and lets the user add one unit
 * of an item to the cart by tapping the row's cart icon. Binding fills the image, name and two
 * prices. The tap starts an RxJava chain that shows the shared loading dialog and posts uid, num,
 * retailid and business_uid on an io thread. Back on the main thread it reloads
 * ThirdShopMainActivity's cart and shows a toast. business_uid is read from the static
 * ThirdShopMainActivity.businessUid when the request runs.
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
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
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

/**
 * 创建新的二级分类页面的适配器
 */

public class ThirdClassifySecondAdapter extends YfListAdapter<SchoolClassifyListBean> {
    /**
     * Returned by reference from getMap, so callers read and fill this same map; nothing in this
     * adapter writes to it.
     */
    private Map<String, String> map = new HashMap<>();
    private PreferenceConfig preferencesConfig;
    private Context context;
    private Dialog dialog;


    public ThirdClassifySecondAdapter(ArrayList<SchoolClassifyListBean> data, Context context) {
        super(data);
        this.context=context;
        this.preferencesConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(context);
    }

    public Map<String, String> getMap() {
        return map;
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
        final SchoolClassifyListBean listBean = mData.get(position);
        holder.itemView.setTag(listBean);

        ViewHolder viewHolder = (ViewHolder) holder;

        Glide.with(App.getAppContext()).load("http://" + listBean.getSptp()).
                error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).
                dontAnimate().into(viewHolder.iv_icon);

        viewHolder.tv_title.setText(listBean.getSpmc());
        // Both prices are shown as the raw strings after a ￥ sign, with no parsing.
        viewHolder.tv_money.setText("￥" + listBean.getPrice());
        viewHolder.tv_vipprice.setText("￥" + listBean.getVipprice());

        // Rows here cannot be chosen, so the check icon is taken out of the layout with GONE.
        viewHolder.iv_check.setVisibility(View.GONE);

        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always asks for quantity "1"; the listener is replaced on each bind, so a
                // recycled row adds its current bean.
                addCart(listBean.getId(), "1");
            }
        });

    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_check;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_money;
        private TextView tv_vipprice;
        private ImageView iv_plus;
        private ImageView iv_minus;
        private ImageView iv_cart;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_cart = itemView.findViewById(R.id.iv_cart);
            iv_check = itemView.findViewById(R.id.iv_check);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_vipprice = itemView.findViewById(R.id.tv_vipprice);
            iv_minus = itemView.findViewById(R.id.iv_minus);
            iv_plus = itemView.findViewById(R.id.iv_plus);
        }
    }

    // 加入购物车
    private void addCart(final String orderId, final String num) {
        // orderId is sent as retailid and num as num, both unchanged.
        Observable.just(ApiConfig.URL_THIRD_ADDTOCAR)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferencesConfig.getUid());
                    params.put("num",num);
                    params.put("retailid",orderId);
                    params.put("business_uid",ThirdShopMainActivity.businessUid);
                    // Errors are printed and a null object is emitted, so onNext shows a failure
                    // message.
                    object = new JSONObject(OkHttpClientManager.post(s, params));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // A failure that reaches onError only closes the dialog and shows no message.
                dialog.dismiss();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dialog.dismiss();
                    // Only a reply with sta "1" counts as success; the cart refresh runs only
                    // while ThirdShopMainActivity.activity is non-null.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        //更新购物车列表
                        if (ThirdShopMainActivity.activity != null) {
                            ThirdShopMainActivity.activity.getCartList();
                        }
                        T.show(context,"加入购物车成功",Toast.LENGTH_SHORT);
                    } else if (json == null) {
                        // Reached only for a null reply; a non-null reply whose sta is not "1"
                        // shows no toast at all.
                        T.show(context,"加入购物车失败",Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
