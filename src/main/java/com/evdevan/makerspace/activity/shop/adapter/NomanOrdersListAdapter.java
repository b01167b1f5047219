/*
 * Renders a list of orders as RecyclerView rows on top of YfListAdapter, which keeps the rows in
 * mData and asks for either data holders or an empty-state holder. Each data row shows the order's
 * type, status, time, item count and total, plus a strip of thumbnails loaded with Glide from the
 * comma-separated images field. Tapping a row opens NomanGoodDetailActivity with the order id and
 * member flag as extras. The Context given at construction is used both to inflate every row and
 * to start that activity.
 */
package com.evdevan.makerspace.activity.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.NomanGoodDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;

import java.util.ArrayList;

public class NomanOrdersListAdapter extends YfListAdapter<HomeOrderInfoBean> {
    private final Context context;

    public NomanOrdersListAdapter(Context context, ArrayList<HomeOrderInfoBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        return new DataViewHoler(View.inflate(context, R.layout.item_noman_orders_list, null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new EmptyViewHolder(View.inflate(context, R.layout.empty_view, null));
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.iv_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataViewHoler viewHolder  = (DataViewHoler) holder;
        HomeOrderInfoBean homeOrderInfoBean = mData.get(position);
        viewHolder.tv_companyname.setText(homeOrderInfoBean.getMoldtype());
        viewHolder.tv_state.setText(homeOrderInfoBean.getCondition());
        // Time, count and money are wrapped in fixed label text by String.format, and a null value
        // prints as "null".
        viewHolder.tv_time.setText(String.format("下单时间：%s", homeOrderInfoBean.getTime()));
        viewHolder.tv_count.setText(String.format("共%s件", homeOrderInfoBean.getCount()));
        viewHolder.tv_allprice.setText(String.format("￥%s", homeOrderInfoBean.getMoney()));
        // Holders are recycled, so the thumbnails of the previous order bound here are cleared
        // before new ones are added.
        viewHolder.ll_order_images.removeAllViews();
        String images = homeOrderInfoBean.getImages();
        // The -1 limit keeps empty entries: "a,b," gives three thumbnails, an empty string gives
        // one, and a null images field throws here.
        for (String image : images.split(",",-1)) {
            LinearLayout view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
            ImageView iv_image = view.findViewById(R.id.iv_image);
            Glide.with(App.getAppContext()).load("http://" + image).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_image);
            viewHolder.ll_order_images.addView(view);
        }
        // Each bind sets a new listener in place of the old one, capturing this position's bean so
        // a recycled row opens the order it now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NomanGoodDetailActivity.class);
                intent.putExtra("orderid",homeOrderInfoBean.getOrderid());
                intent.putExtra("ifmember",homeOrderInfoBean.getIfmember());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holder for the base adapter's empty-state row.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private final View iv_nodata;

        EmptyViewHolder(View itemView) {
            super(itemView);
            iv_nodata = itemView.findViewById(R.id.iv_nodata);
        }
    }

  /**
   * Caches the row's views once at creation so each bind only sets their contents.
   */
  class DataViewHoler extends RecyclerView.ViewHolder {
        private final TextView tv_companyname;
        private final TextView tv_state;
        private final TextView tv_time;
        private final TextView tv_count;
        private final TextView tv_allprice;
        private final LinearLayout ll_order_images;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_companyname = itemView.findViewById(R.id.tv_companyname);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_allprice = itemView.findViewById(R.id.tv_allprice);
            tv_count = itemView.findViewById(R.id.tv_count);
            ll_order_images = itemView.findViewById(R.id.ll_order_images);
        }
    }
}
