/*
 * Binds shop entries to RecyclerView rows: name, main business, distance from a location given
 * through setLocation, a self-run badge, an owner-type label, express text and price, a rating,
 * and an image loaded with Glide. A tap reads the bean back from the row's tag and opens
 * ThirdShopMainActivity with the shop's id, info and category as extras. Parse failures in the
 * distance, express and rating parts are each caught on their own, so one bad field still leaves
 * the rest of the row bound.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.vo.MicroShopBean;

import java.util.ArrayList;

public class ShopListAdapter extends YfListAdapter<MicroShopBean> {
    private Context context;
    /**
     * Zero means no location has been given, and rows then hide the distance.
     */
    private double longitude;
    private double latitude;

    /**
     * The list is handed to YfListAdapter and read back through mData.
     */
    public ShopListAdapter(Context context, ArrayList<MicroShopBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_category8, parent, false);
        return new DataViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void setData(ArrayList<MicroShopBean> data) {
        super.setData(data);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // One listener object serves all rows; the bean is stored as the view's tag so the
        // listener knows which shop was tapped.
        final MicroShopBean microShopBean = mData.get(position);

        ((DataViewHoler) holder).rr_item_shop.setOnClickListener(dataClickLisener);
        ((DataViewHoler) holder).rr_item_shop.setTag(microShopBean);
        ((DataViewHoler) holder).tv_shop_name.setText(microShopBean.getAbbreviation());
        ((DataViewHoler) holder).tv_bussnessrange.setText(String.format("主营:%s", microShopBean.getMainbusiness()));
        try {
            // A distance is shown only when both user coordinates are nonzero and the shop has
            // both position strings; position2 is read as latitude and position1 as longitude.
            if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(microShopBean.getPosition2()) && !TextUtils.isEmpty(microShopBean.getPosition1())) {
                // DistanceUtil returns meters, shown as kilometers with two decimals, so 1534.2 m
                // becomes "1.53km".
                double distance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(microShopBean.getPosition2()), Double.parseDouble(microShopBean.getPosition1())), new LatLng(latitude, longitude));
                ((DataViewHoler) holder).tv_diatance.setText(String.format("%skm", String.format("%.2f", distance / 1000)));
                ((DataViewHoler) holder).tv_diatance.setVisibility(View.VISIBLE);
            }else {
                ((DataViewHoler) holder).tv_diatance.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((DataViewHoler) holder).tv_diatance.setText("");
            // The else branch hides the label; the success path makes it visible again, the catch
            // does not.
            e.printStackTrace();
        }
        // Selfsupport "1" shows the badge and "2" hides it; any other value leaves whatever
        // visibility the recycled view already had.
        if ("2".equals(microShopBean.getSelfsupport())) {
            ((DataViewHoler) holder).tv_selfshop.setVisibility(View.GONE);
        } else if ("1".equals(microShopBean.getSelfsupport())) {
            ((DataViewHoler) holder).tv_selfshop.setVisibility(View.VISIBLE);
        }
        // Types "2" and "3" each show their own label text; any other type hides the label.
        if ("2".equals(microShopBean.getType())) {
            ((DataViewHoler) holder).tv_company.setText("个人");
            ((DataViewHoler) holder).tv_company.setVisibility(View.VISIBLE);
        } else if ("3".equals(microShopBean.getType())) {
            ((DataViewHoler) holder).tv_company.setText("企业");
            ((DataViewHoler) holder).tv_company.setVisibility(View.VISIBLE);
        } else {
            ((DataViewHoler) holder).tv_company.setVisibility(View.GONE);
        }
        // Applies the same badge rule again, with the same outcome.
        if ("2".equals(microShopBean.getSelfsupport())) {
            ((DataViewHoler) holder).tv_selfshop.setVisibility(View.GONE);
        } else if ("1".equals(microShopBean.getSelfsupport())) {
            ((DataViewHoler) holder).tv_selfshop.setVisibility(View.VISIBLE);
        }
        try {
            // Express holds "name|price"; without a '|', index 1 throws, only the first text is set
            // and the price is cleared.
            if (TextUtils.isEmpty(microShopBean.getExpress())) {
                ((DataViewHoler) holder).tv_express.setVisibility(View.GONE);
                ((DataViewHoler) holder).tv_express_money.setVisibility(View.GONE);
            } else {
                ((DataViewHoler) holder).tv_express.setVisibility(View.VISIBLE);
                ((DataViewHoler) holder).tv_express_money.setVisibility(View.VISIBLE);
                ((DataViewHoler) holder).tv_express.setText(microShopBean.getExpress().split("[|]")[0]);
                ((DataViewHoler) holder).tv_express_money.setText(microShopBean.getExpress().split("[|]")[1]);
            }
        } catch (Exception e) {
            ((DataViewHoler) holder).tv_express_money.setText("");
            e.printStackTrace();
        }
        // A missing or non-numeric score clears the rating.
        try {
            ((DataViewHoler) holder).sb_bar.setRating(Float.parseFloat(microShopBean.getScore()));
        } catch (Exception e) {
            ((DataViewHoler) holder).sb_bar.setRating(0);
            e.printStackTrace();
        }

        // The default background shows while the image loads and when the load fails.
        Glide.with(context)
                .load("http://" + microShopBean.getDpsy())
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .into(((DataViewHoler) holder).iv_shop_icon);
    }

    /**
     * Shared by all rows; it relies on onBindDataViewHolder having set the row's tag to its
     * MicroShopBean before any click.
     */
    private View.OnClickListener dataClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ThirdShopMainActivity.class);
            MicroShopBean microShopBean = (MicroShopBean) v.getTag();
            intent.putExtra("microshopid", microShopBean.getId());
            intent.putExtra("wstoreinfo", microShopBean.getWstoreinfo());
            intent.putExtra("wstorecategory", microShopBean.getWstorecategory());
            context.startActivity(intent);
        }
    };

    /**
     * Looks up each child view once when a row is created, so binding only sets values.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {
        TextView tv_shop_name;
        TextView tv_introduse;
        TextView tv_bussnessrange;
        RatingBar sb_bar;
        ImageView iv_shop_icon;
        TextView tv_diatance;
        RelativeLayout rr_item_shop;
        private final TextView tv_express;
        private final TextView tv_express_money;
        private final TextView tv_company;
        private final TextView tv_selfshop;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_express_money = (TextView) itemView.findViewById(R.id.tv_express_money);
            tv_express = (TextView) itemView.findViewById(R.id.tv_express);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
            tv_selfshop = (TextView) itemView.findViewById(R.id.tv_selfshop);
            tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            sb_bar = (RatingBar) itemView.findViewById(R.id.sb_bar);
            tv_diatance = (TextView) itemView.findViewById(R.id.tv_diatance);
            tv_bussnessrange = (TextView) itemView.findViewById(R.id.tv_bussnessrange);
            tv_introduse = (TextView) itemView.findViewById(R.id.tv_introduse);
            iv_shop_icon = (ImageView) itemView.findViewById(R.id.iv_shop_icon);
            rr_item_shop = (RelativeLayout) itemView.findViewById(R.id.rr_item_shop);
        }
    }


    /**
     * Takes longitude before latitude. This does not notify the adapter, so rows already on screen
     * keep their old distance until they are bound again.
     */
    public void setLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

}
