/*
 * Withdrawal history screen. It shows a back button and title and binds WithdrawalAdapter to
 * rv_history in a 4-column grid. Each item's span depends on its view type, so full-width rows and
 * quarter-width cells can mix in one list.
 */
package com.evdevan.makerspace._2019.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace._2019.adapter.WithdrawalAdapter;
import com.evdevan.makerspace.base.BaseActivity;

public class WithdrawalHistory2Activity extends BaseActivity {
    private RecyclerView rv_history;
    private WithdrawalAdapter withdrawalAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2withdrawal_history);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("提现记录");

        rv_history = (RecyclerView) findViewById(R.id.rv_history);
        // Four spans per row; getSpanSize below returns widths measured in these units.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        rv_history.setLayoutManager(layoutManager);
        withdrawalAdapter = new WithdrawalAdapter(this);
        // The adapter is set before the span lookup is installed; the lookup reads view types from
        // this same adapter.
        rv_history.setAdapter(withdrawalAdapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = withdrawalAdapter.getItemViewType(position);

                switch (type){
                    case 0:
                    case 1:
                        // View types 0 and 1 take all 4 spans, so each fills its own row.
                        return 4;
                    default:
                        // Every other view type takes 1 span, so four such items fit in one row.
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
