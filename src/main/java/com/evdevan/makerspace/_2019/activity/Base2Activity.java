/*
 * Base class for the 2019 screens. Each activity is added to the app-wide activities list in
 * onCreate and removed in onDestroy. setContentView looks up the shared title bar views and then
 * runs initIntent, initView, initData and initLisener in that order. Subclasses must therefore
 * call setContentView after super.onCreate. Until then the title bar fields are null and the title
 * helpers silently do nothing. The class also offers toasts and a lazily created loading dialog.
 */
package com.evdevan.makerspace._2019.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public abstract class Base2Activity extends RxAppCompatActivity implements View.OnClickListener {
    private TextView tv_back;
    private TextView tv_middle_title;
    private TextView tv_right;

    private Dialog loadingDialog;
    private PreferenceConfig preferenceConfig;

    /**
     * 初始化intent
     */
    protected void initIntent(){

    }

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化Data
     */
    protected abstract void initData();

    /**
     * 初始化Lisener
     */
    protected abstract void initLisener();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the remove in onDestroy; without that call the shared list
        // would keep destroyed activities.
        App.getAppContext().activities.add(this);
    }

    /**
     * 设置布局对象,初始化公共组件,执行通用的操作
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // These ids may be absent from a layout, leaving the fields null; every title bar helper
        // checks for null before use.
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        preferenceConfig = new PreferenceConfig(this);
        // initIntent runs first so intent data is ready for initView. initLisener runs last
        // because it attaches to views that initView has just looked up.
        initIntent();
        initView();
        initData();
        initLisener();
    }

    /**
     * 吐司消息
     *
     * @param toast
     */
    public void showToast(String toast) {
        // Uses the application context instead of this activity for the toast.
        T.show(this.getApplicationContext(), toast, Toast.LENGTH_SHORT);
    }

    /**
     * 吐司消息
     *
     * @param toast
     */
    public void showToast(int toast) {
        // The int is a string resource id resolved through getString, not a number to display.
        T.show(this.getApplicationContext(), this.getString(toast), Toast.LENGTH_SHORT);
    }

    /**
     * 显示返回按钮,点击后关闭页面
     */
    public void setBackEnable() {
        // Does nothing when the layout has no tv_back. Otherwise a tap finishes only this
        // activity.
        if (tv_back != null) {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setMiddleTitle(String title) {
        if (tv_middle_title != null)
            tv_middle_title.setText(title);
    }

    /**
     * 显示dialog
     */
    public void showLoadDialog() {
        // The dialog is created on the first call and reused afterwards, so repeated calls show
        // the same instance.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏dialog
     */
    public void dismissDialog() {
        // Safe to call before any showLoadDialog; it does nothing if the dialog was never created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 设置back按钮点击后的事件
     *
     * @param lisener
     */
    public void setBackEnable(final OnBackClickLisener lisener) {
        if (tv_back != null) {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lisener.backClick();
                }
            });
        }
    }

    /**
     * Only sets the text and shows the view; no click handler is attached here, see setRightClick.
     */
    public void setRight(String text) {
        if (tv_right != null) {
            tv_right.setText(text);
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置点击事件，每次调用都要重新setOnclickListener，如果listener为null，调用空方法
     *
     * @param lisener
     */
    public void setRightClick(final OnRightClickLisener lisener) {
        // Each call replaces the previous listener. A null lisener leaves the button visible, but
        // taps then do nothing.
        if (tv_right != null) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tv_right != null && lisener != null) {
                        lisener.rightClick();
                    }
                }
            });
        }
    }


    /**
     * Empty default, so subclasses that pass this as a listener override it and switch on the view
     * id.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getAppContext().activities.remove(this);
    }

    public interface OnRightClickLisener {
        void rightClick();
    }

    public interface OnBackClickLisener {
        void backClick();
    }
}
