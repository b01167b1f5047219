/*
 * Shows the shopping cards passed in by the caller and returns the one the user taps. The cards
 * arrive as a parcelable list extra, are copied into datas and are shown through
 * SelectShopCardAdapter. A tap puts the chosen card into the result intent and finishes with
 * RESULT_OK.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.SelectShopCardAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.SelectShopCardBean;

import java.util.ArrayList;

public class SelectCardActivity extends BaseActivity {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    /**
     * 购物卡适配器
     */
    private SelectShopCardAdapter selectShopCardAdapter;

    /**
     * 购物卡数据
     */
    private ArrayList<SelectShopCardBean> datas = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_card);
    }

    @Override
    protected void initIntent() {
        // The caller must put the list under "cardLists". The cards are added to datas rather than
        // replacing it, so the adapter built in initView sees them.
        ArrayList<SelectShopCardBean> selectCardBeanLists = getIntent().getParcelableArrayListExtra("cardLists");
        datas.addAll(selectCardBeanLists);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("购物卡");
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipe_target = findViewById(R.id.swipe_target);
        // Vertical layout, not reversed.
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(SelectCardActivity.this, LinearLayoutManager.VERTICAL, false));
        selectShopCardAdapter = new SelectShopCardAdapter(SelectCardActivity.this, datas);
        swipe_target.setAdapter(selectShopCardAdapter);
        //设置数据源
        selectShopCardAdapter.setData(datas);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        selectShopCardAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj) {
                Intent data = new Intent();
                data.putExtra("selectShopCardBean", (SelectShopCardBean) obj);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
