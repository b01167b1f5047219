/*
 * Drives a mixed home list in which each NewServiceHomeBean's type picks the kind of row. Type 0
 * rows host a horizontal nested list: the bean's top services are split into one or two lists and
 * handed to a fresh NewServiceAdapter, next to a link to the full group search. Type 1 rows show a
 * single group order as a card with prices, sold count and rating, and open its detail page on
 * tap. getItemViewType, onCreateViewHolder and onBindViewHolder must agree on these two type
 * values, because the holder created for a type is cast back in the matching branch.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.GroupListSearchActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.NewServiceHomeBean;

import java.util.ArrayList;

public class NewServiceHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so changes to it appear once the caller
     * notifies the adapter.
     */
    private final ArrayList<NewServiceHomeBean> lists;
    private final LayoutInflater layoutInflater;
    private final Context context;

    public NewServiceHomeAdapter(Context context, ArrayList<NewServiceHomeBean> lists) {
        this.lists = lists;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 maps to ViewHolder1 and type 1 to ViewHolder2; any other type yields null.
        // The first layout is inflated without a parent, so its root layout params are not
        // applied, unlike the second.
        return viewType == 0 ? new ViewHolder1(layoutInflater.inflate(R.layout.item_newservice_category1, null, false)) : (
                viewType == 1 ? new ViewHolder2(layoutInflater.inflate(R.layout.item_newservice_category2, parent, false)) : null
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The branch follows getItemViewType, which reads the bean's type, so each case casts to
        // the holder created for that same type.
        switch (getItemViewType(position)) {
            //第一行
            case 0:
                NewServiceHomeBean newServiceHomeBean1 = lists.get(position);
                final ViewHolder1 viewHolder1 = (ViewHolder1) holder ;

                        ArrayList<GroupOrderBean> topNewServices = newServiceHomeBean1.getTopNewServices();
                // temps fills the first slot and temps2 the second slot of the nested adapter.
                // Below 12 items temps2 stays empty, which makes NewServiceAdapter hide every
                // second slot.
                ArrayList<GroupOrderBean> temps = new ArrayList<>();
                //如果集合的个数小于12，全部放在第一行；否则前一半放第一行，其余放第二行
                ArrayList<GroupOrderBean> temps2 = new ArrayList<>();
                    // Splitting the list into two rows happens only from 12 items up. For example,
                    // 11 items give one row of 11, and 14 items give a top row of 7 and a bottom
                    // row of 7. NewServiceAdapter pairs its two lists by index, so the bottom row
                    // must hold at least as many items as the top row; with an odd count its last
                    // item is not reachable.
                    if (topNewServices.size()<12){
                        for (int i = 0 ; i<topNewServices.size();i++){
                           temps.add(topNewServices.get(i));
                        }
                    }else{
                        // The split uses integer halving: 13 items give size/2 = 6, so indices 0
                        // to 5 go to the first list and 6 to 12 to the second.
                        for (int i = 0 ; i<topNewServices.size() ;i++){
                            if (i<topNewServices.size()/2){
                                temps.add(topNewServices.get(i));
                            }else{
                                temps2.add(topNewServices.get(i));
                            }


                        }
                    }


                // A new adapter and layout manager are created on every bind of this row, so each
                // rebind rebuilds the nested list from the bean's current data.
                NewServiceAdapter newServiceAdapter = new NewServiceAdapter(context, temps,temps2);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder1.rv_newservice.setLayoutManager(linearLayoutManager);
                viewHolder1.rv_newservice.setAdapter(newServiceAdapter);

                viewHolder1.tv_more_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent asks GroupListSearchActivity for type "2". It is built before
                        // the network check but started only when checkNet passes.
                        Intent intent = new Intent(context, GroupListSearchActivity.class);
                        intent.putExtra("type","2");
                        if(checkNet()){

                            context.startActivity(intent);
                        }
                    }
                });

                break;
            //第二行 拼团
            case 1:
                final NewServiceHomeBean newServiceHomeBean2 = lists.get(position);
                ViewHolder2 viewHolder2 = (ViewHolder2) holder;
                final GroupOrderBean groupOrderBean = newServiceHomeBean2.getGroupOrderBean();

                // Strike-through marks the retail price as the crossed-out original next to the
                // group price. setFlags replaces the paint's other flags.
                viewHolder2.tv_goodno_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                Glide.with(App.getAppContext()).load("http://" + groupOrderBean.getImage().split(",")[0]).into(viewHolder2.iv_newretail_icon);
                // Uses the same two-decimal formatting as NewServiceAdapter, so "9.9" becomes
                // ￥9.90. An unparseable price throws here, outside the try block below.
                viewHolder2.tv_groupprice.setText("￥" + String.format("%.2f", Float.parseFloat(groupOrderBean.getGroupprice())));
                viewHolder2.tv_title.setText(groupOrderBean.getAbbreviation());
                viewHolder2.tv_goodno_price.setText("￥" + String.format("%.2f", Float.parseFloat(groupOrderBean.getRetailprice())));
                viewHolder2.tv_goodno_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                // personnum is inserted as-is through %s into the sold-count label, with no
                // numeric formatting.
                viewHolder2.tv_number.setText(String.format("已售%s份", groupOrderBean.getPersonnum()));
                // The assessment may be missing or non-numeric. In that case the error is logged
                // and the rating bar is cleared.
                try {
                    viewHolder2.rating_bar.setRating(Float.parseFloat(groupOrderBean.getAssessment()));
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder2.rating_bar.setRating(0);
                }
                // Tapping anywhere on the card opens GroupDetailActivity with the order id
                // captured at this bind. This path does not go through checkNet.
                viewHolder2.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, GroupDetailActivity.class);
                        intent.putExtra("orderid", groupOrderBean.getId());
                        context.startActivity(intent);
                    }
                });

                break;
            default:
                break;
        }

    }



    /**
     * Same gate as in NewServiceAdapter, but the toast uses this adapter's context instead of the
     * application context.
     */
    private boolean checkNet(){
        if(NetworkUtils.isConnected()){
            return true;
        }else{
            T.showShort(context,context.getString(R.string.net_not_use));
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never asks getItemViewType or
        // onBindViewHolder about it.
        return lists != null ? lists.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The value comes straight from the bean and must be 0 or 1 to match onCreateViewHolder.
        return lists.get(position).getType();
    }

    //第一行
    private class ViewHolder1 extends RecyclerView.ViewHolder {

        /**
         * Nested horizontal list whose adapter and layout manager are replaced on every bind of
         * the row.
         */
        private final YfListRecyclerView rv_newservice;
        private final TextView tv_more_goods;

        ViewHolder1(View itemView) {
            super(itemView);
            rv_newservice = (YfListRecyclerView) itemView.findViewById(R.id.rv_newservice);
            tv_more_goods = (TextView) itemView.findViewById(R.id.tv_more_goods);

        }
    }

    //第二行的商品
    private class ViewHolder2 extends RecyclerView.ViewHolder {

        /**
         * Looked up once in the constructor; in the layout, the rating bar's id is
         * tv_devliver_money.
         */
        private final RatingBar rating_bar;
        private final ImageView iv_newretail_icon;
        private final TextView tv_groupprice;
        private final TextView tv_title;
        private final TextView tv_goodno_price;
        private final TextView tv_number;

        ViewHolder2(View itemView) {
            super(itemView);
            rating_bar = (RatingBar) itemView.findViewById(R.id.tv_devliver_money);
            iv_newretail_icon = (ImageView) itemView.findViewById(R.id.iv_newretail_icon);
            tv_groupprice = (TextView) itemView.findViewById(R.id.tv_groupprice);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_goodno_price = (TextView) itemView.findViewById(R.id.tv_goodno_price);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);

        }
    }




}
