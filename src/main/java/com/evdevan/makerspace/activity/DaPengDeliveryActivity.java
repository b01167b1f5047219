/*
 * Lets the user choose between express delivery and self-pickup and pick a day and time slot, then
 * returns the choice to the caller. The starting mode and date arrive as the "isExpress" and
 * "deliveryDate" extras. The slot lists are fetched through getDaPengDateTime, whose callback
 * stores them in mJson and mDataJson. Tapping a date row opens a two-column picker built from
 * those lists and writes the pick into that row's text view, and the OK button returns the text
 * that matches the current mode with RESULT_OK.
 */
package com.evdevan.makerspace.activity;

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

public class DaPengDeliveryActivity extends BaseActivity {

    private RelativeLayout rr_selfdate, rr_selfaddress, rr_express;
    private RadioGroup rg_express;
    private RadioButton rb_express, rb_self;
    private TextView tv_place, tv_changedate, tv_express_datetime, tv_ok;
    /**
     * Current delivery mode. It is set from the intent, kept in step with the radio group
     * afterwards, and decides which text view the OK button returns.
     */
    private boolean isExpress = false;
    /**
     * Slot entries offered for the first day (today); the "dmnr" string of each element is shown.
     */
    private JSONArray mJson;
    /**
     * Slot entries offered for every later day in the picker; the "dmnr" string of each element is
     * shown.
     */
    private JSONArray mDataJson;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpdelivery);
    }

    @Override
    protected void initView() {

        rr_selfdate = findViewById(R.id.rr_selfdate);
        rr_selfaddress = findViewById(R.id.rr_selfaddress);
        rr_express = findViewById(R.id.rr_express);
        tv_ok = findViewById(R.id.tv_ok);
        tv_express_datetime = findViewById(R.id.tv_express_datetime);
        tv_changedate = findViewById(R.id.tv_changedate);
        tv_place = findViewById(R.id.tv_place);
        // The pickup place is read from a static field on DapengMarketActivity.
        tv_place.setText(DapengMarketActivity.place);

        setBackEnable();
        setMiddleTitle("选择配送方式");

        rg_express = findViewById(R.id.rg_express);
        isExpress = getIntent().getBooleanExtra("isExpress", false);
        String deliveryDate = getIntent().getStringExtra("deliveryDate");
        rb_express = findViewById(R.id.rb_express);
        rb_self = findViewById(R.id.rb_self);

        // Visibility is set directly here, so the rows match the starting mode whether or not the
        // radio listener sees the initial check.
        if (isExpress) {
            rb_express.setChecked(true);
            rr_express.setVisibility(View.VISIBLE);
            rr_selfaddress.setVisibility(View.GONE);
            rr_selfdate.setVisibility(View.GONE);
        } else {
            rr_selfaddress.setVisibility(View.VISIBLE);
            rr_selfdate.setVisibility(View.VISIBLE);
            rr_express.setVisibility(View.GONE);
            rb_self.setChecked(true);
        }

        // The callback may arrive later; until both arrays are stored, alertDateDialog returns
        // without showing anything.
        getDaPengDateTime(tv_changedate, tv_express_datetime, deliveryDate, new OnChangeDateTimeLisener() {
            @Override
            public void onChangeClick(JSONArray json,JSONArray dataJson) {
                mJson = json;
                mDataJson = dataJson;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

        // Express shows only the express-time row; self-pickup shows the pickup-date row and the
        // address row.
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
                    default:
                        break;
                }

            }
        });


        // These clicks reach onClick below through the activity itself.
        rr_selfdate.setOnClickListener(this);
        rr_express.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rr_selfdate://选择自提时间
                alertDateDialog(tv_changedate);
                break;

            case R.id.rr_express://选择物流时间
                alertDateDialog(tv_express_datetime);
                break;

            // Reads only the date text that matches the current mode and ignores the other row,
            // even if it is filled.
            case R.id.tv_ok:
                String otherdeliveryDate;
                if (isExpress) {
                    otherdeliveryDate = tv_express_datetime.getText().toString();
                } else {
                    otherdeliveryDate = tv_changedate.getText().toString();
                }

                // An empty time blocks the return. Otherwise the date text and the mode go back
                // with RESULT_OK and the screen closes.
                if (TextUtils.isEmpty(otherdeliveryDate)) {
                    showToast("时间不能为空！");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("deliveryDate", otherdeliveryDate);
                    intent.putExtra("isExpress", isExpress);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }


    /**
     * Opens the slot picker for the given text view. Any exception, such as an element without
     * "dmnr", is printed and no picker appears.
     */
    private void alertDateDialog(final TextView tv_datetime) {
        try {
            if (mJson == null||mDataJson==null) {
                return;
            }

            // Builds seven day labels starting today. Calendar.add rolls over month ends and MONTH
            // is zero-based, hence the +1, so starting on March 31 the labels run 3月31号, 4月1号 and
            // on. The padding spaces in each label end up in the returned text.
            final ArrayList<String> firstData = new ArrayList<>();
            Calendar instance = Calendar.getInstance();
            firstData.add(String.format("  %d月%d号[%s]  ", instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), getWeekByCal(instance)));
            instance.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), getWeekByCal(instance)));
            instance.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), getWeekByCal(instance)));
            instance.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), getWeekByCal(instance)));
            instance.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), getWeekByCal(instance)));
            instance.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), getWeekByCal(instance)));
            instance.add(Calendar.DATE, 1);
            firstData.add(String.format("  %d月%d号[%s]  ", instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE), getWeekByCal(instance)));

            // secondData1 (from mJson) is shown only for the first day, and secondData2 (from
            // mDataJson) for every other day.
            final List<String> secondData1 = new ArrayList<>();
            final List<String> secondData2 = new ArrayList<>();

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
                    // For example, choosing the third day lists secondData2, while choosing the
                    // first day lists secondData1.
                    if (firstIndex == 0) {
                        return secondData1;
                    } else {
                        return secondData2;
                    }
                }

                @Nullable
                @Override
                public List<String> provideThirdData(int firstIndex, int secondIndex) {
                    // isOnlyTwo returns true, so no third column is built.
                    return null;
                }
            };

            LinkagePicker picker = new LinkagePicker(this, provider);
            picker.setCycleDisable(true);
            picker.setUseWeight(true);
            picker.setSelectedIndex(0, 0);
            picker.setDividerVisible(true);
            picker.setSubmitTextColor(0xffa52e28);
            picker.setCancelTextColor(0xffa52e28);
            picker.setTopLineColor(0xffa52e28);
            picker.setTextColor(0xffa52e28, 0xff999999);
            picker.setCycleDisable(true);
            picker.setSelectedIndex(0, 0);
            picker.setTextSize(16);
            WheelView.DividerConfig config = new WheelView.DividerConfig();
            config.setColor(0xffa52e28);
            picker.setDividerConfig(config);
            picker.setContentPadding(15, 10);
            picker.setContentPadding(10, 0);
            picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
                @Override
                public void onPicked(String first, String second, String third) {
                    // Writes the day label and the slot separated by two spaces; third is not used
                    // in a two-column picker.
                    tv_datetime.setText(String.format("%s  %s", first, second));
                }
            });
            picker.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
