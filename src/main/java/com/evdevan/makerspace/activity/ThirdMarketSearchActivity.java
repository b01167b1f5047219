/*
 * Search screen for goods. Earlier search terms are loaded from preferences into a tag flow
 * layout, and tapping a tag puts it in the search box. Submitting through the search button or the
 * keyboard search action saves the term, opens ThirdGoodsListAct with the term and the value
 * received under "data", then closes this screen. The delete icon clears both the shown tags and
 * the stored history.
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
 * 搜索页
 */
public class ThirdMarketSearchActivity extends BaseActivity {

    private EditText ed_search;
    private ImageView iv_back;
    private TextView tv_doSearch;
    private ImageView iv_delete_spaceSearch;
    private TagFlowLayout tfl_flowlayout;
    private TagAdapter tagAdapter;
    /**
     * Received under "data" and passed on unchanged as "value" to the goods list; starts as an
     * empty string.
     */
    private String yjfl="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
    }

    @Override
    protected void initIntent() {

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        yjfl=getIntent().getStringExtra("data");
        ed_search = (EditText) findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        tv_doSearch = (TextView) findViewById(R.id.tv_doSearch);
        tv_doSearch.setVisibility(View.VISIBLE);

        iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);

    }


    @Override
    protected void initData() {

        // A null or empty history leaves the flow layout without an adapter, so no tags appear.
        final ArrayList<String> history = preferenceConfig.getSchoolHistory();
        if (history != null && history.size() > 0) {
            for (final String item : history) {
                TextView tag = (TextView) LayoutInflater.from(this).inflate(R.layout.item_tag_history, null).findViewById(R.id.tv_tag_history);
                tag.setText(item);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ed_search.setText(item);
                        ed_search.setSelection(ed_search.getText().length());
                    }
                });
            }

            // The adapter inflates item_demand for each history string, and tapping one copies it
            // into the search box. Selection only swaps the tag background.
            tagAdapter = new TagAdapter(history) {

                @Override
                public int getCount() {
                    return super.getCount();
                }

                @Override
                public View getView(FlowLayout parent, int position, final Object historyStr) {
                    View view = LayoutInflater.from(ThirdMarketSearchActivity.this).inflate(R.layout.item_demand, null);
                    TextView tv_tag_history = (TextView) view.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText((String) historyStr);
                    tv_tag_history.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ed_search.setText((String) historyStr);
                        }
                    });

                    return view;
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
        tv_doSearch.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_delete_spaceSearch.setOnClickListener(this);
       // Each keyboard action maps to a message. A search action with an empty box yields "",
       // which triggers the toast. A non-empty box fires the search button's click instead. Any
       // other action yields "search" and shows nothing.
       RxTextView.editorActions(ed_search).map(new Func1<Integer, String>() {
            @Override
            public String call(Integer actionId) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (TextUtils.isEmpty(ed_search.getText().toString())) {
                        return "";
                    }
                    //键盘搜索键触发搜索按钮
                    tv_doSearch.performClick();

                }
                return "search";
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String message) {
                if (TextUtils.isEmpty(message)) {
                    showToast("搜索内容不能为空!");
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Empty input does nothing. Otherwise the term is saved before navigating, and this
            // screen finishes, so going back skips it.
            case R.id.tv_doSearch:
                if (!TextUtils.isEmpty(ed_search.getText().toString())) {
                    addHistory(ed_search.getText().toString());
                    Intent intent=new Intent(this,ThirdGoodsListAct.class);
                    intent.putExtra("data",ed_search.getText().toString());
                    intent.putExtra("value", yjfl);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            // Removes the shown tags and overwrites the stored history with an empty list.
            case R.id.iv_delete_spaceSearch:
                tfl_flowlayout.removeAllViews();
                ArrayList<String> list = new ArrayList<>();
                preferenceConfig.setSchoolHistory(list);
                break;
        }
    }

    /**
     * Drops every earlier copy of the term before appending it, so each term appears once and the
     * newest is last. For example, [a, b, c] searched with b becomes [a, c, b].
     */
    private void addHistory(String search) {
        ArrayList<String> list = preferenceConfig.getSchoolHistory();
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
            String next =  iterator.next();
            if (next.equals(search)) {
                iterator.remove();
            }
        }
        list.add(search);
        preferenceConfig.setSchoolHistory(list);
    }
}
