/*
 * Lets the user choose one of the delivery options listed in the express JSON extra, pick a day
 * and a time slot for it, and hand the choice back to the caller as an activity result. initIntent
 * loads the extras. initView reveals the option buttons found in the JSON and shows the panel for
 * the incoming mode. initLisener wires the radio group and the clickable rows. isExpress and
 * deliveryDate are the shared state: the radio group updates isExpress, either picker dialog
 * overwrites deliveryDate, and the OK button copies both into the result Intent before finishing.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdDeliveryActivity extends BaseActivity {

    private RadioButton rb_express;
    private RadioButton rb_self;
    private RadioGroup rg_express;
    /**
     * Tracks which option is chosen; the OK handler reads it, so every radio change must update
     * it.
     */
    private boolean isExpress = false;
    private RelativeLayout rr_selfaddress;
    private TextView tv_ok;
    private TextView tv_place;
    private RelativeLayout rr_selfdate;
    private RelativeLayout rr_express;
    private TextView tv_express_datetime;
    private TextView tv_changedate;//配送日期
    private ArrayList<CommonBean> timedatas;//上门自取日期
    private ArrayList<CommonBean> timedatas2;//物流配送日期
    private String deliveryDate;//配送日期
    private String expressDate;//物流配送所选日期
    private String selfDate;//上门自取所选日期
    /**
     * Raw JSON array text of the delivery options. Each entry needs a dmnr label, and the express
     * entry also needs a py value, which the OK handler returns as expressmoney.
     */
    private String express;
    @Override
    protected void initIntent() {
        // Either slot list may be absent; the matching dialog checks for null and then does
        // nothing.
        timedatas =getIntent().getParcelableArrayListExtra("timedata");
        // Shown as the initial value in whichever panel matches isExpress, and returned unchanged
        // if the user presses OK without picking.
        deliveryDate = getIntent().getStringExtra("deliveryDate");
        timedatas2 =getIntent().getParcelableArrayListExtra("timedata2");
        isExpress = getIntent().getBooleanExtra("isExpress",false);
        if(isExpress) expressDate = deliveryDate; else selfDate = deliveryDate;
        express =getIntent().getStringExtra("express");

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here because initView looks up all of its views with findViewById.
        setContentView(R.layout.activity_third_delivery);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("选择配送方式");
        rr_selfaddress = (RelativeLayout) findViewById(R.id.rr_selfaddress);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_place = (TextView) findViewById(R.id.tv_place);
        // The pickup address comes from a static field of ThirdShopMainActivity, so it shows
        // whatever was last stored there.
        tv_place.setText(ThirdShopMainActivity.place);

        rg_express = (RadioGroup) findViewById(R.id.rg_express);
        rb_express = (RadioButton) findViewById(R.id.rb_express);
        rb_self = (RadioButton) findViewById(R.id.rb_self);
        rr_express = (RelativeLayout) findViewById(R.id.rr_express);
        rr_selfdate = (RelativeLayout) findViewById(R.id.rr_selfdate);
        tv_express_datetime = (TextView) findViewById(R.id.tv_express_datetime);
        tv_changedate = (TextView) findViewById(R.id.tv_changedate);

        // Only entries whose dmnr equals one of the two exact labels are used; any others are
        // ignored. The matching JSONObject is kept as the button's tag so the OK handler can read
        // its fields later. A null or malformed express string throws here and is caught, and then
        // neither button is made visible by this code.
        try{
            JSONArray jsExpress = new JSONArray(express);
            for(int i=0;i<jsExpress.length();i++){
                JSONObject obj = jsExpress.getJSONObject(i);
                String dmnr = obj.getString("dmnr");
                if("上门自提".equals(dmnr)){
                    rb_self.setVisibility(View.VISIBLE);
                    rb_self.setTag(obj);
                    rb_self.setText(dmnr);
                } else if("商家自送".equals(dmnr)){
                    rb_express.setVisibility(View.VISIBLE);
                    rb_express.setText(dmnr);
                    rb_express.setTag(obj);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // Shows the panel for the incoming mode and puts the incoming deliveryDate into that
        // panel's text; the other panel's text keeps whatever the layout gives it.
        if(isExpress){

            rb_express.setChecked(true);
            rr_express.setVisibility(View.VISIBLE);
            rr_selfaddress.setVisibility(View.GONE);
            rr_selfdate.setVisibility(View.GONE);
            tv_express_datetime.setText(deliveryDate);
        } else{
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

        // Switching mode flips isExpress and the panel visibility, and sets deliveryDate to the
        // date held for the newly chosen mode.
        rg_express.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_express:
                        isExpress = true;
                        deliveryDate = expressDate;
                        rr_selfaddress.setVisibility(View.GONE);
                        rr_selfdate.setVisibility(View.GONE);
                        rr_express.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_self:
                        isExpress = false;
                        deliveryDate = selfDate;
                        rr_selfaddress.setVisibility(View.VISIBLE);
                        rr_selfdate.setVisibility(View.VISIBLE);
                        rr_express.setVisibility(View.GONE);
                        break;
                }
            }
        });


        // The activity itself is the click listener, and onClick dispatches on the view id.
        tv_ok.setOnClickListener(this);
        rr_selfdate.setOnClickListener(this);
        rr_express.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rr_express:
                // Each row opens its own picker and passes in the text view that the picked value
                // is written to.
                alertExpressDateDialog(tv_express_datetime);
                break;
            case R.id.rr_selfdate:
                alertSelfDateDialog(tv_changedate);
                break;
            case R.id.tv_ok:
                Intent intent = new Intent();
                try{

                    // isExpress is always returned. The express name and price are added only in
                    // express mode, read from the JSONObject stored on rb_express in initView.
                    intent.putExtra("isExpress", isExpress);
                if(isExpress){
                    // If rb_express never received a tag, the cast yields null and getString
                    // throws. The catch swallows the exception, so no result is set and the screen
                    // stays open.
                    JSONObject jsExpress = (JSONObject) rb_express.getTag();
                    intent.putExtra("expressmoney",jsExpress.getString("py"));
                    intent.putExtra("expressname",jsExpress.getString("dmnr"));

                }
                    // Returned in both modes, as the date held for the chosen mode.
                    intent.putExtra("deliveryDate",deliveryDate);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds a two-column picker. The first column holds the next seven days starting tomorrow,
     * and the second holds the dmnr label of every entry in timedatas2. onClick passes
     * tv_express_datetime as dateView. Does nothing when timedatas2 is null. Any exception while
     * building or showing the picker is printed and dropped.
     */
    private void alertExpressDateDialog(final TextView dateView) {
        try {
            if(timedatas2!=null){

                final ArrayList<String> mFirstDatas = new ArrayList<>();
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
                Calendar cal = Calendar.getInstance();
                // Each add moves one day forward before formatting, so today is never offered.
                // Calendar.add carries over month and year ends, so on the last day of a month the
                // first label is the 1st of the next month.
                cal.add(Calendar.DAY_OF_MONTH,1);
                // Each label is the formatted day, then the getWeekByCal value in brackets, then
                // two trailing spaces.
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));

                LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {
                    @Override
                    public boolean isOnlyTwo() {
                        return true;
                    }

                    @NonNull
                    @Override
                    public List<String> provideFirstData() {
                        return mFirstDatas;
                    }

                    @NonNull
                    @Override
                    public List<String> provideSecondData(int firstIndex) {
                        // The slot list is rebuilt on each call, and because firstIndex is not
                        // used, every day offers the same slots.
                        ArrayList<String> secondDatas = new ArrayList<>();
                        for(int i=0;i<timedatas2.size();i++){
                            secondDatas.add(timedatas2.get(i).getDmnr());
                        }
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
                // Both wheels start on their first item, so the default choice is tomorrow with
                // the first slot.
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
                    public void onPicked(String f, String s, String t) {
                        // Joins the two picked values with two spaces. The day label already ends
                        // with two spaces, so a day label D and a slot S give D, then four spaces,
                        // then S. The value goes into deliveryDate and expressDate as well as onto
                        // the screen, so OK returns it while delivery stays chosen.
                        deliveryDate =    String.format("%s  %s",f,s);
                        expressDate = deliveryDate;
                        dateView.setText(deliveryDate);
                    }
                });
                picker.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the same picker as alertExpressDateDialog, but its second column lists the dmnr
     * labels of timedatas. It writes into the view passed in, which onClick supplies as the field
     * tv_changedate. Does nothing when timedatas is null.
     */
    private void alertSelfDateDialog(final TextView tv_changedate) {
        try {
            if(timedatas!=null){

                final ArrayList<String> mFirstDatas = new ArrayList<>();
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));
                cal.add(Calendar.DAY_OF_MONTH,1);
                mFirstDatas.add(String.format("%s[%s]  ",sdf.format(cal.getTime()),getWeekByCal(cal)));

                LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {
                    @Override
                    public boolean isOnlyTwo() {
                        return true;
                    }

                    @NonNull
                    @Override
                    public List<String> provideFirstData() {
                        return mFirstDatas;
                    }

                    @NonNull
                    @Override
                    public List<String> provideSecondData(int firstIndex) {
                        ArrayList<String> secondDatas = new ArrayList<>();
                        // firstIndex is ignored here as well, so every day offers the same pickup
                        // slots.
                        for(int i=0;i<timedatas.size();i++){
                            secondDatas.add(timedatas.get(i).getDmnr());
                        }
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
                // Starts on tomorrow and the first pickup slot.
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
                    public void onPicked(String f, String s, String t) {
                        // Overwrites the same deliveryDate as the express picker, and keeps the
                        // value as the pickup date for when the mode is switched back.
                        deliveryDate =    String.format("%s  %s",f,s);
                        selfDate = deliveryDate;
                        tv_changedate.setText(deliveryDate);
                    }
                });
                picker.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
