/*
 * Shows one image full screen in a zoomable PhotoView, using the path from the imagepath intent
 * extra. On API 19 and later the status bar is tinted black. A path containing the checked host
 * marker is loaded over http, and any other path as a local file. Both use the default background
 * as placeholder and error image.
 */
package com.evdevan.makerspace.activity;

import android.os.Build;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览Activity
 */
public class PreviewSinglePictureActivity extends BaseActivity {
    private PhotoView pv_imageview;
    /**
     * The path has no scheme, because initView prefixes it. It must be set before initView runs,
     * since initView reads it directly.
     */
    private String imagepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_picture);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black);
        }

    }

    @Override
    protected void initIntent() {
        imagepath = getIntent().getStringExtra("imagepath");
    }

    @Override
    protected void initView() {
        pv_imageview = (PhotoView) findViewById(R.id.pv_imageview);
        if (imagepath.contains("exampleshop")) {
            // Glide is given the application context, so the load follows the app's lifecycle
            // rather than this activity's.
            Glide.with(App.getAppContext())
                    .load("http://"+imagepath)
                    .error(R.drawable.defaut_bg)     //设置错误图片
                    .placeholder(R.drawable.defaut_bg) //设置占位图片
                    .into(pv_imageview);
        } else {
            Glide.with(App.getAppContext())
                    .load("file://"+imagepath)
                    .error(R.drawable.defaut_bg)     //设置错误图片
                    .placeholder(R.drawable.defaut_bg) //设置占位图片
                    .into(pv_imageview);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

}
