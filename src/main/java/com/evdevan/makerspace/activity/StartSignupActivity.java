/*
 * Sign-in screen: it shows meeting fields from the "signupBean" extra, collects a face photo and
 * submits the sign-in. Tapping the add icon starts FaceDetectExpActivity for request 1000;
 * onActivityResult stores the returned base64 "face" string and shows it as a preview. After
 * onClick has checked the name, company and photo, submitSignup runs an RxJava chain off the main
 * thread: get an access token, check liveness, upload the photo, then post the sign-in. The chain
 * returns on the main thread, where success closes this screen and the detail screen, refreshes
 * the list and speaks the result. The face field is the state the capture result, the checks and
 * the chain share.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.face.platform.utils.Base64Utils;
import com.blankj.utilcode.utils.SpannableStringUtils;
import com.bumptech.glide.Glide;
import com.iflytek.cloud.SpeechSynthesizer;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.FaceDetectExpActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.SignupFragment;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.SignupBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StartSignupActivity extends BaseActivity {


    /**
     * Copied from signupBean in initView.
     */
    private String meetingid;
    private ImageView iv_close2;
    private ImageView iv_icon;
    private EditText et_uname;
    private EditText et_companyname;
    private ImageView iv_addicon;
    private TextView tv_signup;
    private TextView tv_title;
    private TextView tv_abbreviation;
    private TextView tv_city;
    private TextView tv_allsignup;
    private TextView tv_signup_time;
    private SignupBean signupBean;
    /**
     * Created in initView and used only in onNext to speak the outcome.
     */
    private SpeechSynthesizer tts;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_signup);
    }

    @Override
    protected void initIntent() {
        signupBean=(SignupBean)getIntent().getSerializableExtra("signupBean");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("我要签到");
        // A null init listener is passed. The parameters set the speed to 60, the cloud engine,
        // volume 100 and the "xiaoyan" voice.
        tts = SpeechSynthesizer.createSynthesizer(this, null);
        tts.setParameter("speed", "60");
        tts.setParameter("engine_type", "cloud");
        tts .setParameter("volume", "100");
        tts.setParameter("voice_name", "xiaoyan");
        // Needs the signupBean extra. This call is outside the try, so a missing bean fails here
        // rather than in the catch.
        meetingid =signupBean.getId();
        iv_close2=(ImageView)findViewById(R.id.iv_close2);
        iv_icon=(ImageView)findViewById(R.id.iv_icon);
        et_uname=(EditText)findViewById(R.id.et_uname);
        et_companyname=(EditText)findViewById(R.id.et_companyname);
        iv_addicon=(ImageView)findViewById(R.id.iv_addicon);
        tv_signup=(TextView)findViewById(R.id.tv_signup);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_abbreviation=(TextView)findViewById(R.id.tv_abbreviation);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tv_allsignup=(TextView)findViewById(R.id.tv_allsignup);
        tv_signup_time=(TextView)findViewById(R.id.tv_signup_time);
        try {
            et_companyname.setText(signupBean.getCompany());
            et_uname.setText(signupBean.getJoinname());
            tv_title.setText(signupBean.getMeetingname());
            tv_abbreviation.setText(signupBean.getName());

            tv_city.setText(signupBean.getCity());

            // Keeps the first ten characters of the time string. A shorter string throws, and the
            // catch then skips the lines below, so the count and the image stay unset.
            tv_signup_time.setText(signupBean.getTime().substring(0,10));
            SpannableStringUtils.Builder builder =
                    SpannableStringUtils.getBuilder("");
            // Same coloured "signed/total人已报名" text as on the detail screen, taken here from the
            // bean's fields.
            SpannableStringBuilder spannableString = builder.append(signupBean.getSignnumber())
                    .setForegroundColor(getResources().getColor(R.color.colorPrimary))
                    .append("/"+signupBean.getNumber()+"人已报名")
                    .create();
            tv_allsignup.setText(spannableString);
            Glide.with(App.getAppContext()).load("http://"+signupBean.getImage())
                    .error(R.drawable.defaut_bg)
                    .placeholder(R.drawable.defaut_bg).into(iv_icon);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_signup.setOnClickListener(this);
        iv_addicon.setOnClickListener(this);
        iv_close2.setOnClickListener(this);
    }
    /**
     * Each stage returns a JSONObject where "sta" "1" means success and "2" carries a user message
     * in "err". A stage whose request or parsing throws returns null instead.
     */
    void submitSignup(){
        // doOnSubscribe runs on the subscribing thread, which is the main thread here, so the
        // loading dialog can be shown safely.
        Observable.just("https://aip.baidubce.com/oauth/2.0/token?").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object=null;
                try{
                    Map<String,String> map=new HashMap<String, String>();
                    // Builds a client-credentials token request by appending the query to the base
                    // URL.
                    String s1 = s + "grant_type=client_credentials&client_id=YOUR_API_KEY&client_secret=YOUR_SECRET_KEY";
                    object=new JSONObject( OkHttpClientManager.post(s1,map));

                }catch (Exception e){
                    e.printStackTrace();
                }
                return object;
            }
        }).map(new Func1<JSONObject, JSONObject>() {
            @Override
            public JSONObject call(JSONObject json) {
                // If the previous stage returned null, json.getString throws and this stage also
                // returns null.
                JSONObject object=null;
                try{
                    String access_token=json.getString("access_token");
                    Map<String,String> map=new HashMap<String, String>();
                    map.put("token",access_token);
                    map.put("image",face);

                    json=new JSONObject(OkHttpClientManager.post(ApiConfig.LIVEING_TEST,map));
                    // Liveness passes only above 0.80: a score of 0.93 gives sta 1 with the
                    // response and the token attached for the next stage, while 0.75 gives sta 2
                    // and the failure message.
                    if(json.getJSONObject("result").getDouble("face_liveness")>0.80) {
                        object=new JSONObject("{\"sta\":\"1\",\"err\":\"\"}");
                        object.put("data",json);
                        object.put("access_token",access_token);
                    }else{
                        object=new JSONObject("{\"sta\":\"2\",\"err\":\"活体检测失败！\"}");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return object;
            }
        }).map(new Func1<JSONObject, JSONObject>() {
            @Override
            public JSONObject call(JSONObject json) {
                JSONObject object=null;
                try{
                    if("1".equals(json.getString("sta"))) {
                        JSONObject json1=json.getJSONObject("data");
                        String access_token=json.getString("access_token");
                        Map<String,String> map=new HashMap<String, String>();
                        map.put("token",access_token);
                        map.put("image",face);
                        map.put("user_id",preferenceConfig.getUid());
                        json=new JSONObject(OkHttpClientManager.post(ApiConfig.ADD_USER_PHOTO,map));
                        // The success test reads json1, the saved liveness response, while the
                        // upload response is wrapped as data.
                        if(json1.getInt("error_code")==0&&"SUCCESS".equals(json1.getString("error_msg"))){
                            object=new JSONObject("{\"sta\":\"1\",\"err\":\"\"}");
                            object.put("data",json);

                        }else {
                            object=new JSONObject("{\"sta\":\"2\",\"err\":\"上传头像失败！\"}");
                        }
                    }else{
                        object=json;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return object;
            }
        }).map(new Func1<JSONObject, JSONObject>() {
            @Override
            public JSONObject call(JSONObject s) {
                JSONObject object=null;
                try {
                    // Posts the sign-in only after the earlier stages succeeded. The server's
                    // reply then becomes the item sent to onNext.
                    if (s != null && "1".equals(s.getString("sta"))) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("meetingid", "");
                        map.put("photo",face);
                        map.put("uid", preferenceConfig.getUid());
                        object=new JSONObject(OkHttpClientManager.post(ApiConfig.SUBMIT_SIGNUP, map));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // The dialog is dismissed on completion and on error, and also at the start of
                // onNext, so it closes on every path.
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                try{
                    dismissDialog();
                    if (json!=null&&"1".equals(json.getString("sta"))) {
                        // These static references are set by other screens and may be null if
                        // those screens are not alive, hence the checks.
                        if(SignupDetailActivity.activity!=null){
                            SignupDetailActivity.activity.finish();
                        }
                        if(SignupFragment.fragment!=null){
                            SignupFragment.fragment.swipeToLoadLayout.setRefreshing(true);
                        }
                        tts.startSpeaking("签到成功",null);
                        finish();
                    } else {
                        // Shows and speaks the err message of a non-success object. A null item
                        // throws here and is caught.
                        showToast(json.getString("err"));
                        tts.startSpeaking(json.getString("err"),null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Base64 face photo returned by FaceDetectExpActivity. It stays null until a photo is
     * captured, and the onClick check blocks submission while it is empty.
     */
    private String face;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the 1000 used in startActivityForResult. resultCode is not checked, so any
        // result that carries data is accepted.
        if(requestCode==1000&&data!=null){
            face=data.getStringExtra("face");
            byte[] decode = Base64Utils.decode(face, 2);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            iv_addicon.setImageBitmap(bitmap);
            // Removes the listener so tapping the preview does not reopen capture; the close
            // button restores it.
            iv_addicon.setOnClickListener(null);
            iv_close2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_signup:
                // Checks run in order (name, company, photo); the first empty one shows its toast
                // and returns before submitSignup runs.
                if(TextUtils.isEmpty(et_uname.getText().toString())){
                    showToast("姓名不能为空！");
                    return;
                }
                if(TextUtils.isEmpty(et_companyname.getText().toString())){
                    showToast("企业名不能为空！");
                    return;
                }
                if(TextUtils.isEmpty(face)){
                    showToast("头像不能为空！");
                    return;
                }
                submitSignup();
                break;
            case R.id.iv_addicon:
                Intent intent=new Intent(this,FaceDetectExpActivity.class);
                startActivityForResult(intent,1000);
                break;
            // Restores the add placeholder, hides the close button and re-attaches the listener so
            // a new photo can be captured.
            case R.id.iv_close2:
                iv_addicon.setImageResource(R.mipmap.signup_add);
                iv_close2.setVisibility(View.GONE);
                iv_addicon.setOnClickListener(this);
            break;
        }
    }
}
