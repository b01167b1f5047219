/*
 * Search screen that shows saved search terms as tags, lets the user fill the field by typing or
 * tapping a tag, and on search saves the term and opens DaPengSchoolGoodsListAct. The history list
 * is read and written through preferenceConfig.getSchoolHistory and setSchoolHistory by initData,
 * addHistory and the clear button. Both the search button and the keyboard's search action go
 * through onClick. The "data" extra this screen receives is passed on unchanged.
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
 * 商品搜索及搜索历史记录界面
 */

public class DaPengMarketSearchActivity extends BaseActivity {

    private ImageView iv_back;
    private EditText ed_search;
    private TextView tv_doSearch;
    private TagAdapter tagAdapter;
    private TagFlowLayout tfl_flowlayout;
    private ImageView iv_delete_spaceSearch;
    /**
     * Set in initView from the "data" extra, which replaces the "" start value and may be null if
     * no extra was sent. It is forwarded as the "value" extra of the goods list intent.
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
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        // The intent is read here because initIntent is empty in this class.
        yjfl=getIntent().getStringExtra("data");
        ed_search= (EditText) findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");

        tv_doSearch= (TextView) findViewById(R.id.tv_doSearch);
        tv_doSearch.setVisibility(View.VISIBLE);
        iv_delete_spaceSearch= (ImageView) findViewById(R.id.iv_delete_spaceSearch);
        tfl_flowlayout= (TagFlowLayout) findViewById(R.id.tfl_flowlayout);
    }

    @Override
    protected void initData() {
        ArrayList<String> historyList = preferenceConfig.getSchoolHistory();
        // With a null or empty history no adapter is set, so the flow layout stays blank.
        if (historyList!=null&&historyList.size()>0){
            for (final String item:historyList){
                LayoutInflater mInflater = LayoutInflater.from(this);
                View view = mInflater.inflate(R.layout.item_tag_history, null);
                final TextView tv_tag=(TextView)view.findViewById(R.id.tv_tag_history);
                tv_tag.setText(item);
                tv_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ed_search.setText(item);
                        ed_search.setSelection(ed_search.getText().length());
                    }
                });

            }

            // Draws each history string with the item_demand layout, holding the string in a final
            // local so the click handler can use it later.
            tagAdapter = new TagAdapter(historyList){
                @Override

                public View getView(FlowLayout parent, int position, Object o) {
                    final String historyStr= (String) o;
                    LayoutInflater mInflater = LayoutInflater.from(DaPengMarketSearchActivity.this);
                    View view = mInflater.inflate(R.layout.item_demand, null);
                    TextView tv_tag_history= (TextView) view.findViewById(R.id.tv_tag_history);
                    tv_tag_history.setText(historyStr);
                    tv_tag_history.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a tag only fills the field. A search runs only when the
                            // search button or the keyboard search key is pressed.
                            ed_search.setText(historyStr);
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
                    // Selection changes only the tag background, swapping between the two history
                    // drawables.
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
        // The activity itself is the listener, and onClick routes by view id.
        tv_doSearch.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_delete_spaceSearch.setOnClickListener(this);

        // editorActions emits the IME action id each time an editor action fires on ed_search.
        RxTextView.editorActions(ed_search).map(new Func1<Integer, String>() {
            @Override
            public String call(Integer integer) {
                // On the search key, with empty text this returns "" so the
                // subscriber shows a toast. Otherwise performClick sends the search through the
                // same onClick branch as the button. Any other action id maps to "search" and
                // shows nothing.
                if (integer==EditorInfo.IME_ACTION_SEARCH){
                    if (TextUtils.isEmpty(ed_search.getText().toString())){
                        return "";
                    }
                    tv_doSearch.performClick();
                }
                return "search";
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (TextUtils.isEmpty(s)){
                    showToast("搜索内容不能为空!");

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete_spaceSearch:
                // Clears the shown tags and saves an empty list, so the history is also empty the
                // next time this screen opens.
                tfl_flowlayout.removeAllViews();
                ArrayList<String> list = new ArrayList<>();
                preferenceConfig.setSchoolHistory(list);
                break;
            case R.id.tv_doSearch:
                // Empty text is ignored with no message when the button is tapped. The toast
                // appears only on the keyboard path.
                if (!TextUtils.isEmpty(ed_search.getText().toString())){
                    // The term is saved before leaving, so it appears in the history on the next
                    // visit.
                    addHistory(ed_search.getText().toString());
                    Intent intent1=new Intent(DaPengMarketSearchActivity.this,DaPengSchoolGoodsListAct.class);
                    intent1.putExtra("data",ed_search.getText().toString());
                    intent1.putExtra("value",yjfl);
                    startActivity(intent1);
                    // Finishing here means pressing back from the goods list skips this screen.
                    finish();
                }
                break;
        }
    }

    /**
     * Removes every stored entry equal to the term, then appends it, so each term appears once and
     * the newest is last. Example: [a, b, a] plus a gives [b, a].
     */
    private void addHistory(String search) {
        ArrayList<String> historyList = preferenceConfig.getSchoolHistory();
        //相同的单独做处理
        for(Iterator<String> it2 = historyList.iterator(); it2.hasNext();){
            String x = it2.next();
            if(x.equals(search)){
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it2.remove();
            }
        }
        historyList.add(search);
        preferenceConfig.setSchoolHistory(historyList);
    }
}
