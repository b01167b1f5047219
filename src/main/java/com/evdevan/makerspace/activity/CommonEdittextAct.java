/*
 * Generic one-field edit screen: the caller passes a title, an optional starting value and an item
 * id as extras, and the 确定 button in the title bar returns the typed text to the caller under
 * "data" with RESULT_OK.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

//通用输入界面
public class CommonEdittextAct extends BaseActivity {
    /**
     * Defaults to empty, so without a title extra the hint reads just "请输入" and the middle title
     * is blank.
     */
    private String titleStr = "";
    private String values = "";
    // type -1=默认，
    private int type = -1;

    private EditText mEd_input_commonEdittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_edit);
    }

    @Override
    protected void initView() {
        mEd_input_commonEdittext = (EditText) findViewById(R.id.ed_input_commonEdittext);
        if (getIntent().hasExtra("business_title")) {
            titleStr = getIntent().getStringExtra("business_title");
        }
        if (getIntent().hasExtra("item_id")) {
            type = getIntent().getIntExtra("item_id",-1);
        }
        if (getIntent().hasExtra("business_values")) {
            values = getIntent().getStringExtra("business_values");
        }
        // A non-empty starting value is shown as editable text; otherwise the hint is built from
        // the title, e.g. title "姓名" gives the hint "请输入姓名".
        if (!TextUtils.isEmpty(values)) {
            mEd_input_commonEdittext.setText(values);
        }else {
            mEd_input_commonEdittext.setHint("请输入"+titleStr);
        }
        setMiddleTitle(titleStr);
        setBackEnable();
        switch (type){
            case -1:
                break;
            case  0:
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRight("确定");
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent();
                // The text is returned exactly as typed, an empty string included; leaving with
                // the back button sets no result here.
                intent.putExtra("data",mEd_input_commonEdittext.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
