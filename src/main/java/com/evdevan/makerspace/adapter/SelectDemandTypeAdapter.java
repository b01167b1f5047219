/*
 * Shows demand-type entries (BusinessBean) as rows with a name and an icon; tapping a row posts
 * that entry's name to the second-class endpoint and, when the reply reports success, opens
 * CommonSubmitAct with the entry's id, title and the parsed list of second-level entries. The
 * request runs as an RxJava chain: a loading dialog, created once in the constructor and shared by
 * all rows, is shown on subscribe, the blocking POST runs on the IO scheduler, and the result is
 * handled on the main thread, where the dialog is dismissed on every terminal path. Any exception
 * while requesting or parsing is caught, so a failed tap only closes the dialog.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.CommonSubmitAct;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BusinessBean;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * @describe 选择需求类型适配器
 */
public class SelectDemandTypeAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List<BusinessBean> lists;
    /**
     * One loading dialog per adapter, reused for every tap; it is built from the constructor's
     * context, so that context must be able to show a dialog.
     */
    private final Dialog dialog;

    public SelectDemandTypeAdapter(Context context, List<BusinessBean> lists) {
        this.context = context;
        this.lists = lists;
        dialog = LoadingDialog.createDialog(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the root layout params of the row.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_demand_type, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final BusinessBean businessBean = lists.get(position);
        viewHolder.tv_typename.setText(businessBean.getDmnr());
        // The logo value is a path appended to a fixed static host.
        Glide.with(App.getAppContext())
                .load("http://static.example/".concat(businessBean.getLogo()))
                .into(viewHolder.iv_icon);
        // The listener is reattached on each bind because rows are recycled; the captured final
        // bean ties the click to the item currently shown.
        viewHolder.rr_item_demand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSecondClass(businessBean);
            }
        });
    }

    /**
     * Runs the second-class lookup for one entry and, on success, navigates to the submit screen
     * with the result.
     */
    private void getSecondClass(final BusinessBean businessBean) {
        // The endpoint URL is the single emitted item, which map then uses as the POST target.
        Observable.just(ApiConfig.GET_SECOND_CLASS)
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
                        // If posting or parsing throws, the exception is printed and null is
                        // passed on; onNext checks for null before use.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            // The form field "yjfl" carries the entry's display name from getDmnr,
                            // not its id.
                            map.put("yjfl", businessBean.getDmnr());
                            object = new JSONObject(OkHttpClientManager.post(s, map));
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
                        // onNext has already dismissed the dialog; dismissing again here and in
                        // onError makes sure it closes on every path.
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
                            // Only a non-null reply whose "sta" is "1" leads anywhere; any other
                            // value, or a missing key (JSONException, caught below), just leaves
                            // the dialog closed.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                final JSONArray list = jsonObject.getJSONArray("result");
                                ArrayList<BusinessBean> businessBeanLists;
                                // The anonymous TypeToken subclass keeps the generic
                                // List<BusinessBean> type, which erasure would otherwise lose, so
                                // Gson builds BusinessBean elements.
                                final Type type = new TypeToken<List<BusinessBean>>() {
                                }.getType();
                                final Gson gson = new Gson();
                                // Gson creates an ArrayList for a List type, which matches the
                                // declared ArrayList and lets it go into the Intent as a
                                // serializable extra.
                                businessBeanLists = gson.fromJson(list.toString(), type);
                                Intent intent = new Intent(context, CommonSubmitAct.class);
                                intent.putExtra("business_id", businessBean.getId());
                                intent.putExtra("business_title", businessBean.getDmnr());
                                intent.putExtra("businessBeanLists", businessBeanLists);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return lists == null ? 0 : lists.size();
    }

    /**
     * Caches the clickable row container, name text and icon of one inflated row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private final View rr_item_demand;
        private final TextView tv_typename;
        private final ImageView iv_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            rr_item_demand = itemView.findViewById(R.id.rr_item_demand);
            tv_typename = itemView.findViewById(R.id.tv_typename);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
