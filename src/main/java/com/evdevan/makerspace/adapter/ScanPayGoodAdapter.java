/*
 * Lists scanned goods: type-1 rows show a name, price and VIP price, and a type-2 row shows the
 * total with a pay button. On pay, the shopid and rfid parameters are parsed from the query string
 * of the result string passed to the constructor, then sent with the user's uid through
 * HttpMethods.iFureeGoPay. If the reply has "sta" equal to "1", WXPayEntryActivity opens with the
 * prefixed order id, the shop id and the money of the last row in the list. That amount is only
 * the total when the type-2 row comes last.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.vo.ScanGoodBeanList;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScanPayGoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final PreferenceConfig preferenceConfig;
    private List<ScanGoodBeanList> lists;
    private final Context context;
    /**
     * Scanned string whose query part supplies shopid and rfid for the payment request.
     */
    private String result;

    public ScanPayGoodAdapter(Context context, List<ScanGoodBeanList> lists,String result) {
        this.context = context;
        preferenceConfig=new PreferenceConfig(context);
        this.lists=lists;
        this.result=result;
    }

    public void setLists(List<ScanGoodBeanList> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType==1?new ViewHolder1(View.inflate(context,R.layout.item_scan_pay_good1,null)):
                viewType==2?new ViewHolder2(View.inflate(context,R.layout.item_scan_pay_good2,null)):null;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ScanGoodBeanList scanPayGood=lists.get(position);

        if (scanPayGood.getType()==2){
            ViewHolder2 viewHolder2= (ViewHolder2) holder;
            // The total is formatted to two decimals after the currency sign taken from the money_
            // string.
            viewHolder2.tv_all_money.setText("合计价格："+context.getString(R.string.money_)+String.format("%.2f",scanPayGood.getMoney()));
            viewHolder2.tv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parameters are parsed at click time, and a missing key yields null for
                    // that argument of the request.
                    Map<String, String> params = urlRequest(result);
                    iFureeGoPay( params.get("shopid"), params.get("rfid"));

                }
            });
        } else if (scanPayGood.getType()==1){
            ViewHolder1 viewHolder1= (ViewHolder1) holder;
            viewHolder1.tv_name.setText(scanPayGood.getSpmc());
            // getPrice() and getVipprice() must be numeric strings, because Float.parseFloat
            // throws on anything else or on null.
            viewHolder1.tv_price.setText(context.getString(R.string.money_)+String.format("%.2f",Float.parseFloat(scanPayGood.getPrice())));
            viewHolder1.tv_vip_price.setText(context.getString(R.string.money_)+String.format("%.2f",Float.parseFloat(scanPayGood.getVipprice())));

        }

    }


    private Map<String, String> urlRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<>();

        String strUrlParam = truncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        String[] arrSplit;

        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual;
            arrSplitEqual = strSplit.split("[=]");

            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (!arrSplitEqual[0].equals(""))
                    mapRequest.put(arrSplitEqual[0], "");
            }
        }
        return mapRequest;
    }

   /**
    * Trims and lowercases the whole string, so keys and values come back lowercased, and returns
    * the text between the first '?' and any next '?'. It returns null when there is no '?', when
    * nothing follows it, or when the string is at most one character long.
    */
   private static String truncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        strURL = strURL.trim().toLowerCase();

        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;
    }



    /**
     * Errors reach an empty onError, so a failed request shows nothing from this adapter.
     */
    private void iFureeGoPay(final String shopid, String rfid) {
        HttpMethods.getInstance().iFureeGoPay(new ProgressSubscriber<String>(new SubscriberOnNextErrorListener<String>() {
            @Override
            public void onError(Object o) {

            }

                                @Override
                                public void onNext(String o) {
                                    try {
                                        JSONObject json=new JSONObject(o.toString());
                                        if ("1".equals(json.getString("sta"))){
                                            // The amount is taken from the last row, which is
                                            // expected to be the type-2 total row.
                                            Float money =lists.get(lists.size()-1).getMoney();
                                            Intent intent=new Intent(context, WXPayEntryActivity.class);
                                            // The server's order id is prefixed with
                                            // CommonString.IFUREEGO() before it goes to the
                                            // payment screen.
                                            intent.putExtra("orderid", CommonString.IFUREEGO()+json.getString("orderid"));
                                            intent.putExtra("type", "ifureego");
                                            intent.putExtra("data", money);
                                            intent.putExtra("mac",shopid);
                                            context.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }, context, true),
                preferenceConfig.getUid(), shopid, rfid);
    }

    @Override
    public int getItemCount() {
        return lists==null?0:lists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is the view type, and only 1 and 2 have holders.
        return lists.get(position).getType();
    }

    private class ViewHolder2 extends RecyclerView.ViewHolder {
        private final TextView tv_all_money;
        private final View tv_pay;

        public ViewHolder2(View itemView) {
            super(itemView);
            tv_all_money = (TextView) itemView.findViewById(R.id.tv_all_money);
            tv_pay =  itemView.findViewById(R.id.tv_pay);
        }
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {
        private final TextView tv_vip_price;
        private final TextView tv_name;
        private final TextView tv_price;

        public ViewHolder1(View itemView) {
            super(itemView);
            tv_vip_price = (TextView) itemView.findViewById(R.id.tv_vip_price);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
