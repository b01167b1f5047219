/*
 * Another one-field input screen whose title, hint, prefilled text, input type and list position
 * all come from extras read in initIntent. initView uses those fields, so initIntent must run
 * before it. 确定 returns the text under "info" and echoes the position back.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

//通用输入界面
public class CommonFillActivity extends BaseActivity {
    private EditText et_input;
    /**
     * -1 in either field means the caller sent no such extra.
     */
    private int inputtype, position;
    private String title, hint, content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fill);
    }

    @Override
    protected void initView() {
        et_input = (EditText) findViewById(R.id.et_input);
        et_input.setHint(hint);
        // With -1 the layout's own input type stays; any other value is passed straight to
        // setInputType.
        if (inputtype != -1) {
            et_input.setInputType(inputtype);
        }
        if (!TextUtils.isEmpty(content)) {
            et_input.setText(content);
        }
        setMiddleTitle(title);
        setBackEnable();
        setRight("确定");

    }

    @Override
    protected void initIntent() {
        title = getIntent().getStringExtra("TITLE");
        hint = getIntent().getStringExtra("hint");
        content = getIntent().getStringExtra("content");
        inputtype = getIntent().getIntExtra("inputtype", -1);
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent();
                intent.putExtra("info", et_input.getText().toString());
                // The position is echoed only when the caller supplied one, letting the caller
                // match the text to one of its rows; otherwise the result carries only "info".
                if (position != -1) {
                    intent.putExtra("position", position);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
