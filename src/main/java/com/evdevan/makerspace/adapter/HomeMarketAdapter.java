/*
 * Shows a list of retail orders in a RecyclerView and lets the user mark an order as shipped.
 * Binding fills each order card with its goods rows, recipient details and a total that includes
 * the delivery fee, and the adapter also supplies an empty-state layout. Tapping the ship button
 * reads the printer status through the hosting MainActivity and asks for confirmation unless the
 * status is 3. It then runs setPexpress, which posts the order id off the main thread and reports
 * the result through a toast and the OnSetMarketExpress callback. One loading dialog, created in
 * the constructor, is shown and dismissed around each request.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.RetailListVo;
import com.evdevan.makerspace.widget.LoadingDialog;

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

public class HomeMarketAdapter extends YfListAdapter<RetailListVo.ListBean> {

    /**
     * One loading dialog is shared by every shipping request: it is shown when a request is
     * subscribed and dismissed when a result, error or completion arrives.
     */
    private Dialog dialog;
    private Context context;
    /**
     * Supplies the uid, token and shop id sent with each request; the shop id also chooses which
     * endpoint is posted to.
     */
    private PreferenceConfig preferenceConfig;
    /**
     * May be null; setPexpress checks it before calling.
     */
    private OnSetMarketExpress onSetPexpress;

    public interface OnSetMarketExpress {
        /**
         * Called on the main thread after the server accepts a shipment, with the order and the
         * printer status that was read before the request.
         */
        void onSetMarketExpressCallBack(RetailListVo.ListBean item, int connectStatus);
    }

    /**
     * The context must be a MainActivity for the ship button to work, because the click handler
     * casts it to reach gpService.
     */
    public HomeMarketAdapter(Context context, ArrayList<RetailListVo.ListBean> data,OnSetMarketExpress onSetPexpress) {
        super(data);
        this.context = context;
        this.onSetPexpress=onSetPexpress;
        dialog = LoadingDialog.createDialog(context);
        preferenceConfig = new PreferenceConfig(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflating with the parent and false gives the row layout params without attaching it
        // twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bgoodlist, parent, false);
        return new DataViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        YfSimpleViewHolder mHolder = new YfSimpleViewHolder(view);
        return mHolder;
    }


    /**
     * Binds one order card. The total shown is total plus deliveryfee, both parsed as floats and
     * formatted to two decimals: total "12.5" and fee "3" give "15.50". A null or non-numeric
     * value throws NumberFormatException from this method. The order is stored as the ship
     * button's tag so the shared click listener can tell which order was tapped.
     */
    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RetailListVo.ListBean item = mData.get(position);
        // The goods container is emptied before the loop because a recycled holder still holds the
        // previous order's rows; details must not be null.
        List<RetailListVo.ListBean.DetailBean> details = item.getDetail();
        ((DataViewHoler) holder).ll_list.removeAllViews();
        // Each row is inserted at index 0, so goods appear in reverse order of the detail list:
        // details A, B, C show as C, B, A.
        for (int i = 0; i < details.size(); i++) {
            RetailListVo.ListBean.DetailBean detailBean = details.get(i);
            // Each detail gets a freshly inflated row with no parent, which is then added to the
            // card.
            View view = View.inflate(context, R.layout.item_bgood, null);
            ImageView iv_goodpic;
            TextView tv_good_name, tv_good_num, tv_price, tv_number;
            iv_goodpic = (ImageView) view.findViewById(R.id.iv_goodpic);
            tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
            tv_good_num = (TextView) view.findViewById(R.id.tv_good_num);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_number = (TextView) view.findViewById(R.id.tv_number);

            Glide.with(App.getAppContext()).load("http://" + detailBean.getSpnr().getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_goodpic);
            tv_good_name.setText(detailBean.getSpnr().getSpmc());
            tv_number.setText("x" + detailBean.getNumber());
            tv_price.setText("￥" + detailBean.getSpnr().getPrice());
            ((DataViewHoler) holder).ll_list.addView(view, 0);
        }
        ((DataViewHoler) holder).tv_send_goods.setOnClickListener(sendGoodLisener);
        ((DataViewHoler) holder).tv_send_goods.setTag(item);
        ((DataViewHoler) holder).tv_order_num.setText("订单编号：" + item.getSettlementno());
        ((DataViewHoler) holder).tv_time.setText("订单时间：" + item.getTime());

        ((DataViewHoler) holder).rr_address1.setVisibility(View.VISIBLE);
        ((DataViewHoler) holder).tv_name.setText("收货人：" + item.getName());
        ((DataViewHoler) holder).tv_address.setText("收货地址：" + item.getLocation());
        ((DataViewHoler) holder).tv_phone.setText("收货电话：" + item.getTel());

        ((DataViewHoler) holder).tv_totalmoney.setText("总价：" + String.format("%.2f", Float.parseFloat(item.getTotal()) + Float.parseFloat(item.getDeliveryfee()) ) + "(含运费"+item.getDeliveryfee()+"元)");

    }


    /**
     * A single listener instance serves every row and finds the tapped order from the view's tag.
     */
    private View.OnClickListener sendGoodLisener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Any exception, including a failed cast to MainActivity or a failing status query, is
            // printed and the tap has no further effect.
            try {
                final int connectStatus = ((MainActivity) context).gpService.getPrinterConnectStatus(0);
                // 3 means the printer is connected
                if (connectStatus != 3) {
                    // When the status is not 3, the user must confirm. Cancel does nothing;
                    // confirming ships the order and passes the non-3 status on to the callback.
                    new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("打印机异常，点击“确定”打印？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tag is read when the user confirms, through the captured final
                            // view.
                            RetailListVo.ListBean item = (RetailListVo.ListBean) v.getTag();
                            setPexpress(item,connectStatus);
                        }
                    }).setNegativeButton("取消", null).show();
                }else {
                    RetailListVo.ListBean item = (RetailListVo.ListBean) v.getTag();
                    setPexpress(item,connectStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };




    /**
     * Runs one shipping request as an Rx chain. The dialog is shown on subscribe and the parameter
     * map is built on the calling thread (the click's main thread). The POST runs on the io
     * scheduler, and the reply is handled back on the main thread.
     */
    private void setPexpress(final RetailListVo.ListBean item,final int connectStatus){
        Observable.just("").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).map(new Func1<String, HashMap<String, String>>() {
            @Override
            public HashMap<String, String> call(String s) {
                // If building the map throws, null is passed on to the network step.
                HashMap<String, String> map = null;
                try {
                    map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("tok", preferenceConfig.getToken());
                    map.put("settlement_id", item.getId());
                    // The express and couriernumber fields are always sent as empty strings.
                    map.put("express", "");
                    map.put("couriernumber", "");
                    map.put("shopid", preferenceConfig.getShopId());
                } catch (Exception e) {
                    e.printStackTrace();
                    map = null;
                }
                return map;
            }
        }).observeOn(Schedulers.io()).map(new Func1<HashMap<String, String>, JSONObject>() {
            @Override
            public JSONObject call(HashMap<String, String> map) {
                JSONObject json = null;
                String jsonStr = null;
                try {
                    // A shop id of "0" posts to SUBMIT_RETAIL_EXPRESS; any other value posts to
                    // DAPENG_SUBMIT_RETAIL_EXPRESS.
                    if ("0".equals(preferenceConfig.getShopId())) {
                        jsonStr = OkHttpClientManager.post(ApiConfig.SUBMIT_RETAIL_EXPRESS, map);
                    } else {
                        jsonStr = OkHttpClientManager.post(ApiConfig.DAPENG_SUBMIT_RETAIL_EXPRESS, map);
                    }
                    json = new JSONObject(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null when the request or JSON parsing fails; onNext then dismisses the
                // dialog and shows a failure message.
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            // onNext has already dismissed the dialog by this point; this dismisses it again when
            // the stream ends.
            @Override
            public void onCompleted() {
                dialog.dismiss();
            }

            // Both map steps catch their own exceptions, so this runs only for failures outside
            // them. It hides the dialog and shows no message.
            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
            }

            // A reply whose "sta" equals "1" counts as success: the callback runs and a success
            // toast is shown. Any other value shows the server's "err" text. A missing key makes
            // getString throw, and the exception is printed after the dialog has already been
            // dismissed.
            @Override
            public void onNext(JSONObject json) {
                try {
                    dialog.dismiss();
                    if (json != null) {
                        if ("1".equals(json.getString("sta"))) {
                            if (onSetPexpress != null) {
                                onSetPexpress.onSetMarketExpressCallBack(item, connectStatus);
                            }
                            T.show(context, "发货成功", Toast.LENGTH_SHORT);
                        } else {
                            T.show(context, json.getString("err"), Toast.LENGTH_SHORT);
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
     * Holds the views of one item_bgoodlist card, looked up once when the card is inflated.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {
        TextView tv_name, tv_address, tv_phone;
        RelativeLayout rr_address1;
        LinearLayout ll_list;
        TextView tv_order_num;
        TextView tv_time, tv_send_goods, tv_totalmoney;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            rr_address1 = (RelativeLayout) itemView.findViewById(R.id.rr_address1);

            ll_list = (LinearLayout) itemView.findViewById(R.id.ll_list);
            tv_order_num = (TextView) itemView.findViewById(R.id.tv_order_num);

            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_send_goods = (TextView) itemView.findViewById(R.id.tv_send_goods);
            tv_totalmoney = (TextView) itemView.findViewById(R.id.tv_totalmoney);
        }
    }
}
