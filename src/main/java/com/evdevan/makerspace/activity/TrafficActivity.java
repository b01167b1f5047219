/*
 * Lets the user edit three surrounding-transport descriptions (public transit, parking and bicycle
 * storage) and returns them to the caller. An optional "info" String array pre-fills the fields.
 * The right title-bar button checks that none is empty, then finishes with RESULT_OK and an "info"
 * array holding the three texts.
 */
package com.evdevan.makerspace.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

public class TrafficActivity extends BaseActivity {

  /**
   * Incoming values, read as index 0 transit, 1 parking and 2 bike; when non-null the array must
   * hold at least three elements.
   */
  private String[] data;
  private EditText et_traffic;
  private EditText et_park;
  private EditText et_bike;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);
    }

    @Override
    protected void initIntent() {
        data = (String[]) getIntent().getSerializableExtra("info");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("周围交通");
        setRight("确定");

        et_traffic = findViewById(R.id.et_traffic);
        et_park = findViewById(R.id.et_park);
        et_bike = findViewById(R.id.et_bike);

        // Without the extra, the three fields start blank.
        if (data != null) {
            et_traffic.setText(data[0]);
            et_park.setText(data[1]);
            et_bike.setText(data[2]);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Fields are checked in order; the first empty one shows its toast and returns
                // before any result is set, so the screen stays open.
                if (TextUtils.isEmpty(et_traffic.getText().toString())){
                    showToast("公共交通信息不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(et_park.getText().toString())){
                    showToast("停车场信息不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(et_bike.getText().toString())){
                    showToast("自行车存放信息不能为空!");
                    return;
                }
                // The array has length 5, but only indices 0 to 2 are filled, so a caller that
                // reads indices 3 or 4 gets null.
                String[] data = new String[5];
                data[0] = et_traffic.getText().toString();
                data[1] = et_park.getText().toString();
                data[2] = et_bike.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("info",data);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }
}
