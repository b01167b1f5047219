package com.evdevan.makerspace.adapter;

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
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.vo.SearchBean;

import java.util.ArrayList;

/**
 * @describe 商品清单 适配器
 */
public class SearchGoodsResultAdapter extends YfListAdapter<SearchBean> {

    public SearchGoodsResultAdapter(ArrayList<SearchBean> data) {
        super(data);

    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_good_result, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Supplies the row the base adapter shows in place of data items; it needs no binding, so a
     * plain YfSimpleViewHolder is enough.
     */
    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchBean itemBean = mData.get(position);
        // Storing the bean as the row's tag lets code that only holds the row view recover the
        // item it shows.
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext())
                .load("http://" + itemBean.getGoodPic())
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .into(viewHolder.iv_img_itemGoodsList);
        viewHolder.tv_title_itemGoodsList.setText(itemBean.getGoodName());
        // The price is concatenated as returned, without rounding, e.g. 12.5 shows as "￥12.5".
        viewHolder.tv_price_itemGoodsList.setText("￥" + itemBean.getGoodPrice());
        viewHolder.tv_companyname.setText(itemBean.getAbbreviation());
        viewHolder.tv_ordertype.setText(itemBean.getMoldtype());
        // INVISIBLE hides the cart icon in these result rows but keeps its space, so the row
        // layout does not shift.
        viewHolder.iv_cart.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up the row's views once per inflated row so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img_itemGoodsList;
        private TextView tv_title_itemGoodsList;
        private TextView tv_price_itemGoodsList;
        private ImageView iv_cart;
        private final TextView tv_companyname;
        private final TextView tv_ordertype;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_itemGoodsList = itemView.findViewById(R.id.iv_img);
            iv_cart = itemView.findViewById(R.id.iv_cart);
            tv_title_itemGoodsList = itemView.findViewById(R.id.tv_title);
            tv_price_itemGoodsList = itemView.findViewById(R.id.tv_vip_price);
            tv_companyname = itemView.findViewById(R.id.tv_companyname);
            tv_ordertype = itemView.findViewById(R.id.tv_ordertype);
        }
    }
}
