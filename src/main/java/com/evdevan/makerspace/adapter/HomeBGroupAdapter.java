/*
 * Shows a merchant's group-purchase orders in a RecyclerView list with a header row, data rows and
 * an empty-state view. When the list is empty, the view shows a message picked by the merchant
 * review state. For states 1 and 4 its button fetches the business types and shows a chooser that
 * opens BussnessInfoActivity. Each order row can submit a shipment: it checks printer status
 * through MainActivity, may ask for confirmation, posts to SUBMIT_EXPRESS and reports success to
 * an OnSetGroupPexpress listener. Both network flows read uid and token from PreferenceConfig and
 * share one loading dialog, and the context must be a MainActivity.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.BussnessInfoActivity;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BusinessListInfoVo;
import com.evdevan.makerspace.vo.GroupListVo;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.makerspace.util.T;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeBGroupAdapter extends YfListAdapter<GroupListVo.ListBean> {
    /**
     * Cast to MainActivity for the lifecycle binding and for the printer service, so those paths
     * only work when the adapter is built from a MainActivity.
     */
    private Context context;
    /**
     * Starts at -1, which falls through to the plain empty-list branch. Only 1, 2 and 4 produce
     * review-state messages.
     */
    private int state = -1;
    private PreferenceConfig preferencesConfig;
    /**
     * One loading dialog is created in the constructor and shared by both request chains. Each
     * chain shows it when it subscribes and dismisses it on every terminal path.
     */
    private Dialog dialog;
    /**
     * May be null. It is checked before it is called after a successful shipment.
     */
    private OnSetGroupPexpress onSetPexpress;

    public HomeBGroupAdapter(Context context, ArrayList<GroupListVo.ListBean> list, OnSetGroupPexpress onSetPexpress) {
        super(list);
        this.context = context;
        this.onSetPexpress = onSetPexpress;
        dialog = LoadingDialog.createDialog(context);
        preferencesConfig = new PreferenceConfig(context);
    }

    /**
     * Only stores the value and does not refresh the list, so the caller must trigger a rebind for
     * a new state to appear in the empty view.
     */
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.header_school_home,parent,false);
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homeb,parent,false);
        return new DataViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_b_state,parent,false));

    }


    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        ((EmptyViewHolder) holder).homeb_state.setVisibility(View.VISIBLE);
        // Chooses the message by state. 1 asks the merchant to fill in and submit the merchant
        // info, 2 says review is in progress and hides the button, and 4 says review failed and
        // offers to edit the info.
        if (state == 1) {

            ((EmptyViewHolder) holder).tv_describe_layout_BHome.setText("您的商家信息尚未提交审核！请填写\n" +
                    "商家信息，并提交平台审核，\n" +
                    "平台审核通过后方可入住！");
            ((EmptyViewHolder) holder).tv_goInfo_BHome.setText("请填写商家信息");
            ((EmptyViewHolder) holder).tv_goInfo_BHome.setVisibility(View.VISIBLE);
        } else if (state == 2) { //审核中
            ((EmptyViewHolder) holder).tv_describe_layout_BHome.setText("您的商家信息正在审核中！请稍后，\n等待平台审核通过后方可入住！");
            ((EmptyViewHolder) holder).tv_goInfo_BHome.setVisibility(View.GONE);
        } else if (state == 4) {
            ((EmptyViewHolder) holder).tv_describe_layout_BHome.setText("您的商家信息审核未通过！未通过原因：".concat(" \n请重新修改商家信息，并提交平台\n审核，平台审核通过方可入住！"));
            ((EmptyViewHolder) holder).tv_goInfo_BHome.setText("修改商家信息");
            ((EmptyViewHolder) holder).tv_goInfo_BHome.setVisibility(View.VISIBLE);
        } else {
            // Any other state only toggles the empty view. It stays hidden while mData holds items
            // and shows when the list has none.
            if (mData.size() != 0 && mData != null) {
                ((EmptyViewHolder) holder).empty.setVisibility(View.GONE);
            } else {
                ((EmptyViewHolder) holder).empty.setVisibility(View.VISIBLE);
            }
        }
        ((EmptyViewHolder) holder).tv_goInfo_BHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1 || state == 4) {
                    getBusinessTypeInfo(ApiConfig.BUSINESS_GET_INFO);
                }

            }
        });

    }

    /**
     * Posts tok and uid to the given URL off the main thread, then parses the "result" array into
     * business types on the main thread and shows the chooser. On any failure in onNext, the
     * dialog closes and a short "failed to get merchant types" toast shows instead.
     */
    private void getBusinessTypeInfo(String url) {
        Observable.just(url)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .compose(((MainActivity)context).<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // If the post or the parse fails, the result stays null. onNext then
                        // throws a NullPointerException on json.getJSONArray, which is caught, so
                        // a failure message shows instead of the chooser.
                        JSONObject json = null;
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("tok", preferencesConfig.getToken());
                            map.put("uid", preferencesConfig.getUid());
                            String result = OkHttpClientManager.post(s, map);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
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
                        try {
                            dialog.dismiss();
                            Type type = new TypeToken<List<BusinessListInfoVo>>(){}.getType();
                            Gson gson = new Gson();
                            // Gson maps each element of the "result" array to a BusinessListInfoVo
                            // using the TypeToken, which keeps the generic list type for
                            // deserialization.
                            List<BusinessListInfoVo> businessLists = gson.fromJson(json.getJSONArray("result").toString(), type);
                            alertSelectBusinessDialog(businessLists);
                        } catch (Exception e) {
                            e.printStackTrace();
                            T.show(context, "获取商家类型失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Copies each type's getDmnr label into an array in list order. A tapped index therefore
     * points at the same position in businessLists, which is where getDm is read from.
     */
    private void alertSelectBusinessDialog(final List<BusinessListInfoVo> businessLists) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.logo);
        dialog.setTitle("请选择商家类型");
        final String[] business = new String[businessLists.size()];
        for (int i = 0; i < businessLists.size(); i++) {
            business[i] = businessLists.get(i).getDmnr();
        }
        dialog.setItems(business, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                // Only the two labels for individual and enterprise merchants open
                // BussnessInfoActivity. Tapping any other label just closes the dialog.
                if("个人商家".equals(business[which])||"企业商家".equals(business[which])){
                     intent = new Intent(context, BussnessInfoActivity.class);
                    if("个人商家".equals(business[which])){
                        // The TITLE extra carries the chosen label unchanged, and businessType
                        // carries that entry's getDm value.
                        intent.putExtra("TITLE","个人商家");
                    }else if("企业商家".equals(business[which])){
                        intent.putExtra("TITLE","企业商家");
                    }
                    intent.putExtra("businessType", businessLists.get(which).getDm());
                    context.startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupListVo.ListBean listBean = mData.get(position);
        String[] str = listBean.getImage().split(",");
        Glide.with(App.getAppContext())
                .load("http://"+str[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                .into(((DataViewHoler) holder).iv_header_groupOrder);
        ((DataViewHoler) holder).tv_nickName_groupOrder.setText(listBean.getGroupname());
        ((DataViewHoler) holder).tv_price.setText("￥" + listBean.getGroupprice());
        ((DataViewHoler) holder).tv_number.setText("x" + listBean.getNumber());
        ((DataViewHoler) holder).tv_men_price.setText("￥" + listBean.getRetailprice());
        ((DataViewHoler) holder).tv_men_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ((DataViewHoler) holder).tv_time_groupOrder.setText("支付时间：" + listBean.getEndtime());
        ((DataViewHoler) holder).tv_no_groupOrder.setText("订单号：" + listBean.getPurchaseno());
        ((DataViewHoler) holder).tv_send_goods.setTag(listBean);
        ((DataViewHoler) holder).tv_send_goods.setOnClickListener(sendGoodLisener);
        // Type "2" hides the address block, and any other value shows it. Only type "1" shows the
        // ship button further down.
        if ("2".equals(listBean.getType())) {
            ((DataViewHoler) holder).rr_address1.setVisibility(View.GONE);

        } else {
            ((DataViewHoler) holder).rr_address1.setVisibility(View.VISIBLE);
        }
        ((DataViewHoler) holder).tv_name.setText("收货人：" + listBean.getName());
        ((DataViewHoler) holder).tv_address.setText("收货地址：" + listBean.getLocation());
        ((DataViewHoler) holder).tv_phone.setText("收货电话：" + listBean.getTel());
        if ("1".equals(listBean.getType())) {
            ((DataViewHoler) holder).tv_send_goods.setVisibility(View.VISIBLE);
        } else {
            ((DataViewHoler) holder).tv_send_goods.setVisibility(View.GONE);
        }
    }
    /**
     * One listener instance serves all rows. It reads the order from the clicked view's tag
     * instead of capturing a position.
     */
    private View.OnClickListener sendGoodLisener = new View.OnClickListener(){

        @Override
        public void onClick(final View v) {
            try {
                // Reads the connect status of printer 0 from MainActivity's gpService. Status 3
                // submits at once. Any other value first asks for confirmation, and both paths
                // pass the same status on. An exception from the cast or the service call is
                // caught and printed, so the tap then does nothing.
                final int connectStatus=((MainActivity)context).gpService.getPrinterConnectStatus(0);
                if(connectStatus!=3){
                    new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("打印机异常，点击“确定”打印？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tag is read when the user confirms, not when the dialog opens.
                            GroupListVo.ListBean listBean = (GroupListVo.ListBean) v.getTag();
                            setPexpress(listBean,connectStatus);
                        }
                    }).setNegativeButton("取消",null).show();
                }else {
                    GroupListVo.ListBean listBean = (GroupListVo.ListBean) v.getTag();
                    setPexpress(listBean,connectStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Submits shipment for one order. The parameter map is built before observeOn, so it is built
     * on the subscribing (main) thread, and only the post runs on IO. The express and courier
     * number fields are always sent as empty strings.
     */
    private void setPexpress(final GroupListVo.ListBean listBean, final int connectStatus){
        Observable.just("")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .map(new Func1<String, HashMap<String, String>>() {
                    @Override
                    public HashMap<String, String> call(String s) {
                        HashMap<String, String> map = null;
                        try {
                            map = new HashMap<String, String>();
                            map.put("uid", preferencesConfig.getUid());
                            map.put("tok", preferencesConfig.getToken());
                            map.put("purchase_id", listBean.getId());
                            map.put("express", "");
                            map.put("couriernumber", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return map;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<HashMap<String, String>, JSONObject>() {
                    @Override
                    public JSONObject call(HashMap<String, String> map) {
                        JSONObject json = null;
                        try {
                            // A failed post or parse gives a null result. onNext then shows a
                            // failure message to the user.
                            json = new JSONObject(OkHttpClientManager.post(ApiConfig.SUBMIT_EXPRESS, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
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
                            // A null result shows a "shipment failed" toast. When "sta" is "1",
                            // the listener gets the order and the printer status and a "shipped
                            // successfully" toast follows. Any other value shows the server's
                            // "err" text. A missing key throws inside the try, so nothing is
                            // shown.
                            if(jsonObject!=null){
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    if(onSetPexpress!=null){
                                        onSetPexpress.onSetGroupExpressCallBack(listBean,connectStatus);

                                    }
                                    T.show(context, "发货成功", Toast.LENGTH_SHORT);
                                } else {
                                    T.show(context,jsonObject.getString("err"),Toast.LENGTH_SHORT);
                                }
                            } else {
                                T.show(context, "发货失败", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Called once per successful shipment, after the server accepts it. connectStatus is the value
     * read when the ship button was tapped, so the receiver can act on the printer state seen
     * then.
     */
    public interface OnSetGroupPexpress{
        void onSetGroupExpressCallBack(GroupListVo.ListBean listBean,int connectStatus);
    }
    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }
    /**
     * Caches every view of an order row once, so binding a recycled row does no view lookups.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder{
        private TextView tv_number,tv_men_price,tv_phone,tv_send_goods,tv_address,tv_name,tv_time_groupOrder,
                tv_no_groupOrder,tv_price,tv_nickName_groupOrder;
        private ImageView iv_header_groupOrder;
        private RelativeLayout rr_address1;
        DataViewHoler(View itemView) {
            super(itemView);
            rr_address1 = (RelativeLayout) itemView.findViewById(R.id.rr_address1);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_men_price = (TextView) itemView.findViewById(R.id.tv_men_price);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_send_goods = (TextView) itemView.findViewById(R.id.tv_send_goods);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time_groupOrder = (TextView) itemView.findViewById(R.id.tv_time_groupOrder);
            tv_no_groupOrder = (TextView) itemView.findViewById(R.id.tv_no_groupOrder);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_nickName_groupOrder = (TextView) itemView.findViewById(R.id.tv_nickName_groupOrder);
            iv_header_groupOrder = (ImageView) itemView.findViewById(R.id.iv_header_groupOrder);

        }
    }
    /**
     * The describe text comes from the tv_descrition id and the action button from tv_home.
     * homeb_state and empty are the two containers the bind step shows or hides.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_describe_layout_BHome;
        private TextView tv_goInfo_BHome;
        private View homeb_state;
        private View empty;
        EmptyViewHolder(View itemView) {
            super(itemView);
            empty = itemView.findViewById(R.id.empty);
            tv_describe_layout_BHome = (TextView) itemView.findViewById(R.id.tv_descrition);
            tv_goInfo_BHome = (TextView) itemView.findViewById(R.id.tv_home);
            homeb_state = itemView.findViewById(R.id.homeb_state);
        }
    }
}
