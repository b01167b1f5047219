/*
 * Lets the user edit one profile or form field, chosen by the TITLE extra, and returns the entered
 * value to the caller as an "info" string with RESULT_OK. initData reads TITLE, "data" (used as
 * the hint) and "content" (the prefill). It then sets up one input: the general et_info
 * field, the et_bussness_name field for 商家简介, or the ll_sex row picker for 性别. rightClick checks
 * the text against a rule picked by the same title string and then finishes. The gender rows
 * finish directly from onClick. The title string is the only state linking screen setup to
 * validation, so a new title needs a branch in both chains.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

/**
 * 修改个人信息
 */
public class ChangeInfoActivity extends BaseActivity implements BaseActivity.OnRightClickLisener
{
    /**
     * General input used for every title except 商家简介 and 性别; its text is the value rightClick
     * returns.
     */
    private EditText et_info;
    /**
     * Screen title and also the mode key: initData and rightClick branch on exact string matches.
     * An unmatched or null title leaves every input as the layout defines it.
     */
    private String title;
    /**
     * Hint text from the "data" extra, applied to whichever input the title selects.
     */
    private String hint;
    /**
     * Holds the two gender rows; made visible only for the 性别 title.
     */
    private LinearLayout ll_sex;
    private RelativeLayout rr_man;
    private RelativeLayout rr_woman;
    /**
     * Input used only for 商家简介; rightClick reads this field instead of et_info for that title.
     */
    private EditText et_bussness_name;
    /**
     * Existing value from the "content" extra; when non-empty it is prefilled into the input the
     * title selects.
     */
    private String content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
    }


    @Override
    protected void initView()
    {
        // All inputs are bound here because initData dereferences several of them to change
        // visibility, hint and input type.
        et_info = (EditText) findViewById(R.id.et_info);
        et_bussness_name= (EditText) findViewById(R.id.et_bussness_name);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        rr_man = (RelativeLayout) findViewById(R.id.rr_man);
        rr_woman = (RelativeLayout) findViewById(R.id.rr_woman);
    }

    @Override
    protected void initData()
    {
        // Any of the three extras may be null. Every comparison below puts the constant first, so
        // a null title falls through all branches without throwing.
        title = getIntent().getStringExtra("TITLE");
        hint = getIntent().getStringExtra("data");
        content = getIntent().getStringExtra("content");
        setMiddleTitle(title);
        // The gender screen saves by tapping a row, so it gets no Save button; every other title,
        // including unknown ones, does.
        if(!"性别".equals(title))
        {
            setRight(getString(R.string.save));
        }
        // The prefill targets et_bussness_name for 商家简介 and et_info for every other title.
        if(!TextUtils.isEmpty(content))
        {
            ("商家简介".equals(title) ? et_bussness_name : et_info).setText(content);
        }

        if("性别".equals(title))
        {
            ll_sex.setVisibility(View.VISIBLE);
            et_info.setVisibility(View.GONE);
            // tv_right is hidden as well, since no Save action applies; the choice is delivered by
            // onClick on rr_man or rr_woman.
            tv_right.setVisibility(View.GONE);
        }else if("邮箱".equals(title))
        {
            // Only the keyboard type changes here; the email format is checked later in
            // rightClick.
            et_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            et_info.setHint(hint);
            et_info.setVisibility(View.VISIBLE);
        }else if("联系方式".equals(title))
        {
            et_info.setInputType(InputType.TYPE_CLASS_PHONE);
            et_info.setHint(hint);
            et_info.setVisibility(View.VISIBLE);
        }else if("商家名称".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }else if("商家简介".equals(title))
        {
            // 商家简介 is edited through et_bussness_name, which is why rightClick handles this title
            // before all others.
            et_bussness_name.setVisibility(View.VISIBLE);
            et_bussness_name.setHint(hint);
        }else if("学校名称".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }else if("身份证号".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }else if("昵称".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }
        else if("物品名称".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }
        else if("物品重量".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
            // Digits only, and at most 5 characters, so the largest value that can be typed is
            // 99999. setFilters replaces any filters the field already had.
            et_info.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        }
        else if("声明价值".equals(title))
        {
            // Same numeric input with a five-character limit as 物品重量.
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
            et_info.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        }
        else if("我的地址详情".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }
        else if("我的名字".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);

        }
        else if("我的电话".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
            // Phone keypad only; rightClick checks this field for emptiness, not format.
            et_info.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else if("收货地址详情".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);

        }
        else if("收货人".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }
        else if("电话".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
            et_info.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else if("商品名称".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }
        else if("商品描述".equals(title))
        {
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }
        else if("商品价格".equals(title))
        {
            // 商品价格 keeps the field's default input type, unlike the numeric weight and value
            // fields.
            et_info.setVisibility(View.VISIBLE);
            et_info.setHint(hint);
        }

    }

    @Override
    protected void initLisener()
    {
        // The activity is both the right-button callback and the click listener for the gender
        // rows, so rightClick and onClick are the only paths here that set a result.
        setRightClick(this);
        setBackEnable();
        rr_man.setOnClickListener(this);

        rr_woman.setOnClickListener(this);

    }


    /**
     * 商家简介 returns the et_bussness_name text without any check. Every other title runs at most one
     * validation branch. A failure shows a toast and returns without finishing, so the user stays
     * on the screen. A title with no branch returns whatever et_info holds, even an empty string.
     */
    @Override
    public void rightClick()
    {
        Intent data = new Intent();
        if("商家简介".equals(title))
        {
            data.putExtra("info", (et_bussness_name.getText().toString()));
            setResult(RESULT_OK, data);
            finish();
        }else {
            if ("邮箱".equals(title))
            {
                // Format check via RegexUtils.isEmail; a mismatch keeps the screen open.
                if (!RegexUtils.isEmail(et_info.getText().toString()))
                {
                    showToast("您输入的邮箱格式不正确");
                    return;
                }
            } else if ("身份证号".equals(title))
            {
                // Only the length is checked, not the characters. For example, 17 characters are
                // rejected and any 18 are accepted.
                if (et_info.getText().toString().length() != 18)
                {
                    showToast("您输入的身份证号格式不正确");
                    return;
                }
            } else if ("学校名称".equals(title))
            {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("请您输入学校名称");
                    return;
                }
            } else if ("姓名".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("请您输入姓名");
                    return;
                }
            } else if ("联系方式".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("请您联系方式");
                    return;
                }
            }

            else if ("商家名称".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("商家名称不能为空");
                    return;
                }
            }
            else if ("昵称".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("昵称不能为空");
                    return;
                }else if(et_info.getText().length()>10)
                {
                    showToast("昵称不能超过10个字");
                    return;
                }
            }
            else if ("物品名称".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("物品名称不能为空");
                    return;
                }
            }
            else if ("物品重量".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("物品重量不能为空");
                    return;
                }
            }
            else if ("声明价值".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("声明价值不能为空");
                    return;
                }
            }
            else if ("我的地址详情".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("我的地址详情不能为空");
                    return;
                }
            }
            else if ("我的名字".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("我的名字不能为空");
                    return;
                }
            }
            else if ("我的电话".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("我的电话不能为空");
                    return;
                }
            }
            else if ("收货地址详情".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("收货地址详情不能为空");
                    return;
                }
            }
            else if ("收货人".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("收货人姓名不能为空");
                    return;
                }
            }
            else if ("电话".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("收货人电话不能为空");
                    return;
                }
            }

            else if ("商品名称".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("商品名称不能为空");
                    return;
                }
            }
            else if ("商品描述".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("商品描述不能为空");
                    return;
                }
            }
            else if ("商品价格".equals(title)) {
                if (TextUtils.isEmpty(et_info.getText())) {
                    showToast("商品价格不能为空");
                    return;
                }
            }



            // Reached only when the matching check passed or no check applies. The raw text goes
            // back untrimmed under "info".
            data.putExtra("info", (et_info.getText().toString()));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        // The base handler runs first; the switch then handles only the two gender rows and
        // ignores every other id.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.rr_man :
                // Picking a row returns its fixed label as the result and closes at once, with no
                // Save step.
                Intent data1 = new Intent();
                data1.putExtra("info", ("男"));
                setResult(RESULT_OK, data1);
                finish();
                break;

            case R.id.rr_woman:
                Intent data2 = new Intent();
                data2.putExtra("info", ("女"));
                setResult(RESULT_OK, data2);
                finish();
                break;
        }
    }
}
