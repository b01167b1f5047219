/*
 * Shows the user's face photo, lets them capture a new one through FaceDetectExpActivity, and
 * binds it to their account. The Base64 image comes either from the "photo" intent extra or from
 * the capture result; it is kept in face and previewed in iv_photo. Binding runs a chain on the IO
 * scheduler: fetch an access token, run a liveness check on the image, then add the photo for the
 * current user id. Each stage wraps its outcome in a JSON object with sta and err fields. On sta
 * "1" the screen opens NoManShopMainActivity and closes; otherwise err is shown in a toast.
 */
package com.evdevan.makerspace.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.utils.Base64Utils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyPhotoActivity extends BaseActivity {
    private TextView tv_takephoto, tv_reg_face, tv_info;
    private ImageView iv_photo;
    /**
     * Base64 image text shared by the preview, the bind button and uploadPhoto; null when neither
     * the intent nor a capture supplied one.
     */
    private String face;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myphoto);
    }

    @Override
    protected void initIntent() {
        // initLisener reads face for the first preview, so the preview only appears if this has
        // run before it.
        face = getIntent().getStringExtra("photo");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("绑定人脸");
        tv_takephoto = (TextView) findViewById(R.id.tv_takephoto);
        tv_reg_face = (TextView) findViewById(R.id.tv_reg_face);
        tv_info = (TextView) findViewById(R.id.tv_info);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_takephoto.setOnClickListener(this);
        tv_reg_face.setOnClickListener(this);
        // Skips the preview when no photo was passed. A string that does not decode to an image
        // leaves the view unchanged, because decodeByteArray then returns null.
        if (!TextUtils.isEmpty(face)) {
            byte[] bytes = Base64Utils.decode(face, 2);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                iv_photo.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reg_face:
                // The info text for a bound photo is set in uploadPhoto once the server confirms
                // the bind.
                if (face != null) {
                    uploadPhoto(face);
                } else {
                    tv_info.setText("您已经解绑照片，无法进行身份验证，将影响您进入无人超市，如需再次进入无人超市，请拍照上传。");
                }
                break;
            case R.id.tv_takephoto:
                Intent intent = new Intent(this, FaceDetectExpActivity.class);
                // Request code 1000 is the one matched in onActivityResult.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. The capture screen only attaches an intent on success, so a
        // capture that ends another way arrives with null data and is skipped here.
        if (requestCode == 1000 && data != null) {
            // Replaces face, so the next bind uploads this capture. Unlike initLisener, a bitmap
            // that fails to decode is set as null and clears the preview.
            face = data.getStringExtra("face");
            byte[] bytes = Base64Utils.decode(face, 2);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            iv_photo.setImageBitmap(bitmap);
        }
    }

    /**
     * Stages run in order and each reads the previous JSON: the token response, then a liveness
     * wrapper holding access_token and data, then the add-photo wrapper. Every stage catches its
     * own exceptions and returns null on failure, so an error anywhere reaches onNext as null or
     * as a sta "2" object rather than through onError.
     */
    private void uploadPhoto(final String face) {
        Observable.just("https://aip.baidubce.com/oauth/2.0/token?")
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
                        JSONObject resultJson = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            // Appends the client-credentials query to the token endpoint; the post
                            // itself sends an empty form.
                            s = s + "grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
                            resultJson = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return resultJson;
                    }
                })
                .map(new Func1<JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject jsonObject) {
                        JSONObject resultJson = null;
                        try {
                            String token = jsonObject.getString("access_token");
                            Map<String, String> params = new HashMap<>();
                            params.put("token", token);
                            params.put("image", face);
                            JSONObject resultLiving = new JSONObject(OkHttpClientManager.post(ApiConfig.LIVEING_TEST, params));
                            JSONObject jsonResult = resultLiving.getJSONObject("result");
                            double face_liveness = jsonResult.getDouble("face_liveness");
                            // The liveness score must exceed 0.8. For example, 0.85 passes, while
                            // exactly 0.8 fails with sta "2".
                            if (face_liveness > 0.8) {
                                resultJson = new JSONObject("{\"sta\":\"1\",\"err\":\"\"}");
                                resultJson.put("data", resultLiving);
                                // The token is carried forward so the next stage can reuse it
                                // without another token request.
                                resultJson.put("access_token", token);
                            } else {
                                resultJson = new JSONObject("{\"sta\":\"2\",\"err\":\"活体检测失败！\"}");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return resultJson;
                    }
                })
                .map(new Func1<JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject jsonObject) {
                        JSONObject resultJson = null;
                        try {
                            String sta = jsonObject.getString("sta");
                            if ("1".equals(sta)) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                String token = jsonObject.getString("access_token");
                                Map<String, String> params = new HashMap<>();
                                params.put("token", token);
                                params.put("image", face);
                                params.put("user_id", preferenceConfig.getUid());
                                JSONObject addPhotoJson = new JSONObject(OkHttpClientManager.post(ApiConfig.ADD_USER_PHOTO, params));

                                // error_code 0 together with error_msg SUCCESS in addPhotoJson
                                // marks success; addPhotoJson is then attached as the result's data.
                                int error_code = addPhotoJson.getInt("error_code");
                                String error_msg = addPhotoJson.getString("error_msg");
                                if (error_code == 0 && "SUCCESS".equals(error_msg)) {
                                    resultJson = new JSONObject("{\"sta\":\"1\",\"err\":\"\"}");
                                    resultJson.put("data", addPhotoJson);
                                } else {
                                    resultJson = new JSONObject("{\"sta\":\"2\",\"err\":\"上传头像失败！\"}");
                                }

                            } else {
                                // A sta "2" object from the liveness stage passes through
                                // unchanged, so its err message reaches the toast.
                                resultJson = jsonObject;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return resultJson;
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // Only sta "1" navigates and closes this screen; any other object
                            // shows its err text.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                Intent intent = new Intent(MyPhotoActivity.this, NoManShopMainActivity.class);
                                startActivity(intent);
                                T.show(MyPhotoActivity.this, getString(R.string.upload_success), Toast.LENGTH_SHORT);
                                tv_info.setText("您已经绑定照片，可以通过人脸识别进行开关门。");
                                finish();
                            } else {
                                T.show(MyPhotoActivity.this, jsonObject != null ? jsonObject.getString("err") : "上传头像失败！", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
