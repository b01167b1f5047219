/*
 * Lets the user pick a city from an alphabetical list and returns its name. initView fills
 * mAllCities from getAllCities; the adapter already wraps that list. It also links a side letter
 * bar that jumps the list to the touched letter. A tap returns the chosen city's name under "city"
 * with RESULT_OK.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.SelectCityAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.City;
import com.evdevan.makerspace.widget.SelectCitySideLetterBar;

import java.util.ArrayList;

import rx.Subscriber;

public class SelectCityActivity extends BaseActivity {
    /**
     * 列表
     */
    private ListView lv_listcity;

    /**
     * The adapter holds this same list, so it is refilled in place rather than reassigned.
     */
    private ArrayList<City> mAllCities = new ArrayList<>();
    private SelectCityAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
    }

    @Override
    protected void initView() {
        setMiddleTitle("选择城市");
        setBackEnable();
        lv_listcity = (ListView) findViewById(R.id.lv_listcity);
        cityAdapter = new SelectCityAdapter(SelectCityActivity.this, mAllCities);
        lv_listcity.setAdapter(cityAdapter);
        // The list is empty until the cities arrive. onError does nothing, so a failure leaves it
        // empty.
        getAllCities().subscribe(new Subscriber<ArrayList<City>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ArrayList<City> cities) {
                // Clearing first stops a repeated emission from listing the cities twice.
                mAllCities.clear();
                mAllCities.addAll(cities);
                cityAdapter.notifyDataSetChanged();
            }
        });


        // 字母提示框
        TextView tv_letter_overlay = (TextView) findViewById(R.id.tv_letter_overlay);

        // 字母选择栏
        SelectCitySideLetterBar sb_letter_bar = (SelectCitySideLetterBar) findViewById(R.id.sb_letter_bar);
        // The overlay text view is handed to the bar, which uses it to display the current letter.
        sb_letter_bar.setOverlay(tv_letter_overlay);
        sb_letter_bar.setOnLetterChangedListener(new SelectCitySideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // The adapter maps the letter to a list index, and setSelection scrolls the list
                // to that row.
                int position = cityAdapter.getLetterPosition(letter);
                lv_listcity.setSelection(position);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        lv_listcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = cityAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("city", city.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
