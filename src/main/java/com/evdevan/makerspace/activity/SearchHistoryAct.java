/*
 * Collects a search term with its own stored history and opens a list screen chosen by the "type"
 * intent string. initIntent reads type and hint, and initView finds the views and presets the
 * hint. initData then draws each stored term as a tag that copies itself into the box, so it
 * depends on initView having run first. The search text or the keyboard search key stores the term
 * through addHistory. It then starts ShopListAct for "shop", NewGroupSearchListActivity for
 * "company" or GroupListAct for any other non-null type, passing the term as "data", and closes.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
 * Description :搜索页面（只有搜索，搜索历史功能）,后跳转列表页面
 * 参数
 * type -> "shop"   搜索结果页面跳转商品列表
 * type -> "company"  搜索结果页面跳转创客列表
 */

public class SearchHistoryAct extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_doSearch;
    private EditText et_search;
    private ImageView iv_delete_spaceSearch;
    private TagFlowLayout tfl_flowlayout;
    /**
     * Routing key. When it is null, a search only records the term and closes, with no list screen
     * opened.
     */
    private String type;
    private String hint;
    private TagAdapter tagAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
    }

    @Override
    protected void initIntent() {
        type = getIntent().getStringExtra("type");
        hint = getIntent().getStringExtra("hint");
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_doSearch = (TextView) findViewById(R.id.tv_doSearch);
        tv_doSearch.setVisibility(View.VISIBLE);
        iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);
        //预设搜索内容
        if (!TextUtils.isEmpty(hint)) {
            et_search.setHint(hint);
        }
    }

    @Override
    protected void initData() {
        // Uses getHistory and setHistory rather than the school-history methods used by
        // SearchActivity. A null or empty list leaves the tag area empty and tagAdapter null.
        ArrayList<String> history = preferenceConfig.getHistory();
        if (history != null && history.size() > 0) {
            for (final String str : history) {
                View view = LayoutInflater.from(SearchHistoryAct.this).inflate(R.layout.item_tag_history, null);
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

            // Tags inflate item_demand. Tapping one copies its text into the box without moving
            // the cursor, and selection only swaps the background drawable.
            tagAdapter = new TagAdapter(history) {

                @Override
                public View getView(FlowLayout parent, int position, Object obj) {
                    final String str = (String) obj;
                    View view = LayoutInflater.from(SearchHistoryAct.this).inflate(R.layout.item_demand, null);
                    TextView tv_tag_history = (TextView) view.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText(str);
                    tv_tag_history.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et_search.setText(str);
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
    protected void initLisener() {
        iv_back.setOnClickListener(this);
        tv_doSearch.setOnClickListener(this);
        iv_delete_spaceSearch.setOnClickListener(this);
        /**
         * 监听键盘点击，键盘右下角点击"搜索"，执行事件处理
         */
        RxTextView.editorActions(et_search)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer integer) {
                        // The search key with text clicks tv_doSearch and yields "search". The
                        // search key on an empty box yields "", so the subscriber shows the
                        // empty-input toast. Any other action yields "search" and is ignored.
                        if (integer == EditorInfo.IME_ACTION_SEARCH) {
                            if (!TextUtils.isEmpty(et_search.getText().toString())) {
                                tv_doSearch.performClick();
                            } else {
                                return "";
                            }
                        }
                        return "search";
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (TextUtils.isEmpty(s)) {
                            showToast("搜索内容不能为空!");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete_spaceSearch: //删除已搜索的历史记录
                // Removes the tag views and stores an empty history, so later launches show no
                // past terms; tagAdapter keeps its old list.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> list = new ArrayList<>();
                preferenceConfig.setHistory(list);
                break;
            case R.id.tv_doSearch:  //搜索按钮
                if (!TextUtils.isEmpty(et_search.getText().toString())) {
                    addHistory(et_search.getText().toString());
                    // A null type skips navigation entirely, but the term is already stored and
                    // the screen still closes below.
                    if (type != null) {
                        if ("shop".equals(type)) {  //来自商品列表
                            Intent intent = new Intent(SearchHistoryAct.this, ShopListAct.class);
                            intent.putExtra("data", et_search.getText().toString());
                            startActivity(intent);
                        } else if ("company".equals(type)) {  //来自创客列表
                            // "company" sends the term twice, as "jstj" and as "data", and
                            // forwards this screen's own "fwlx" intent string, which is null if it
                            // was not given.
                            Intent intent = new Intent(SearchHistoryAct.this, NewGroupSearchListActivity.class);
                            intent.putExtra("jstj", et_search.getText().toString());
                            intent.putExtra("fwlx", getIntent().getStringExtra("fwlx"));
                            intent.putExtra("data", et_search.getText().toString());
                            startActivity(intent);
                        } else { //来自服务列表
                            Intent intent = new Intent(SearchHistoryAct.this, GroupListAct.class);
                            intent.putExtra("data", et_search.getText().toString());
                            startActivity(intent);
                        }
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * 添加搜索记录
     */
    private void addHistory(String search) {

        // Drops every equal stored term and appends the new one, so each term is kept once with
        // the latest search at the end. Example: ["x","y"] searched with "x" becomes ["y","x"].
        ArrayList<String> history = preferenceConfig.getHistory();

        Iterator<String> iterator = history.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            if (s.equals(search)) iterator.remove();
        }

        history.add(search);

        preferenceConfig.setHistory(history);
    }
}
