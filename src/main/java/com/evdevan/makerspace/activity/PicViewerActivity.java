/*
 * Shows pictures full screen, one zoomable page each, starting at the tapped one. The "pic" extra
 * holds the list: http addresses, local file paths, or server paths without a scheme. "currentId"
 * is the page to open. The counter shows the page number over the count; a tap on a picture
 * closes the viewer.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ViewPagerAdapter;
import com.evdevan.makerspace.base.BaseActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 多图预览
 */
public class PicViewerActivity extends BaseActivity {
    private ViewPager vp_pic;
    private TextView tv_index;
    private ArrayList<String> pics;
    private int currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_viewer);
    }

    @Override
    protected void initIntent() {
        pics = (ArrayList<String>) getIntent().getSerializableExtra("pic");
        if (pics == null) {
            pics = new ArrayList<>();
        }
        currentId = getIntent().getIntExtra("currentId", 0);
    }

    @Override
    protected void initView() {
        vp_pic = (ViewPager) findViewById(R.id.vp_pic);
        tv_index = (TextView) findViewById(R.id.tv_index);
        ArrayList<View> pages = new ArrayList<>();
        for (String pic : pics) {
            PhotoView photoView = new PhotoView(this);
            String url = pic.startsWith("http") || pic.startsWith("/") ? pic : "http://" + pic;
            Glide.with(this).load(url).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(photoView);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            pages.add(photoView);
        }
        vp_pic.setAdapter(new ViewPagerAdapter(pages));
        vp_pic.setCurrentItem(currentId);
        showIndex(vp_pic.getCurrentItem());
    }

    private void showIndex(int position) {
        tv_index.setText(String.format("%d/%d", position + 1, pics.size()));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        vp_pic.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }
}
