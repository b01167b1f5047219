/*
 * Shows the saved search history as tappable tags and runs a goods search from the text box.
 * Tapping a tag copies its term into the box. A search saves the term to history, then opens
 * AllGoodsSearchListAct with the query as "data" and yjfl as "value". History is read and written
 * only through preferenceConfig's getSchoolHistory/setSchoolHistory, so that list is the one state
 * kept between visits.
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

public class GoodsSearchHistoryActivity extends BaseActivity {

	 private TagFlowLayout tfl_flowlayout;
	 private TagAdapter tagAdapter;
	 private TextView tv_cancle, tv_search;
	 private EditText et_search;
	 private ImageView iv_delete_spaceSearch;
	 /**
	  * Holds the "data" extra read in initView, which may be null if the extra is absent; it is
	  * never changed here and is passed on unchanged as the "value" extra.
	  */
	 private String yjfl="";
		
	 
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allgoods_search);
	}

	@Override
	protected void initView() {
		yjfl=getIntent().getStringExtra("data");
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint("搜索商品或服务");
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		iv_delete_spaceSearch = (ImageView) findViewById(R.id.iv_delete_spaceSearch);
		tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);
	}

	@Override
	protected void initData() {
		final ArrayList<String> history = preferenceConfig.getSchoolHistory();
		// A null or empty history leaves the flow layout with no adapter, so the tag area stays
		// empty.
		if (history != null && history.size() > 0) {
			for (final String str : history) {
				View inflate = LayoutInflater.from(this).inflate(R.layout.item_tag_history, null);
				TextView tv_tag_history = (TextView) inflate.findViewById(R.id.tv_tag_history);
				tv_tag_history.setText(str);

				tv_tag_history.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						et_search.setText(str);
						et_search.setSelection(et_search.getText().length());
					}
				});
			}
			// Each tag is inflated from item_demand. Tapping it only fills the box and puts the
			// cursor at the end; the user must still trigger a search.
			tagAdapter = new TagAdapter<String>(history) {

				@Override
				public View getView(FlowLayout parent, int position, final String s) {
					View inflate = LayoutInflater.from(GoodsSearchHistoryActivity.this).inflate(R.layout.item_demand, null);
					TextView tv_tag_history = (TextView) inflate.findViewById(R.id.tv_tag_history);
					tv_tag_history.setText(s);

					tv_tag_history.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_search.setText(s);
							et_search.setSelection(s.length());
						}
					});
					return inflate;
				}

				@Override
				public int getCount() {
					return super.getCount();
				}

				// Selection state is shown only by swapping the tag background; the selected tags
				// are never read anywhere here.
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
		tv_search.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		iv_delete_spaceSearch.setOnClickListener(this);
		// Maps keyboard actions to a marker string. Only an IME search action on an empty box
		// yields "", which the subscriber turns into the toast. A search action with text reuses
		// tv_search's click path, so both routes share one search routine. Every other action maps
		// to "search" and is ignored.
		RxTextView.editorActions(et_search).map(new Func1<Integer, String>() {
			@Override
			public String call(Integer action) {
				if (action == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils.isEmpty(et_search.getText().toString())) {
						return "";
					}
					tv_search.performClick();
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
		case R.id.tv_search:
			// An empty box does nothing on a button tap; the toast only appears on the keyboard
			// path.
			if (!TextUtils.isEmpty(et_search.getText().toString())) {
				addHistory(et_search.getText().toString());
				Intent intent = new Intent(this, AllGoodsSearchListAct.class);
				intent.putExtra("data", et_search.getText().toString());
				intent.putExtra("value", yjfl);
				startActivity(intent);
			}
			break;

		case R.id.iv_delete_spaceSearch:
			// Removes the tag views and stores an empty list, so the next load of this screen
			// shows no history.
			tfl_flowlayout.removeAllViews();
			ArrayList<String> list = new ArrayList<>();
			preferenceConfig.setSchoolHistory(list);
			break;
		case R.id.tv_cancle:
			finish();
			break;

		}
	}

	/**
	 * Removes every existing copy of the term through the iterator, which avoids the
	 * ConcurrentModificationException a for-each removal would throw. It then appends the term, so
	 * a repeated term moves to the end without duplicates. Example: [a, b, c] searched with b
	 * becomes [a, c, b].
	 */
	private void addHistory(String search) {
		ArrayList<String> history = preferenceConfig.getSchoolHistory();
		Iterator<String> iterator = history.iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			if (next.equals(search)) {
				iterator.remove();
			}
		}
		history.add(search);
		preferenceConfig.setSchoolHistory(history);
	}
}
