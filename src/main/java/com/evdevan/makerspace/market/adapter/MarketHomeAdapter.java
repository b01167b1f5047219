/*
 * Builds the market home screen as one vertical list: a header holding a five-column
 * classification grid, and data rows that each show a category name over a two-column grid of its
 * goods. Binding a row or the header creates a fresh nested adapter from the bound item's list and
 * attaches a click listener to it. Clicking a goods cell opens GoodsDetailAct with the item id,
 * and clicking a classification opens MarketGoodsListAct with its dmnr text; both are started from
 * the application context.
 */
package com.evdevan.makerspace.market.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.MarketGoodsListAct;
import com.evdevan.makerspace.market.vo.MarketClassifyListBean;
import com.evdevan.makerspace.market.vo.MarketHeaderVo;
import com.evdevan.makerspace.market.vo.MarketHomeItemBean;
import com.evdevan.makerspace.market.vo.MarketHomeListVo;

import java.util.ArrayList;

public class MarketHomeAdapter extends YfListAdapter<MarketHomeListVo> {
    public MarketHomeAdapter(ArrayList<MarketHomeListVo> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the root's layout parameters from the
        // XML are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_item_home,parent,false);
        return new DataViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_market_home,parent,false);
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_empty, parent, false));
    }

    /**
     * A new MarketHomeGoodsAdapter is built on every bind, so a recycled row drops its previous
     * nested adapter and listener in favour of ones for the current item.
     */
    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataViewHolder viewHolder = (DataViewHolder) holder;
        MarketHomeListVo listVo = mData.get(position);
        viewHolder.mTv_typeName_itemMarketHomea.setText(listVo.getDmnr());

        final ArrayList<MarketHomeItemBean> list = listVo.getList();
        MarketHomeGoodsAdapter goodsAdapter = new MarketHomeGoodsAdapter(list);
        viewHolder.mYrv_itemMarketHome.setAdapter(goodsAdapter);

        goodsAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                MarketHomeItemBean itemBean = (MarketHomeItemBean) o;
                Intent intent = new Intent(App.getAppContext(), GoodsDetailAct.class);
                // The item id travels under the key "orderid", which the receiving activity must
                // read by the same name.
                intent.putExtra("orderid",itemBean.getId());
                // Required because the activity is started from the application context rather
                // than from an Activity; without this flag Android throws when starting it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getAppContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindHeaderViewHolder(holder, position);
        // The header at this position must be a MarketHeaderVo; any other header type in mHeaders
        // fails this cast with a ClassCastException.
        MarketHeaderVo headerVo = (MarketHeaderVo) mHeaders.get(position);
        final ArrayList<MarketClassifyListBean> data = headerVo.getData();
        MarketClassifySecondAdapter secondAdapter = new MarketClassifySecondAdapter(data);
        ((HeaderViewHolder) holder).mYrv_classify.setAdapter(secondAdapter);
        secondAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                MarketClassifyListBean listBean = (MarketClassifyListBean) o;
                Intent intent = new Intent(App.getAppContext(), MarketGoodsListAct.class);
                // Only the classification's dmnr text is passed, under the key "data", not its id.
                intent.putExtra("data",listBean.getDmnr());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getAppContext().startActivity(intent);
            }
        });
    }

    /**
     * The layout manager and fixed size are set once per inflated row; only the nested adapter is
     * swapped on each bind.
     */
    class DataViewHolder extends RecyclerView.ViewHolder{
        private TextView mTv_typeName_itemMarketHomea;
        private YfListRecyclerView mYrv_itemMarketHome;
        public DataViewHolder(View itemView) {
            super(itemView);
            mTv_typeName_itemMarketHomea = (TextView) itemView.findViewById(R.id.tv_typeName_itemMarketHomea);
            mYrv_itemMarketHome = (YfListRecyclerView) itemView.findViewById(R.id.yrv_itemMarketHome);
            // Declares that adapter changes won't alter the nested grid's own size, so
            // RecyclerView can skip remeasuring it when items change.
            mYrv_itemMarketHome.setHasFixedSize(true);
            mYrv_itemMarketHome.setLayoutManager(new GridLayoutManager(App.getAppContext(),2));
        }
    }

    /**
     * Uses five columns for the classification icons, versus two for goods in DataViewHolder.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{
        private YfListRecyclerView mYrv_classify;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            mYrv_classify = (YfListRecyclerView) itemView.findViewById(R.id.yrv_marketHeader);
            mYrv_classify.setHasFixedSize(true);
            mYrv_classify.setLayoutManager(new GridLayoutManager(App.getAppContext(),5));
        }
    }

}
