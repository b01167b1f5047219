/*
 * Shows one meeting's details from a JSON string passed in the "data" extra and lets the user
 * start signing up for it. initIntent stores that string, and initView parses it to fill the views
 * and wire the address tap, so initView needs data to be set first. Tapping the address opens a
 * chooser between two navigation apps, using coordinates from the separate "signupBean" extra. The
 * sign-up button forwards both extras to StartSignupActivity, which uses the static activity
 * reference to close this screen after a successful sign-in.
 */
package com.evdevan.makerspace.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.SpannableStringUtils;
import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.SignupBean;

import org.json.JSONObject;

/**
 * 会议详情
 */
public class SignupDetailActivity extends BaseActivity {

    private String data;
    private ImageView iv_image;
    private TextView tv_introductione;
    private TextView tv_name;
    private TextView tv_signup_number;
    private TextView tv_time;
    private TextView tv_address;
    private TextView tv_signup;
    /**
     * Set in onCreate so StartSignupActivity can finish this screen once sign-in succeeds; it
     * stays null until an instance has been created.
     */
    public static SignupDetailActivity activity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_detail);
        activity=this;
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        data=getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("会议详情");
        iv_image=(ImageView)findViewById(R.id.iv_image);
        tv_introductione=(TextView)findViewById(R.id.tv_introductione);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_signup_number=(TextView)findViewById(R.id.tv_signup_number);
        tv_signup=(TextView)findViewById(R.id.tv_signup);
        try {
            // Everything below reads from the nested "list" object. Any failure, including a null
            // data string or a missing key, jumps to the catch: the remaining views stay unfilled
            // and the address listener is never attached.
            JSONObject json = new JSONObject(data);
            tv_introductione.setText(json.getJSONObject("list").getString("introduction"));
            tv_name.setText(json.getJSONObject("list").getString("meetingname"));
            SpannableStringUtils.Builder builder =
                    SpannableStringUtils.getBuilder("");
            // Builds text such as "12/50人已报名" from signnumber 12 and number 50, with only "12" in
            // the primary colour.
            SpannableStringBuilder spannableString = builder.append(json.getJSONObject("list").getString("signnumber"))
                    .setForegroundColor(getResources().getColor(R.color.colorPrimary))
                    .append("/"+json.getJSONObject("list").getString("number")+"人已报名")
                    .create();
            tv_signup_number.setText(spannableString);
            tv_time.setText(json.getJSONObject("list").getString("time"));
            tv_address.setText(json.getJSONObject("list").getString("position"));
            Glide.with(App.getAppContext()).load("http://"+json.getJSONObject("list").getString("image"))
                    .error(R.drawable.defaut_bg)
                    .placeholder(R.drawable.defaut_bg).into(iv_image);
            tv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] maps = {"百度地图", "高德地图"};
                    new AlertDialog.Builder(SignupDetailActivity.this).setItems(maps, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Coordinates and the name come from the serialized signupBean extra,
                            // not from the JSON; which is 0 for the first list item and 1 for the
                            // second.
                            SignupBean signupBean=(SignupBean)getIntent().getSerializableExtra("signupBean");
                            if(which==0){
                                openBaiduMap(Double.parseDouble(signupBean.getLatitude()),Double.parseDouble(signupBean.getLongitude()),signupBean.getAbbreviation());
                            }else if (which==1){
                                openGaoDeMap(Double.parseDouble(signupBean.getLatitude()),Double.parseDouble(signupBean.getLongitude()),signupBean.getAbbreviation());
                            }
                        }
                    }).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }
    /**
     * Opens a route to the given point in the app with this package, if it is installed, otherwise
     * shows a toast. setPackage pins the intent to that app.
     */
    private void openGaoDeMap(double dlat,double dlon,String dname){
        if(checkMapAppsIsExist(this, "com.autonavi.minimap")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(""));
            intent.setData(Uri.parse("androidamap://route?sourceApplication=2131624056&sname=我的位置&dlat="+dlat+"&dlon="+dlon+"&dname="+dname+"&dev=0&m=0&t=1"));
            startActivity(intent);

        }else{
            showToast("高德地图未安装");
        }
    }


    /**
     * 检查手机上是否安装了指定的软件
     * @param packageName：应用包名
     */
    public boolean checkMapAppsIsExist(Context context,String packageName){
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Opens transit directions to the named point with gcj02 coordinates. Without setPackage, the
     * system picks whichever app handles the baidumap scheme, once the installed check passes.
     */
    private void openBaiduMap(double dlat,double dlon,String dname){
        if(checkMapAppsIsExist(this,"com.baidu.BaiduMap")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:"+dname+"|latlng:"+dlat+","+dlon+"&coord_type=gcj02&mode=transit&sy=3&index=0&target=1"));
            startActivity(intent);

        }else{

            showToast("百度地图未安装");
        }
    }
    @Override
    protected void initLisener() {
        tv_signup.setOnClickListener(this);
    }

    /**
     * Passes on the raw JSON and the signupBean unchanged, so the next screen can read both.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_signup:
                Intent intent=new Intent(this,StartSignupActivity.class);
                intent.putExtra("data",data);
                intent.putExtra("signupBean",getIntent().getSerializableExtra("signupBean"));
                startActivity(intent);
                break;
        }
    }
}
