/*
 * Binds group-buy deals (GroupListVo.ListBean) into a RecyclerView screen list, using
 * item_group_screen_list rows. It gives YfListAdapter data, empty and loading holders. Each row
 * shows the first picture, title, group and member prices and the deal details text. Tapping a row
 * opens GroupDetailActivity for that deal.
 */
package com.evdevan.makerspace.adapter;

import android.app.Activity;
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
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.vo.GroupListVo;

import java.util.ArrayList;

public class GroupScreenListAdapter extends YfListAdapter<GroupListVo.ListBean> {
    private Context mContext;

    public GroupScreenListAdapter(Context mContext, ArrayList<GroupListVo.ListBean> data) {
        super(data);
        // Kept for starting the detail screen; it must be an Activity, because the click handler
        // casts it.
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_screen_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        // The no-data image inside the empty layout is made visible for this list.
        view.findViewById(R.id.iv_nodata).setVisibility(View.VISIBLE);
        return new YfSimpleViewHolder(view);
    }

    /**
     * 对应的loading
     */

    @Override
    public RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row's tag holds its bean, for code that reads the bean from the row view.
        holder.itemView.setTag(mData.get(position));
        final GroupListVo.ListBean listBean = mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_title.setText(mData.get(position).getGroupname());
        String[] split = mData.get(position).getImage().split(",");
        Glide.with(App.getAppContext())
                .load("http://" + split[0])
                .dontAnimate()
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .into(viewHolder.iv_picture);

        // Both prices go into a "￥%s" template, so the server's text appears unchanged after the
        // yen sign.
        viewHolder.tv_group_price.setText(String.format("￥%s", mData.get(position).getGroupprice()));
        viewHolder.tv_vip_price.setText(String.format("￥%s", mData.get(position).getVipprice()));

        // This text view shows the deal's details text, not a company name.
        viewHolder.tv_company.setText(listBean.getGroupdetails());

        // The whole row is the click target; the deal id is read at click time by the position
        // captured when the row was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GroupDetailActivity.class);
                // The id goes in the "orderid" extra, and the screen starts with request code 1 so
                // the calling Activity can act on the result.
                intent.putExtra("orderid", mData.get(position).getId());
                ((Activity) mContext).startActivityForResult(intent, 1);
            }
        });

    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_picture;
        private TextView tv_title;
        private TextView tv_group_price;
        private TextView tv_vip_price;
        private TextView tv_company;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_group_price = (TextView) itemView.findViewById(R.id.tv_group_price);
            tv_vip_price = (TextView) itemView.findViewById(R.id.tv_vip_price);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
        }
    }
}
