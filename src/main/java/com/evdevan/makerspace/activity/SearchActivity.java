/*
 * Collects a search term, keeps a list of past terms, and opens a result screen chosen by the
 * "extra" string it was started with. The "extra", "hint" and "data" intent strings are read
 * first. View setup then uses hint to preset the box and draws each stored past term as a tag that
 * copies itself into the box. Tapping the search text, or the keyboard's search key, records the
 * term through addHistory and starts SearchGroupGoodResultActivity for "group" or
 * ThirdSearchGoodsResultActivity for "good", passing the term as "data" and yjfl as "value". This
 * screen then closes.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Description :搜索页面
 */

public class SearchActivity extends BaseActivity {
    private ImageView iv_delete_spaceSearch;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancle;
    private TagFlowLayout tfl_flowlayout;
    private TagAdapter tagAdapter;
    /**
     * Routing key read from the "extra" intent string. Only "group" and "good" lead to a result
     * screen; any other value, null included, makes a search just record the term and close.
     */
    private String extra;
    private String hint;
    /**
     * Overwritten in initData from the "data" intent string, so the initial "" becomes null when
     * that string is absent. It is forwarded unchanged as "value".
     */
    private String yjfl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_good);
    }

    @Override
    protected void initIntent() {
        extra = getIntent().getStringExtra("extra");  //group  good
        hint = getIntent().getStringExtra("hint");
    }

    @Override
    protected void initView() {
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        et_search = (EditText) findViewById(R.id.et_search);
        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);
        iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        //预设搜索内容
        if (!TextUtils.isEmpty(hint)) {
            et_search.setHint(hint);
        }
        //添加数据
        ArrayList<String> history = preferenceConfig.getSchoolHistory();
        if (history != null && history.size() > 0) {
            for (final String str : history) {
                View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_tag_history, null);
                TextView tv_tag_history = (TextView) view.findViewById(R.id.tv_tag_history);
                tv_tag_history.setText(str);
                tv_tag_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_search.setText(str);
                        et_search.setSelection(et_search.getText().length());
                    }
                });
            }
            //历史记录标签
            tagAdapter = new TagAdapter(history) {

                @Override
                public View getView(FlowLayout parent, int position, Object obj) {
                    final String str = (String) obj;
                    View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_demand, null);
                    TextView tv_tag_history = (TextView) view.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText(str);
                    tv_tag_history.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et_search.setText(str);
                            et_search.setSelection(str.length());
                        }
                    });
                    return view;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }

                @Override
                public void onSelected(int position, View view) {
                    view.setBackgroundResource(R.drawable.bg_tag_history_select);
                }

                @Override
                public void unSelected(int position, View view) {
                    view.setBackgroundResource(R.drawable.bg_tag_history);
                }
            };
            tfl_flowlayout.setAdapter(tagAdapter);
        }
    }

    @Override
    protected void initData() {
        yjfl = getIntent().getStringExtra("data");

    }

    @Override
    protected void initLisener() {
        tv_search.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        iv_delete_spaceSearch.setOnClickListener(this);
        /**
         * 监听键盘点击，键盘右下角点击"搜索"，执行事件处理
         */
        RxTextView.editorActions(et_search).map(new Func1<Integer, String>() {
            @Override
            public String call(Integer id) {
                // Maps each editor action to a marker string. The search key with text triggers
                // the tv_search branch of onClick and yields "search". The search key on an empty
                // box yields "", which the subscriber turns into the empty-input toast. Every
                // other action yields "search" and does nothing more.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(et_search.getText().toString())) {
                        tv_search.performClick();
                    } else {
                        return "";
                    }
                }
                return "search";
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (TextUtils.isEmpty(s))
                    showToast("搜索内容不能为空!");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.iv_delete_spaceSearch: //删除已搜索的历史记录
                // Clears the tag views and stores an empty list, so the next launch shows no tags;
                // tagAdapter itself is left as it was.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> list = new ArrayList<>();
                preferenceConfig.setSchoolHistory(list);
                break;
            case R.id.tv_search: //搜索
                if (!TextUtils.isEmpty(et_search.getText().toString())) {
                    addHistory(et_search.getText().toString());

                    if ("group".equals(extra)) {
                        Intent intent = new Intent(SearchActivity.this, SearchGroupGoodResultActivity.class);
                        intent.putExtra("data", et_search.getText().toString());
                        intent.putExtra("value", yjfl);
                        startActivity(intent);
                    } else if ("good".equals(extra)) {
                        Intent intent = new Intent(SearchActivity.this, ThirdSearchGoodsResultActivity.class);
                        intent.putExtra("data", et_search.getText().toString());
                        intent.putExtra("value", yjfl);
                        startActivity(intent);
                    }
                    // Runs for every non-empty search, routed or not. An empty box leaves the
                    // screen open and does nothing.
                    finish();
                }
                break;
        }
    }

    /**
     * 添加搜索记录
     */
    private void addHistory(String search) {
        // Removes every stored copy of the term and then appends it, so each term appears once and
        // the latest search is last. Example: ["a","b","a"] searched with "a" becomes ["b","a"].
        // Matching is exact and case-sensitive through equals.
        ArrayList<String> history = preferenceConfig.getSchoolHistory();

        Iterator<String> iterator = history.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            if (s.equals(search)) iterator.remove();
        }

        history.add(search);

        preferenceConfig.setSchoolHistory(history);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the always-visible soft-input mode on every focus change, so the keyboard is
        // requested again whenever the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
