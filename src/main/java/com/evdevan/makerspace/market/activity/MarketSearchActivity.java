/*
 * Search screen for goods. It shows earlier search terms as tags and opens SchoolGoodsListAct with
 * the typed query. The history list is kept in preferenceConfig through getSchoolHistory and
 * setSchoolHistory: initData reads it to build the tag layout, addHistory rewrites it on each
 * search, and the delete button replaces it with an empty list. A search starts from the search
 * text button or from the keyboard's search action, which forwards to the same click handler. The
 * string received as the "data" extra goes on unchanged as "value".
 */
package com.evdevan.makerspace.market.activity;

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

public class MarketSearchActivity extends BaseActivity {
    private EditText ed_search;
    private TextView tv_doSearch;
    private ImageView iv_back;
    private TagFlowLayout tfl_flowlayout;
    private ImageView iv_delete_spaceSearch;
    /**
     * Set from the "data" extra in initView, so it becomes null when the caller passes none.
     */
    private String yjfl = "";
    private TagAdapter tagAdapter;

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
        yjfl = getIntent().getStringExtra("data");

        ed_search = (EditText) findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        tv_doSearch = (TextView) findViewById(R.id.tv_doSearch);
        tv_doSearch.setVisibility(View.VISIBLE);
        iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);

    }

    @Override
    protected void initData() {
        //标签数据
        ArrayList<String> history = preferenceConfig.getSchoolHistory();
        // The tag layout is only built when saved history exists; otherwise it stays empty.
        if (history != null && history.size() > 0) {
            for (final String str : history) {
                View convertView = LayoutInflater.from(this).inflate(R.layout.item_tag_history, null);
                TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag_history);
                tv_tag.setText(str);
                tv_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ed_search.setText(str);
                        ed_search.setSelection(ed_search.getText().length());
                    }
                });

            }
            // The adapter inflates one item_demand view per saved string. Tapping a tag fills the
            // search box but does not start a search.
            tagAdapter = new TagAdapter(history) {

                @Override
                public View getView(FlowLayout parent, int position, Object obj) {
                    final String historyStr = (String) obj;
                    View convertView = LayoutInflater.from(MarketSearchActivity.this).inflate(R.layout.item_demand, null);
                    TextView tv_tag_history = (TextView) convertView.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText(historyStr);

                    tv_tag_history.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ed_search.setText(historyStr);
                        }
                    });
                    return convertView;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }

                // Selection only swaps the tag background between the selected and normal
                // drawables.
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

        // For the search action, empty text maps to "" and the subscriber shows a toast. Non-empty
        // text triggers tv_doSearch's click, which runs the search branch of onClick. Any other
        // action maps to "search" and nothing else happens.
        RxTextView.editorActions(ed_search).map(new Func1<Integer, String>() {
            @Override
            public String call(Integer actionId) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(ed_search.getText().toString())) {
                        return "";
                    } else {
                        tv_doSearch.performClick();

                    }
                }
                return "search";
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String object) {
                if (TextUtils.isEmpty(object)) {
                    showToast("搜索内容不能为空!");

                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete_spaceSearch://删除历史记录
                // Clears both the visible tags and the stored history by saving an empty list.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> list = new ArrayList<>();
                preferenceConfig.setSchoolHistory(list);
                break;
            case R.id.tv_doSearch://搜索
                // An empty query is ignored silently here, unlike the keyboard path, which shows a
                // toast.
                if (!TextUtils.isEmpty(ed_search.getText().toString())) {
                    // The query is saved before leaving, so it appears in the history the next
                    // time this screen opens.
                    addHistory(ed_search.getText().toString());

                    Intent intent = new Intent(this, SchoolGoodsListAct.class);
                    intent.putExtra("data", ed_search.getText().toString());
                    intent.putExtra("value", yjfl);

                    startActivity(intent);
                    // Closing this screen means Back from the results goes past the search page.
                    finish();
                }
                break;
        }
    }

    //保存搜索历史记录，重复的记录移到末尾
    private void addHistory(String value) {
        // Removes every copy of value with iterator.remove, which is safe while iterating, then
        // appends it. Example: [a, b, c] with b becomes [a, c, b], so each term is stored once, in
        // the order it was last searched.
        ArrayList<String> history = preferenceConfig.getSchoolHistory();
        Iterator<String> iterator = history.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (next.equals(value)) {
                iterator.remove();
            }

        }
        history.add(value);
        preferenceConfig.setSchoolHistory(history);

    }

}
