/*
 * Lets the user choose express delivery or self-pickup and a date with a time slot, then returns
 * the choice to the caller. The incoming "isExpress" and "deliveryDate" extras set the initial
 * radio button and visible rows. getDaPengDateTime delivers two JSON arrays of slot entries that
 * alertDateDialog needs before it can open. Pressing OK returns the chosen text and mode with
 * RESULT_OK, and finishes only when a date has been picked for the selected mode.
 */
package com.evdevan.makerspace.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.LinkagePicker;
import cn.qqtheme.framework.widget.WheelView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * 选择配达方式
 */

public class DaPengDeliveryActivity extends BaseActivity {
    private RadioGroup rg_express;
    private RadioButton rb_express;

    /**
     * Tracks the selected mode. It is set from the intent in initView and kept in step with the
     * radio group, and it decides which text view OK reads.
     */
    private boolean isExpress = false;
    private TextView tv_ok;
    private RelativeLayout rr_selfdate;
    private RelativeLayout rr_selfaddress;
    private RelativeLayout rr_express;
    private TextView tv_express_datetime;
    private RadioButton rb_self;
    private TextView tv_changedate;
    /**
     * Slot entries shown for the first day in the picker (today); null until the getDaPengDateTime
     * callback fires.
     */
    private JSONArray mJson;
    /**
     * Slot entries shown for every later day in the picker; null until the callback fires.
     */
    private JSONArray mDataJson;
    private TextView tv_place;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_delivery);

    }

    @Override
    protected void initView() {
        rr_selfdate = (RelativeLayout) findViewById(R.id.rr_selfdate);
        rr_selfaddress = (RelativeLayout) findViewById(R.id.rr_selfaddress);
        rr_express = (RelativeLayout) findViewById(R.id.rr_express);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_express_datetime = (TextView) findViewById(R.id.tv_express_datetime);
        tv_changedate = (TextView) findViewById(R.id.tv_changedate);
        tv_place = (TextView) findViewById(R.id.tv_place);
        // The pickup place is read from a static field on SchoolMainActivity.
        tv_place.setText(SchoolMainActivity.place);
        setBackEnable();
        setMiddleTitle("选择配送方式");
        rg_express = (RadioGroup) findViewById(R.id.rg_express);
        // With no extra the mode defaults to self-pickup, so the date and address rows are visible
        // and the express row is hidden.
        isExpress = getIntent().getBooleanExtra("isExpress",false);
        String deliveryDate = getIntent().getStringExtra("deliveryDate");
        rb_express = (RadioButton) findViewById(R.id.rb_express);
        rb_self = (RadioButton) findViewById(R.id.rb_self);
        // The rows are shown or hidden here directly rather than through the radio listener, so
        // the layout is right even before initLisener registers it.
        if (isExpress){
            rb_express.setChecked(true);
            rr_express.setVisibility(View.VISIBLE);
            rr_selfaddress.setVisibility(View.GONE);
            rr_selfdate.setVisibility(View.GONE);
        }else{
            rr_selfaddress.setVisibility(View.VISIBLE);
            rr_selfdate.setVisibility(View.VISIBLE);
            rr_express.setVisibility(View.GONE);
            rb_self.setChecked(true);

        }
        // getDaPengDateTime receives both date views and the incoming date; its callback stores
        // the two slot arrays that alertDateDialog depends on.
        getDaPengDateTime(tv_changedate,tv_express_datetime,deliveryDate,new OnChangeDateTimeLisener() {
            @Override
            public void onChangeClick(JSONArray json, JSONArray dataJson) {
               mJson = json;  mDataJson = dataJson;
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Each mode has its own date row. Switching updates isExpress and the row visibility
        // together, so the OK handler reads the row the user can see.
        rg_express.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_express:
                        isExpress = true;
                        rr_selfdate.setVisibility(View.GONE);
                        rr_selfaddress.setVisibility(View.GONE);
                        rr_express.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_self:
                        isExpress = false;
                        rr_selfdate.setVisibility(View.VISIBLE);
                        rr_selfaddress.setVisibility(View.VISIBLE);
                        rr_express.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // The activity itself handles these clicks in onClick below.
        rr_selfdate.setOnClickListener(this);
        rr_express.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_express:
                alertDateDialog(tv_express_datetime);
                break;
            case R.id.rr_selfdate:
                alertDateDialog(tv_changedate);
                break;
            // The date comes from the express row or the self-pickup row, matching isExpress, and
            // OK is refused with a toast while that text is empty.
            case R.id.tv_ok:
                String deliveryDate = "";
                if (isExpress){
                    deliveryDate = tv_express_datetime.getText().toString();
                }else{
                    deliveryDate = tv_changedate.getText().toString();
                }
                if (TextUtils.isEmpty(deliveryDate)) {
                    showToast("时间不能为空！");
                } else {
                    // The caller reads the same two extra keys this screen was started with, so
                    // the choice can be passed back in on the next visit.
                    Intent intent = new Intent();
                    intent.putExtra("deliveryDate", deliveryDate);
                    intent.putExtra("isExpress", isExpress);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void alertDateDialog(final TextView tv_datetime) {

        try {
            // Until both slot arrays have arrived the tap is ignored, because the second picker
            // column would have nothing to show.
            if (mJson == null || mDataJson == null) {
                return;
            }
            final List<String> firstData = new ArrayList<>();
            final List<String> secondData1 = new ArrayList<>();
            final List<String> secondData2 = new ArrayList<>();
            // Seven day labels are built, starting today and moving forward one day at a time with
            // calendar.add, which rolls over months and years.
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. For example, on the 31st of month index
            // 2 the first label shows 3月31号, and after add(DATE, 1) the next label shows 4月1号.
            firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));

            // Each slot's display text is the "dmnr" field of its JSON object; a missing field
            // throws and is caught by the outer catch, so no picker is shown.
            for (int i = 0; i < mDataJson.length(); i++) {
                secondData2.add(mDataJson.getJSONObject(i).getString("dmnr"));
            }
            for (int i = 0; i < mJson.length(); i++) {
                secondData1.add(mJson.getJSONObject(i).getString("dmnr"));
            }

            LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {
                @Override
                public boolean isOnlyTwo() {
                    return true;
                }

                @NonNull
                @Override
                public List<String> provideFirstData() {
                    return firstData;
                }

                @NonNull
                @Override
                public List<String> provideSecondData(int firstIndex) {
                    // Only the first day (index 0) uses mJson's slots; every other day shares
                    // mDataJson's list.
                    return firstIndex == 0 ? secondData1 : secondData2;
                }

                @Nullable
                @Override
                public List<String> provideThirdData(int firstIndex, int secondIndex) {
                    return null;
                }
            };
            // A two-column picker, since isOnlyTwo returns true; provideThirdData is never used
            // and returns null.
            LinkagePicker picker = new LinkagePicker<>(this, provider);
            picker.setCycleDisable(true);
            picker.setUseWeight(true);
            picker.setSelectedIndex(0, 0);
            picker.setDividerVisible(true);
            picker.setSubmitTextColor(0xffA52E28);
            picker.setCancelTextColor(0xffA52E28);
            picker.setTopLineColor(0xffA52E28);
            picker.setTextColor(0xffA52E28,0xff999999);
            picker.setCycleDisable(true);
            picker.setSelectedIndex(0,0);
            picker.setTextSize(16);

            WheelView.DividerConfig config = new WheelView.DividerConfig();
            config.setColor(0xffA52E28);

            picker.setDividerConfig(config);
            picker.setContentPadding(15,10);
            picker.setContentPadding(10, 0);
            picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
                @Override
                public void onPicked(String first, String second, String third) {
                    // The chosen day label and slot are joined with two spaces and written into
                    // whichever row opened the picker, and OK later reads that text.
                    tv_datetime.setText(String.format("%s  %s", first, second));
                }
            });
            picker.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
