/*
 * Shop screen that lays out swipe_target as a 4-column grid. The adapter's view type decides each
 * item's width: types 0 to 2 fill a whole row, and all other types take one column.
 */
package com.evdevan.makerspace._2019.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace._2019.adapter.Shop2Adapter;

public class Shop2Activity extends Base2Activity {
    private Shop2Adapter shop2Adapter;
    private RecyclerView swipe_target;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2shop);

    }

    @Override
    protected void initView() {
        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        // Four spans per row is the unit that getSpanSize below returns against.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        swipe_target.setLayoutManager(layoutManager);
        // The span lookup asks this adapter for each position's view type, so it must exist before
        // the lookup is used.
        shop2Adapter = new Shop2Adapter(this);
        swipe_target.setAdapter(shop2Adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = shop2Adapter.getItemViewType(position);
                switch (type){
                    case 0:
                    case 1:
                    case 2:

                        // A span size of 4 equals the full span count, so header-like types 0, 1
                        // and 2 each take a whole row.
                        return 4;
                    default:
                        // Any other type takes 1 of 4 spans, so four such items share a row.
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
