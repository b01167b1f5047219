/*
 * Shows the signed-in user's profile, lets the user edit it, and saves it back to the server.
 * getPersonInfo fetches the profile with the stored token and uid and fills the rows. It masks the
 * ID number and phone on screen but keeps the full values in idnumber and tel1. The title-bar
 * right button switches between view mode ("修改") and edit mode ("保存"), and row taps open
 * ChangeInfoActivity, the address picker or the image grid only in edit mode; their results come
 * back through onActivityResult. Saving checks the phone and posts every row's text; a picked
 * avatar is uploaded right away by uploadPicture.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.widget.WheelView;

import com.blankj.utilcode.utils.RegexUtils;
import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.net.Param;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

public class PersonInfoActivity extends BaseActivity {
    private RelativeLayout rr_parent;
    private TextView tv_nike_name, tv_email, tv_sex, tv_idcard_num, tv_address, tv_phone;
    private ImageView iv_nike_name, iv_email, iv_sex, iv_idcard_num, iv_address, iv_phone, iv_photo;
    private RelativeLayout rr_nike_name, rr_email, rr_sex, rr_idcard_num, rr_address, rr_phone, rr_icon;
    private ImageView iv_icon_head;
    /**
     * Server path of an avatar uploaded on this screen; it stays empty until an upload succeeds,
     * and savePersonInfo sends it only when it is non-empty.
     */
    private String photoUrl = "";
    /**
     * Request code for the image grid, matched against requestCode in onActivityResult next to the
     * codes 11 to 16 used for the text rows.
     */
    private final int IMAGE_PICKER = 0;

    //个人信息的原始数据
    private String idnumber = "", tel1 = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
    }

    @Override
    protected void initView() {
        rr_parent = (RelativeLayout) findViewById(R.id.rr_parent);
        iv_icon_head = (ImageView) findViewById(R.id.iv_icon_head);
        tv_nike_name = (TextView) findViewById(R.id.tv_nike_name);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_idcard_num = (TextView) findViewById(R.id.tv_idcard_num);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        iv_nike_name = (ImageView) findViewById(R.id.iv_nike_name);
        iv_email = (ImageView) findViewById(R.id.iv_email);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        iv_idcard_num = (ImageView) findViewById(R.id.iv_idcard_num);
        iv_address = (ImageView) findViewById(R.id.iv_address);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        rr_nike_name = (RelativeLayout) findViewById(R.id.rr_nike_name);
        rr_email = (RelativeLayout) findViewById(R.id.rr_email);
        rr_sex = (RelativeLayout) findViewById(R.id.rr_sex);
        rr_idcard_num = (RelativeLayout) findViewById(R.id.rr_idcard_num);
        rr_address = (RelativeLayout) findViewById(R.id.rr_address);
        rr_phone = (RelativeLayout) findViewById(R.id.rr_phone);
        rr_icon = (RelativeLayout) findViewById(R.id.rr_icon);
        setMiddleTitle("个人基本信息");
        // The screen starts in view mode; the right button's text is the only record of the mode,
        // and every click handler branches on it.
        setRight("修改");

        // Fetched after every view is bound, because the fetch's callback writes into these text
        // and image views.
        getPersonInfo();
    }


    @Override
    protected void initData() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        // Multi mode with a select limit of 1 means the result list holds at most one item, which
        // onActivityResult reads at index 0.
        imagePicker.setSelectLimit(1);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(true);

    }

    @Override
    protected void initLisener() {
        setBackEnable(new OnBackClickLisener() {
            @Override
            public void backClick() {
                // In edit mode, pressing back hides the edit icons and closes the screen without
                // calling savePersonInfo, so unsaved changes are dropped.
                if ("保存".equals(tv_right.getText().toString())) {
                    iv_nike_name.setVisibility(View.INVISIBLE);
                    iv_email.setVisibility(View.INVISIBLE);
                    iv_sex.setVisibility(View.INVISIBLE);
                    iv_idcard_num.setVisibility(View.INVISIBLE);
                    iv_address.setVisibility(View.INVISIBLE);
                    iv_phone.setVisibility(View.INVISIBLE);
                    iv_photo.setVisibility(View.INVISIBLE);
                    finish();
                } else {
                    finish();
                }
            }
        });
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Entering edit mode shows an edit icon on each row and makes the rows clickable
                // in onClick.
                if ("修改".equals(tv_right.getText().toString())) {
                    iv_nike_name.setVisibility(View.VISIBLE);
                    iv_email.setVisibility(View.VISIBLE);
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_idcard_num.setVisibility(View.VISIBLE);
                    iv_address.setVisibility(View.VISIBLE);
                    iv_phone.setVisibility(View.VISIBLE);
                    iv_photo.setVisibility(View.VISIBLE);

                    // Puts the full ID number and phone back in place of the masked text, so the
                    // editor and the later save both see the real values rather than the
                    // asterisks.
                    tv_idcard_num.setText(idnumber);
                    tv_phone.setText(tel1);

                    setRight("保存");
                } else {
                    // Only the phone is checked before saving; a failed check leaves the screen in
                    // edit mode so the user can correct it.
                    if (!RegexUtils.isMobileSimple(tv_phone.getText().toString())) {
                        showToast("手机号码格式不正确!");
                    } else {
                        iv_nike_name.setVisibility(View.INVISIBLE);
                        iv_email.setVisibility(View.INVISIBLE);
                        iv_sex.setVisibility(View.INVISIBLE);
                        iv_idcard_num.setVisibility(View.INVISIBLE);
                        iv_address.setVisibility(View.INVISIBLE);
                        iv_phone.setVisibility(View.INVISIBLE);
                        iv_photo.setVisibility(View.INVISIBLE);

                        // The button returns to view mode before the request is sent, so a failed
                        // save still leaves view mode, with the unmasked values still on screen.
                        setRight("修改");

                        savePersonInfo();
                    }
                }
            }
        });

        rr_icon.setOnClickListener(this);
        rr_nike_name.setOnClickListener(this);
        rr_email.setOnClickListener(this);
        rr_sex.setOnClickListener(this);
        rr_idcard_num.setOnClickListener(this);
        rr_phone.setOnClickListener(this);
        rr_address.setOnClickListener(this);
        rr_parent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rr_nike_name:
                // "修改" means view mode, so taps do nothing there; each row below uses the same
                // guard.
                if (!"修改".equals(tv_right.getText().toString())) {
                    intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "昵称");
                    intent.putExtra("data", "请输入昵称");
                    intent.putExtra("content", tv_nike_name.getText().toString());
                    // Request code 11 is mapped back to the nickname row in onActivityResult; 12,
                    // 13, 14 and 16 below do the same for email, ID number, phone and sex.
                    startActivityForResult(intent, 11);
                }
                break;
            case R.id.rr_email:
                if (!"修改".equals(tv_right.getText().toString())) {
                    intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "邮箱");
                    intent.putExtra("data", "请输入邮箱");
                    intent.putExtra("content", tv_email.getText().toString());
                    startActivityForResult(intent, 12);
                }
                break;
            case R.id.rr_sex:
                if (!"修改".equals(tv_right.getText().toString())) {
                    intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "性别");
                    intent.putExtra("data", "请选择性别");
                    // Unlike the other rows, no current value is passed for sex, only the title
                    // and prompt.
                    startActivityForResult(intent, 16);
                }
                break;
            case R.id.rr_idcard_num:
                if (!"修改".equals(tv_right.getText().toString())) {
                    intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "身份证号");
                    intent.putExtra("data", "请输入身份证号");
                    intent.putExtra("content", tv_idcard_num.getText().toString());
                    startActivityForResult(intent, 13);
                }
                break;
            case R.id.rr_phone:
                if (!"修改".equals(tv_right.getText().toString())) {
                    intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "联系方式");
                    intent.putExtra("data", "请输入联系方式");
                    intent.putExtra("content", tv_phone.getText().toString());
                    startActivityForResult(intent, 14);
                }
                break;
            case R.id.rr_address:
                if (!"修改".equals(tv_right.getText().toString())) {
                    // cityDialog supplies the province tree as an Observable, and a new picker is
                    // built for each list it emits.
                    Observable<ArrayList<Province>> observable = cityDialog();
                    observable.subscribe(new Action1<ArrayList<Province>>() {
                        @Override
                        public void call(ArrayList<Province> provinces) {
                            AddressPicker picker = new AddressPicker(PersonInfoActivity.this, provinces);
                            picker.setColumnWeight(0.8f, 1f, 1f);
                            picker.setCycleDisable(true);
                            picker.setCanceledOnTouchOutside(false);
                            picker.setSubmitTextColor(0xffa52e28);
                            picker.setCancelTextColor(0xffa52e28);
                            picker.setTopLineColor(0xffa52e28);
                            picker.setTopLineColor(0xffa52e28);
                            picker.setTextColor(0xffa52e28,0xff999999);
                            WheelView.DividerConfig config = new WheelView.DividerConfig();
                            config.setColor(0xffa52e28);
                            picker.setDividerConfig(config);
                            picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                                @Override
                                public void onAddressPicked(Province province, City city, County county) {
                                    // The picked names are joined with dashes, for example
                                    // "A-B-C", and this text is what savePersonInfo later sends as
                                    // cityID.
                                    tv_address.setText(String.format("%s-%s-%s", province.getAreaName(), city.getAreaName(), county.getAreaName()));
                                }
                            });
                            picker.show();
                        }
                    });
                }
                break;
            case R.id.rr_icon:
                if (!"修改".equals(tv_right.getText().toString())) {
                    intent = new Intent(this, ImageGridActivity.class);
                    // Opens the image grid configured in initData; the chosen image returns under
                    // IMAGE_PICKER.
                    startActivityForResult(intent, IMAGE_PICKER);
                }
                break;
            case R.id.rr_parent:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String info;
        // A null result intent changes nothing; resultCode is not checked, so any returned
        // intent's "info" extra is written to the row that matches its request code.
        if (data != null) {
            info = data.getStringExtra("info");
            switch (requestCode) {
                case 11:
                    tv_nike_name.setText(info);
                    break;
                case 12:
                    tv_email.setText(info);
                    break;
                case 13:
                    tv_idcard_num.setText(info);
                    break;
                case 14:
                    tv_phone.setText(info);
                    break;
                case 16:
                    tv_sex.setText(info);
                    break;
                case IMAGE_PICKER:
                    if (data != null) {
                        // The grid returns its selection as a serializable list under this key;
                        // with the select limit of 1, index 0 is the only picked image.
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        String avatarPath = images.get(0).getPath();
                        // The avatar is uploaded as soon as it is picked, and its server path only
                        // reaches the profile on the next save.
                        uploadPicture(avatarPath);
                    }
                    break;
            }
        }
    }


    //保存个人信息
    private void savePersonInfo() {

        // The empty string only starts the chain; the real input is read from the views in the
        // first map.
        Observable.just("")
                .compose(this.<String>bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .map(new Func1<String, Map<String, String>>() {  //设置请求参数
                    @Override
                    public Map<String, String> call(String s) {
                        Map<String, String> params = new HashMap<>();
                        params.put("tok", preferenceConfig.getToken());
                        params.put("uid", preferenceConfig.getUid());
                        params.put("nickname", tv_nike_name.getText().toString());
                        // A photo is sent only after an upload on this screen succeeded; otherwise
                        // the key is left out.
                        if (!TextUtils.isEmpty(photoUrl)) {
                            params.put("photo", photoUrl);
                        }
                        // The address row text, either the stored cityid or the dashed names from
                        // the picker, is sent as cityID.
                        params.put("cityID", tv_address.getText().toString());
                        params.put("email", tv_email.getText().toString());
                        params.put("sex", tv_sex.getText().toString());
                        params.put("tel1", tv_phone.getText().toString());
                        params.put("IDnumber", tv_idcard_num.getText().toString());
                        params.put("type", "1");
                        return params;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Map<String, String>, JSONObject>() {
                    @Override
                    public JSONObject call(Map<String, String> map) {
                        JSONObject object = null;
                        try {
                            // Any network or parse failure is caught here and turned into a null
                            // object, so onError is not reached for these; onNext handles null as
                            // a failed save.
                            String error = OkHttpClientManager.post("http://api.example/index.php?g=user&m=profile&a=app_user_edit", map);
                            object = new JSONObject(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        dismissDialog();
                        // A null response shows the failure toast, while a response whose "sta" is
                        // not "1" shows nothing.
                        if (json != null) {
                            try {
                                if ("1".equals(json.getString("sta"))) {
                                    showToast("修改用户信息成功！");

                                    setRight("修改");

                                    //隐藏部分身份证号
                                    idnumber = tv_idcard_num.getText().toString();
                                    if (!TextUtils.isEmpty(idnumber)) {
                                        // Characters 6 to 13 become eight asterisks, for example
                                        // "123456789012345678" shows as "123456********5678"; an
                                        // ID shorter than 6 characters throws here, and the catch
                                        // below skips the phone masking too.
                                        StringBuffer sbcard = new StringBuffer(idnumber).replace(6, 14, "********");
                                        tv_idcard_num.setText(sbcard);
                                    }

                                    //隐藏部分手机号
                                    tel1 = tv_phone.getText().toString();
                                    if (!TextUtils.isEmpty(tel1)) {
                                        // Characters 3 to 6 become four asterisks, for example
                                        // "12345678901" shows as "123****8901".
                                        StringBuffer sbphone = new StringBuffer(tel1).replace(3, 7, "****");
                                        tv_phone.setText(sbphone.toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast("修改用户信息失败！");
                        }
                    }
                });
    }


    //上传头像
    private void uploadPicture(final String path) {

        // The upload address is the single item; the map below receives it as s.
        Observable.just("http://api.example/index.php?g=user&m=public&a=app_upload")
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String picPath = null;
                        try {
                            //设置所有要上传的参数
                            final Param[] pm = new Param[2];
                            pm[0] = new Param("tok", preferenceConfig.getToken());
                            pm[1] = new Param("uid", preferenceConfig.getUid());

                            File file = new File(path);
                            // The picked image is compressed with Luban before upload, and the
                            // returned file replaces the original reference.
                            file = Luban.get(PersonInfoActivity.this).load(file, 3);
                            // Returns the raw response text; any exception leaves picPath null.
                            picPath = OkHttpClientManager.post(s, "file", file, pm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return picPath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(String json) {
                        try {
                            dismissDialog();
                            JSONArray array = new JSONArray(json);
                            if (array.length() > 0) {
                                // Kept for savePersonInfo, which sends it as "photo" on the next
                                // save.
                                photoUrl = array.getString(0);

                                // The application context is used here, while getPersonInfo loads
                                // with the activity; both apply the same round crop and default
                                // head image.
                                Glide.with(App.getAppContext())
                                        .load("http://" + photoUrl)
                                        .transform(new CircleTransform(PersonInfoActivity.this))
                                        .error(R.mipmap.icon_defaute_head)
                                        .placeholder(R.mipmap.icon_defaute_head)
                                        .into(iv_icon_head);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("上传头像失败！");
                        }

                    }
                });
    }


    //获取个人信息
    private void getPersonInfo() {
        // The endpoint from ApiConfig is the single item, and the map below posts to it.
        Observable.just(ApiConfig.USER_GETINFO)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // As in savePersonInfo, failures become a null object, and a null object
                        // leaves the rows unchanged.
                        JSONObject object = null;
                        try {
                            //设置表单内容
                            Map<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            //向服务器发送请求
                            String error = OkHttpClientManager.post(s, params);
                            object = new JSONObject(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        dismissDialog();
                        try {
                            if (json != null) {
                                // Only a "sta" of "1" fills the rows; any other value leaves them
                                // as laid out.
                                if ("1".equals(json.getString("sta"))) {
                                    // The "user" object holds every profile field read below;
                                    // getString throws if a key is missing.
                                    JSONObject user = json.getJSONObject("user");

                                    //身份证号的原始数据
                                    idnumber = user.getString("idnumber");

                                    //加载个人信息
                                    Glide.with(PersonInfoActivity.this)
                                            .load("http://" + user.getString("photo"))
                                            .transform(new CircleTransform(PersonInfoActivity.this))
                                            .error(R.mipmap.icon_defaute_head)
                                            .placeholder(R.mipmap.icon_defaute_head)
                                            .into(iv_icon_head);

                                    //隐藏部分身份证号
                                    try {
                                        // An ID shorter than 6 characters makes replace throw;
                                        // this inner catch keeps that from stopping the remaining
                                        // fields.
                                        if (!TextUtils.isEmpty(idnumber)) {
                                            StringBuffer sbcard = new StringBuffer(idnumber).replace(6, 14, "********");
                                            tv_idcard_num.setText(sbcard);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //隐藏部分手机号
                                    try {
                                        // The raw phone is shown first, so if masking throws on a
                                        // number shorter than 3 characters, the full number stays
                                        // visible.
                                        tv_phone.setText(user.getString("tel1"));
                                        // The full number is kept before masking, for the switch
                                        // to edit mode.
                                        tel1 = user.getString("tel1");
                                        if (!TextUtils.isEmpty(tel1)) {
                                            StringBuffer sbphone = new StringBuffer(tel1).replace(3, 7, "****");
                                            tv_phone.setText(sbphone.toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // These reads sit under the outer catch only, so a missing key
                                    // stops the remaining rows from being filled.
                                    tv_nike_name.setText(user.getString("nickname"));
                                    tv_email.setText(user.getString("email"));
                                    tv_sex.setText(user.getString("sex"));
                                    // The stored cityid is shown as the address text, and
                                    // savePersonInfo sends that text back as cityID.
                                    tv_address.setText(user.getString("cityid"));

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
}
