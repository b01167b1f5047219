/*
 * Lets the user choose between express delivery and self pickup, plus a day and time slot, and
 * returns the choice to the calling screen as an activity result. The caller passes the slot list
 * ("timedata"), a preset "deliveryDate" text and an "isExpress" flag. initView shows the rows for
 * the starting mode and puts the preset text into that mode's field. Tapping a date row builds a
 * two-column LinkagePicker: the next seven days in one column and the slot strings in the other.
 * The pick is written back into that row's TextView. On confirm, the TextView of the current mode
 * is read, so isExpress, which the radio group keeps up to date, decides what is returned.
 */
package com.evdevan.makerspace.market.activity;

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
import com.evdevan.makerspace.vo.CommonBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DeliveryActivity extends BaseActivity {
    private RadioGroup rg_express;
    private RelativeLayout rr_selfdate;
    private RelativeLayout rr_selfaddress;
    private RelativeLayout rr_express;
    private TextView tv_ok;
    private TextView tv_express_datetime;
    private TextView tv_changedate;
    private TextView tv_place;

    /**
     * Null when the caller sends no "timedata" extra; both picker methods then return without
     * showing a dialog.
     */
    private ArrayList<CommonBean> timedatas; //可预约的日期时间
    /**
     * Preset text for the starting mode's date field, read only in initView; the confirm handler
     * reads the TextViews through a local variable of the same name.
     */
    private String deliveryDate;
    /**
     * The initial value is overwritten in initView from the intent, then kept in step with the
     * radio group by the checked-change listener.
     */
    private boolean isExpress=true;
    private RadioButton rb_express;
    private RadioButton rb_self;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
    }

    @Override
    protected void initIntent() {
        // Both extras are null when absent, which leaves the date field empty until a slot is
        // picked.
        timedatas = getIntent().getParcelableArrayListExtra("timedata");
        deliveryDate=getIntent().getStringExtra("deliveryDate");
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
        // The pickup place is read from the static SchoolMainActivity.place only when the screen
        // is set up; later changes to that field are not shown.
        tv_place.setText(SchoolMainActivity.place);
        setBackEnable();
        setMiddleTitle("选择配送方式");
        rg_express=(RadioGroup)findViewById(R.id.rg_express);
        // When the extra is missing the screen starts in self-pickup mode, even though the field
        // was initialised to true.
        isExpress=getIntent().getBooleanExtra("isExpress",false);
        rb_express=(RadioButton)findViewById(R.id.rb_express);
        rb_self=(RadioButton)findViewById(R.id.rb_self);
        // Each branch hides the other mode's rows and fills only this mode's TextView, so the
        // other mode starts with an empty date field.
        if(isExpress){
            rb_express.setChecked(true);
            rr_express.setVisibility(View.VISIBLE);
            rr_selfaddress.setVisibility(View.GONE);
            rr_selfdate.setVisibility(View.GONE);
            tv_express_datetime.setText(deliveryDate);

        }else{
            rr_selfaddress.setVisibility(View.VISIBLE);
            rr_selfdate.setVisibility(View.VISIBLE);
            rr_express.setVisibility(View.GONE);
            rb_self.setChecked(true);
            tv_changedate.setText(deliveryDate);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // A switch changes only visibility and isExpress; each mode's text stays as it was, so
        // switching back brings back an earlier pick.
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
        // The activity's own onClick handles these; rr_selfaddress gets no listener and only
        // displays the place.
        rr_selfdate.setOnClickListener(this);
        rr_express.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rr_express: {//快递时间
                alertExpressDateDialog(tv_express_datetime);
            }
            break;
            case R.id.rr_selfdate: {//领取时间
                alertSelfDateDialog(tv_changedate);
            }
            break;
            case R.id.tv_ok: {
                String  deliveryDate;
                // The result comes from the visible mode's TextView rather than the deliveryDate
                // field, so a picker choice replaces the preset text.
                if(isExpress) {
                    deliveryDate = tv_express_datetime.getText().toString();
                }else{
                    deliveryDate = tv_changedate.getText().toString();
                }
                // This happens when the user switched to the mode that was not preset and has not
                // picked a slot yet; the screen then stays open.
                if (TextUtils.isEmpty(deliveryDate)) {
                    showToast("时间不能为空！");
                    return;
                }

                // The returned text is exactly what the field shows: a month-day label with the
                // getWeekByCal text in brackets, then two spaces and the slot string.
                Intent intent=new Intent();
                intent.putExtra("deliveryDate",deliveryDate);
                intent.putExtra("isExpress",isExpress);
                setResult(RESULT_OK,intent);
                finish();

            }
            break;

        }
    }
    /**
     * 选择自取时间
     *
     * @param tv_changedate
     */
    private void alertSelfDateDialog(final TextView tv_changedate) {
        try {
            // With no slot list there is nothing to offer, so no dialog appears.
            if (timedatas == null) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            Calendar strDay = Calendar.getInstance();
            final ArrayList<String> firstData = new ArrayList<>();
            final ArrayList<String> secondDatas = new ArrayList<>();
            Iterator<CommonBean> iterator = timedatas.iterator();
            ArrayList<CommonBean> temps = new ArrayList<>();
            // For each slot, characters 6–7 of getDmnr() are parsed as the hour and 9–10 as the
            // minute, and set on today's date in strDay. Slots whose time is later than now are
            // kept. Example: at 15:00 a slot reading 16:00 is kept and one reading 14:30 is not. A
            // shorter string or non-digits at those positions throws, and the catch below stops
            // the dialog from showing.
            while (iterator.hasNext()) {
                CommonBean next = iterator.next();
                strDay.set(Calendar.HOUR_OF_DAY, Integer.parseInt(next.getDmnr().substring(6, 8)));
                strDay.set(Calendar.MINUTE, Integer.parseInt(next.getDmnr().substring(9, 11)));
                if (strDay.after(calendar)) {
                    temps.add(next);
                }
            }
            // If no slot time is later than now, every slot is offered and the day column starts
            // tomorrow instead of today.
            if(temps.size()==0) {
                temps.addAll(timedatas);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The same slot list is used for every day, because provideSecondData ignores
            // firstIndex.
            for (CommonBean selectBean : temps) {
                secondDatas.add(selectBean.getDmnr());
            }
            // Builds seven consecutive day labels starting at calendar's date, with +1 because
            // Calendar months are zero-based. Calendar.add handles month rollover. Example:
            // starting on 30 April gives 4月30号, then 5月1号, and so on up to 5月6号.
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            // isOnlyTwo returning true and a null third column give a picker with two columns.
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
                    return secondDatas;
                }

                @Nullable
                @Override
                public List<String> provideThirdData(int firstIndex, int secondIndex) {
                    return null;
                }
            };

            LinkagePicker picker = new LinkagePicker(this, provider);
            picker.setCycleDisable(true);
            picker.setUseWeight(true);
            // Opens on the first day and the first slot.
            picker.setSelectedIndex(0, 0);
            picker.setDividerVisible(true);
            picker.setSubmitTextColor(0xFFA52E28);
            picker.setCancelTextColor(0xFFA52E28);
            picker.setTopLineColor(0xFFA52E28);
            picker.setTextColor(0xFFA52E28, 0xFF999999);
            picker.setCycleDisable(true);
            picker.setSelectedIndex(0, 0);
            picker.setTextSize(16);
            WheelView.DividerConfig config = new WheelView.DividerConfig();
            config.setColor(0xFFA52E28);
            picker.setDividerConfig(config);
            picker.setContentPadding(15, 10);
            picker.setContentPadding(10, 0);
            // The field receives the day label, two spaces and the slot string; the third argument
            // is not used.
            picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
                @Override
                public void onPicked(String first, String second, String third) {
                    tv_changedate.setText(String.format("%s  %s", first, second));

                }
            });
            picker.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 快递时间选择
     *
     * @param tv_datetime
     */
    private void alertExpressDateDialog(final TextView tv_datetime) {
        try {


            // Same guard as the self-pickup picker: no list, no dialog.
            if (timedatas == null) {
                return;
            }
            final ArrayList<String> firstData = new ArrayList<>();
            final ArrayList<String> secondDatas = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            Calendar strDay = Calendar.getInstance();
            // strDay is today at 10:00 and serves as the cutoff for the choice below.
            strDay.set(Calendar.HOUR_OF_DAY, 10);
            strDay.set(Calendar.MINUTE,0);
            // Before 10:00, only the entry at index 1 is offered and the days start today. From
            // 10:00 on, every slot is offered and the days start tomorrow. Example: at 09:30 the
            // slot column holds only timedatas[1]; at 10:30 it holds all entries. Index 1 needs at
            // least two entries; otherwise the exception is caught and no picker opens.
            if (calendar.before(strDay)){
                secondDatas.add(timedatas.get(1).getDmnr());
            }else{
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                for (CommonBean selectBean : timedatas) {
                    secondDatas.add(selectBean.getDmnr());
                }
            }

            // Same seven-day labelling as the self-pickup picker, starting from calendar, which
            // may already have moved to tomorrow.
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), getWeekByCal(calendar)));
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
                    return secondDatas;
                }

                @Nullable
                @Override
                public List<String> provideThirdData(int firstIndex, int secondIndex) {
                    return null;
                }
            };

            // The styling matches the self-pickup dialog, and it also opens at index (0, 0).
            LinkagePicker picker = new LinkagePicker(this, provider);
            picker.setCycleDisable(true);
            picker.setUseWeight(true);
            picker.setSelectedIndex(0, 0);
            picker.setDividerVisible(true);
            picker.setSubmitTextColor(0xFFA52E28);
            picker.setCancelTextColor(0xFFA52E28);
            picker.setTopLineColor(0xFFA52E28);
            picker.setTextColor(0xFFA52E28, 0xFF999999);
            picker.setCycleDisable(true);
            picker.setSelectedIndex(0, 0);
            picker.setTextSize(16);
            WheelView.DividerConfig config = new WheelView.DividerConfig();
            config.setColor(0xFFA52E28);
            picker.setDividerConfig(config);
            picker.setContentPadding(15, 10);
            picker.setContentPadding(10, 0);
            picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
                @Override
                public void onPicked(String first, String second, String third) {
                    // Writes into the express field; the confirm handler reads this field only
                    // while isExpress is true.
                    tv_datetime.setText(String.format("%s  %s", first, second));


                }
            });
            picker.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
