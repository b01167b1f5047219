/*
 * Sets up the merchant's membership-card transaction history screen. onCreate inflates the layout,
 * then initView builds a four-column grid whose span sizes depend on the view type the history
 * adapter reports for each position.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.MerchantCashHistoryAdapter;
import com.evdevan.makerspace.base.BaseActivity;

/**
 * 商家会员卡交易流水
 */

public class MerchantCashListActivity extends BaseActivity{

    private RecyclerView rv_cash_history;
    private MerchantCashHistoryAdapter merchantCashHistoryAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantcash_list);
    }

    @Override
    protected void initView() {
        rv_cash_history=(RecyclerView)findViewById(R.id.rv_cash_history);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);//创建并设置Manager
        rv_cash_history.setLayoutManager(mLayoutManager);
        merchantCashHistoryAdapter=new MerchantCashHistoryAdapter(this);
        rv_cash_history.setAdapter(merchantCashHistoryAdapter);
        // View types 1 and 2 fill a whole row (4 of 4 spans), and every other type takes one span,
        // so plain items sit four to a row. For example, a type-1 item at position 0 followed by
        // six default items gives one full-width row, then a row of four and a row of two.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (merchantCashHistoryAdapter.getItemViewType(position)) {
                    case 1:
                        return 4;
                    case 2:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
