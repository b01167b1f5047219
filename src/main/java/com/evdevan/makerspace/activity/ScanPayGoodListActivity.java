/*
 * Shows the goods of a scanned order in a four-column grid with a total row at the end. initIntent
 * takes the order bean and the raw scan text from the intent. initView builds the adapter from
 * them, marks each good as type 1, sums their prices and appends a type-2 row carrying the sum.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ScanPayGoodAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.BaseScanGoodBean;
import com.evdevan.makerspace.vo.ScanGoodBeanList;

import java.util.List;

public class ScanPayGoodListActivity extends BaseActivity {
    /**
     * Points at the live instance so other screens can reach it; onDestroy clears it only if no
     * newer instance has replaced it.
     */
    public static ScanPayGoodListActivity activity;

    private RecyclerView rv_goods;

    private List<ScanGoodBeanList> lists;
    private String result;
    private BaseScanGoodBean baseScanGoodBean;
    private ScanPayGoodAdapter scanPayGoodAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_good_list);
        activity = this;
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setMiddleTitle("扫码支付");
        setBackEnable();

        rv_goods = (RecyclerView) findViewById(R.id.rv_goods);

        scanPayGoodAdapter = new ScanPayGoodAdapter(this, lists,result);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        rv_goods.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) { // 类型1和2占满整行
                // Every row this screen builds is type 1 or 2, so each fills all four columns; the
                // single-column case applies only to other types the adapter may return.
                switch (scanPayGoodAdapter.getItemViewType(position)) {
                    case 1:
                    case 2:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        rv_goods.setAdapter(scanPayGoodAdapter);

        // Members (ifmember "1") are charged vipprice and everyone else price. For example, prices
        // "3.5" and "2" for a non-member give 5.5. Prices are parsed as floats, so a non-numeric
        // price throws here.
        float money = 0f;
        for (ScanGoodBeanList l : lists) {
            l.setType(1);
            if("1".equals(baseScanGoodBean.getIfmember())){
                money += Float.parseFloat(l.getVipprice());
            }else{
                money += Float.parseFloat(l.getPrice());
            }
        }
        ScanGoodBeanList scanGoodBean = new ScanGoodBeanList();
        scanGoodBean.setType(2);
        scanGoodBean.setMoney(money);
        // The total row is appended to the same list the adapter was built with, and setLists
        // hands that list over again.
        lists.add(scanGoodBean);
        scanPayGoodAdapter.setLists(lists);
    }

    @Override
    protected void initIntent() {
        // Reads the "result" and "lists" keys that ScanQrCodeActivity puts in its map; initView
        // relies on lists and baseScanGoodBean being set here.
        result = getIntent().getStringExtra("result");
        baseScanGoodBean = (BaseScanGoodBean) getIntent().getSerializableExtra("lists");
        lists = baseScanGoodBean.getList();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
