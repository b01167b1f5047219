/*
 * Collects a nickname and one avatar image and saves them as the user's profile, then opens
 * MainActivity. initData sets up the shared ImagePicker for a single pick. Tapping the avatar
 * opens the picker grid, and onActivityResult keeps the chosen path in avatarPath and shows it as
 * a circle. The save button checks both inputs. uploadDatas then runs two blocking posts on an IO
 * thread: first the compressed image, whose returned array's first entry becomes the photo field,
 * then the profile edit. The result comes back on the main thread, where a sta of "1" means
 * success.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

/**
 * 完善用户信息
 */

public class PrefectUserInfoAct extends BaseActivity {

    private ImageView iv_head_prefectInfo;
    private EditText ed_nickName_prefectInfo;
    /**
     * Local path of the picked avatar. It stays empty until onActivityResult sets it, and the save
     * button will not start an upload while it is empty.
     */
    private String avatarPath = "";
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult, so only
     * this activity's picker launch is accepted.
     */
    private final int IMAGE_PICKER = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefectinfo);
    }

    @Override
    protected void initView() {
        ed_nickName_prefectInfo = (EditText) findViewById(R.id.ed_nickName_prefectInfo);
        iv_head_prefectInfo = (ImageView) findViewById(R.id.iv_head_prefectInfo);
    }

    @Override
    protected void initData() {
        setMiddleTitle(getString(R.string.register_info_title));
        setRight(getString(R.string.save));
        // ImagePicker is a singleton, so the settings made here stay on it for every later picker
        // launch in the app.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());//设置图片加载器
        // A limit of one image, even with multi mode on, is why onActivityResult reads only the
        // first item of the returned list.
        imagePicker.setSelectLimit(1);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);//是否裁剪
        imagePicker.setMultiMode(true);
    }

    @Override
    protected void initLisener() {
        iv_head_prefectInfo.setOnClickListener(this);

        // The right title button, labelled by setRight in initData, acts as the save button.
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_prefectInfo:
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);
                break;
            // Leaving from the left title button goes to MainActivity and finishes this screen, so
            // it is not left on the back stack.
            case R.id.tv_left:
                Intent intetn = new Intent(this, MainActivity.class);
                startActivity(intetn);
                finish();
                break;

            case R.id.tv_right:
                // Checks run in order: an empty nickname is reported first, then a missing avatar.
                // The upload starts only when both are present.
                if (TextUtils.isEmpty(ed_nickName_prefectInfo.getText().toString())) {

                    showToast("请输入昵称！");
                } else {
                    if (TextUtils.isEmpty(avatarPath)) {

                        showToast("用户头像不能为空！");
                    } else {
                        uploadDatas();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying the picker's item result code are handled. A cancelled pick leaves
        // avatarPath and the preview unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {

            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // The path is kept for the upload and also drawn through the circle transform. The
                // default head icon shows while the image loads and if it fails.
                avatarPath = images.get(0).getPath();
                Glide.with(this).load(avatarPath)
                        .error(R.mipmap.icon_defaute_head)
                        .placeholder(R.mipmap.icon_defaute_head)
                        .transform(new CircleTransform(this))
                        .into(iv_head_prefectInfo);
            } else {
                //没有数据
                showToast("没有数据");
            }
        }

    }

    private void uploadDatas() {


        // Form fields for the profile edit request. The map is final so the background map step
        // can add the photo and the fixed fields to it before posting.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickname", ed_nickName_prefectInfo.getText().toString());
        params.put("tok", preferenceConfig.getToken());
        params.put("rol", preferenceConfig.getClientState());
        params.put("uid", preferenceConfig.getUid());
        // The emitted string is the image upload endpoint. The loading dialog opens on subscribe,
        // the chain is tied to the activity lifecycle, and the map step runs on the IO scheduler
        // because both posts block.
        Observable.just("http://api.exampleshop.example/index.php?g=user&m=public&a=app_upload")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        String tokenpath="";
                        try {
                            Param[] param = {new Param("tok", preferenceConfig.getToken()), new Param("uid", preferenceConfig.getUid())};
                            // Luban compresses the avatar file, which is posted as the multipart
                            // field "file" together with tok and uid. The reply is parsed as a
                            // JSON array whose first string is the stored photo path.
                            String datas = OkHttpClientManager.post(s, "file", Luban.get(PrefectUserInfoAct.this).load(new File(avatarPath), 3), param);
                            JSONArray jsonArray = new JSONArray(datas);
                            tokenpath = jsonArray.getString(0);

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        JSONObject jsonObject=null;
                        try {
                            // The remaining profile fields are sent empty and type is fixed to
                            // "1". If the post or the parsing throws, jsonObject stays null and
                            // null is passed on.
                            params.put("photo", tokenpath);
                            params.put("cityID", "");
                            params.put("email", "");
                            params.put("sex", "");
                            params.put("tel1", "");
                            params.put("IDnumber", "");
                            params.put("type", "1");
                            jsonObject = new JSONObject(OkHttpClientManager.post("http://api.exampleshop.example/index.php?g=user&m=profile&a=app_user_edit", params));

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // The dialog is dismissed in onCompleted, onError and onNext alike, so it
                    // closes whichever way the chain ends.
                    @Override
                    public void onCompleted() {

                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject t) {
                        try {
                            dismissDialog();
                            // A sta of "1" shows a toast, opens MainActivity and finishes this
                            // screen. Any other value shows the server's err text instead, and
                            // no reply (a failed upload or post) shows a save failure.
                            if (t != null && "1".equals(t.getString("sta"))) {

                                showToast("保存成功");
                                Intent intent=new Intent(PrefectUserInfoAct.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {

                                showToast(t == null ? "保存失败" : t.getString("err"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
