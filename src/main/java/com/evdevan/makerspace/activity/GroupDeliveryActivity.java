/*
 * Lets the user choose between two delivery modes for an order and a day-plus-time slot, and
 * returns the mode to the calling activity. initIntent reads two slot lists, the date, the place,
 * the starting mode flag and a JSON string of allowed modes. initView uses these to show the
 * matching radio buttons and panels. The radio listener keeps isExpress and panel visibility in
 * step, each row opens a seven-day LinkagePicker, and tv_ok returns isExpress and deliveryDate
 * through setResult.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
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

public class GroupDeliveryActivity extends BaseActivity {

	private RelativeLayout rr_express, rr_selfaddress;
	private TextView tv_ok, tv_place;
	private RadioGroup rg_express;
	private RadioButton rb_express, rb_self;

	/**
	 * Slot lists whose getDmnr labels become the picker's second column: timedatas for the rb_self
	 * date row, timedatas2 for the rb_express row.
	 */
	private ArrayList<CommonBean> timedatas;
	private ArrayList<CommonBean> timedatas2;
	private String deliveryDate;
	private String businessplace;
	private String express;
	/**
	 * True means rb_express mode. It starts from the "isExpress" extra (default false), is flipped
	 * by the radio listener and is sent back on confirm.
	 */
	private boolean isExpress;
	private RelativeLayout rr_selfdate;

	private TextView tv_changedate,tv_express_datetime;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_delivery);
	}

	@Override
	protected void initIntent() {
		timedatas = getIntent().getParcelableArrayListExtra("timedata");
		timedatas2 = getIntent().getParcelableArrayListExtra("timedata2");
		deliveryDate = getIntent().getStringExtra("deliveryDate");
		businessplace = getIntent().getStringExtra("businessplace");
		isExpress = getIntent().getBooleanExtra("isExpress", false);
		express = getIntent().getStringExtra("express");
	}

	@Override
	protected void initView() {
		setBackEnable();
		setMiddleTitle("选择配送方式");

		rr_express = (RelativeLayout) findViewById(R.id.rr_express);
		rr_selfaddress = (RelativeLayout) findViewById(R.id.rr_selfaddress);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_place = (TextView) findViewById(R.id.tv_place);
		rg_express = (RadioGroup) findViewById(R.id.rg_express);
		rb_express = (RadioButton) findViewById(R.id.rb_express);
		rb_self = (RadioButton) findViewById(R.id.rb_self);
		rr_selfdate = (RelativeLayout) findViewById(R.id.rr_selfdate);
		tv_changedate = (TextView) findViewById(R.id.tv_changedate);
		tv_express_datetime = (TextView) findViewById(R.id.tv_express_datetime);

		tv_place.setText(businessplace);
		tv_changedate.setText(deliveryDate);

		// rb_express is hidden when there are no express slots, but the JSON loop below can make
		// it visible again if express lists the matching mode.
		if (timedatas2 == null || timedatas2.size() == 0) {
			rb_express.setVisibility(View.GONE);
		}
		// express must be a JSON array of objects with a "dmnr" string. Each entry equal to one of
		// the two literals shows its button, sets the button text and stores the object as the
		// button's tag. Other values are skipped. A parse error or a missing "dmnr" stops the loop
		// and is only printed, so buttons keep the visibility they had up to that point.
		try {
			JSONArray jsons = new JSONArray(express);
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject obj = jsons.getJSONObject(i);
				String dmnr = obj.getString("dmnr");
				if ("上门自提".equals(dmnr)) {
					rb_self.setVisibility(View.VISIBLE);
					rb_self.setTag(obj);
					rb_self.setText(dmnr);
				} else if ("商家自送".equals(dmnr)) {
					rb_express.setVisibility(View.VISIBLE);
					rb_express.setText(dmnr);
					rb_express.setTag(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The starting panels follow the incoming flag: express shows only rr_express, self shows
		// the address and date rows, and the received date fills whichever date label is shown.
		if (isExpress) {
			rb_express.setChecked(true);
			rr_express.setVisibility(View.VISIBLE);
			rr_selfaddress.setVisibility(View.GONE);
			rr_selfdate.setVisibility(View.GONE);
			tv_express_datetime.setText(deliveryDate);
		} else {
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
		// Keeps isExpress and the three panels consistent. Choosing self shows the date and
		// address rows; choosing express shows only the express row.
		rg_express.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
				switch (i) {
				case R.id.rb_self:
					isExpress = false;
					rr_selfdate.setVisibility(View.VISIBLE);
					rr_selfaddress.setVisibility(View.VISIBLE);
					rr_express.setVisibility(View.GONE);
					break;
				case R.id.rb_express:
					isExpress = true;
					rr_selfdate.setVisibility(View.GONE);
					rr_selfaddress.setVisibility(View.GONE);
					rr_express.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		tv_ok.setOnClickListener(this);
		rr_selfdate.setOnClickListener(this);
		rr_express.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_ok:
			try {
				// deliveryDate is the value read from the intent, or the last slot picked.
				Intent intent = new Intent();
				intent.putExtra("isExpress", isExpress);
				intent.putExtra("deliveryDate", deliveryDate);
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rr_selfdate:
			alertSelfDateDialog(tv_changedate);
			break;
		case R.id.rr_express:
			alertExpressDateDialog(tv_express_datetime);
			break;
		}
	}

	/**
	 * Does nothing when timedatas2 is null, and any exception while building or showing the picker
	 * is only printed. The first column holds seven day labels, and the chosen pair is written
	 * into tv_datetime.
	 */
	private void alertExpressDateDialog(final TextView tv_datetime) {
		try {
			if (timedatas2 != null) {
				final ArrayList<String> firstData = new ArrayList<>();
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
				Calendar calendar = Calendar.getInstance();
				// The calendar is advanced before each label, so today is skipped and the labels
				// cover days +1 through +7. For example, if today is 03-05, the first label starts
				// "03月06号" and the last "03月12号".
				calendar.add(Calendar.DATE, 1);
				// Each label is the formatted date, the getWeekByCal text in brackets and two
				// trailing spaces.
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));

				LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

					@Override
					public boolean isOnlyTwo() {
						// Returning true keeps the picker to two columns, so provideThirdData's
						// null is not used as a column.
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
						ArrayList<String> secondDatas = new ArrayList<>();
						for (int i = 0; i < timedatas2.size(); i++) {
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
				LinkagePicker picker = new LinkagePicker(GroupDeliveryActivity.this, provider);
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
				WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
				dividerConfig.setColor(0xFFA52E28);
				picker.setDividerConfig(dividerConfig);
				picker.setContentPadding(15, 10);
				picker.setContentPadding(10, 0);
				picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
					@Override
					public void onPicked(String firstItem, String secondItem, String thirdItem) {
						// thirdItem is unused. Because the first label already ends in two spaces,
						// the result has four spaces between day and slot, e.g. "03月06号[x]
						// slot".
						deliveryDate = String.format("%s  %s", firstItem, secondItem);
						tv_datetime.setText(deliveryDate);
					}
				});
				picker.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same construction as the express picker, but it uses timedatas. The parameter shadows the
	 * field of the same name, though onClick passes that same field.
	 */
	private void alertSelfDateDialog(final TextView tv_changedate) {
		try {
			if (timedatas != null) {
				final ArrayList<String> firstData = new ArrayList<>();
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%s[%s]  ", sdf.format(calendar.getTime()), getWeekByCal(calendar)));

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
						ArrayList<String> secondDatas = new ArrayList<>();
						// Rebuilt on every call from timedatas, regardless of which day is
						// selected.
						for (int i = 0; i < timedatas.size(); i++) {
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
				LinkagePicker picker = new LinkagePicker(GroupDeliveryActivity.this, provider);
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
				WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
				dividerConfig.setColor(0xFFA52E28);
				picker.setDividerConfig(dividerConfig);
				picker.setContentPadding(15, 10);
				picker.setContentPadding(10, 0);
				picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
					@Override
					public void onPicked(String firstItem, String secondItem, String thirdItem) {
						// Keeps the chosen day and slot as deliveryDate and shows it in the
						// self-pickup date label; isExpress is left unchanged.
						deliveryDate = String.format("%s  %s", firstItem, secondItem);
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
