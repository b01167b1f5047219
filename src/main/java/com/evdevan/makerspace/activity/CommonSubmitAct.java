/*
 * Collects a demand request made of a required description, an optional voice note, up to seven
 * pictures and any selected business tags, and posts it to the server. initIntent supplies the
 * business id and the tag list, initView builds the tag flow layout, picture grid and recorder
 * views, and initLisener wires up recording, playback and picture picking. imageList is shared
 * with the picture adapter and holds an "addImage" sentinel entry for the add-picture cell, which
 * the upload steps skip. On submit, onClick checks the text and joins the selected tag ids, then
 * uploadData uploads the audio and pictures on an IO thread, posts the order and shows the result
 * on the main thread.
 */
package com.evdevan.makerspace.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermission;
import com.welnodor.record.AudioRecordTextView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.MyPictureAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.net.Param;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.evdevan.makerspace.util.MediaPlayerUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.BusinessBean;
import com.evdevan.makerspace.vo.BussnessTypeBean;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

public class CommonSubmitAct extends BaseActivity {

    /**
     * Shared instance returned by getInstance; the limits and modes set in initView stay on it for
     * the picker screen started from the add-picture cell.
     */
    private ImagePicker imagePicker = ImagePicker.getInstance();

    /**
     * Built in initView over businessBeanLists; onClick reads it to turn selected positions back
     * into BusinessBean ids.
     */
    private TagAdapter tagAdapter;
    //标签：
    private TagFlowLayout tfl_flowlayout;
    private RecyclerView rv_pic_choose;
    private TextView tv_picture_hint;
    private MyPictureAdapter myPictureAdapter;
    /**
     * Picture paths plus the "addImage" sentinel, shared with myPictureAdapter through its
     * constructor and setData, so changes here must be followed by setData to show.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private AudioRecordTextView tv_record;//音频控件
    private ImageView iv_close_record;
    private TextView tv_record_finish;
    private TextView tv_record_hint;
    /**
     * 播放录音图标
     */
    private ImageView iv_record_play;
    private RelativeLayout rr_record_finish;
    private AnimationDrawable animationDrawable;
    private EditText et_describe;
    private TextView tv_submit;
    /**
     * Path of the last finished recording; an empty string means no voice note, because new
     * File("").exists() is false and uploadData then sends no audio.
     */
    private String amrfilePath = "";
    /**
     * Replaced in initIntent by the "business_id" extra, which becomes null if that extra is
     * absent; sent as the "type" field of the order.
     */
    private String businessId = "-1";
    /**
     * Source of the tag choices, read from the "businessBeanLists" serializable extra; it must be
     * set before initView builds tagAdapter.
     */
    private ArrayList<BusinessBean> businessBeanLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_next);
    }

    @Override
    protected void initIntent() {
        businessId = getIntent().getStringExtra("business_id");
        businessBeanLists = (ArrayList<BusinessBean>) getIntent().getSerializableExtra("businessBeanLists");
    }

    @Override
    protected void initView() {
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        // Seven matches the limit stated in the picture hint text below.
        imagePicker.setSelectLimit(7);    //选中数量限制
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //不进行裁剪
        imagePicker.setMultiMode(true);
        setMiddleTitle("免费发需求");
        // Each BusinessBean becomes an inflated item_demand view showing getDmnr; TagFlowLayout
        // calls onSelected and unSelected to swap between the two tag backgrounds.
        tagAdapter = new TagAdapter(businessBeanLists) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                final BusinessBean businessBeans = (BusinessBean) o;
                final View tags = LayoutInflater.from(CommonSubmitAct.this).inflate(R.layout.item_demand, null);
                TextView tv_tag_history = (TextView) tags.findViewById(R.id.tv_tag_history);
                tv_tag_history.setText(businessBeans.getDmnr());
                return tags;
            }

            public int getCount() {
                return super.getCount();
            }

            //设置选中效果
            public void onSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.bg_tag_history_select);
            }

            //设置未选中效果
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.bg_tag_history);
            }
        };



        tfl_flowlayout = (TagFlowLayout) findViewById(R.id.tfl_flowlayout);
        tfl_flowlayout.setAdapter(tagAdapter);
        iv_record_play = (ImageView) findViewById(R.id.iv_record_play);
        // The tag holds whether playback is running; onClick casts it to boolean, so it must be
        // set before any click reaches rr_record_finish or iv_close_record.
        iv_record_play.setTag(false);
        rr_record_finish = (RelativeLayout)findViewById(R.id.rr_record_finish);
        et_describe = (EditText) findViewById(R.id.et_describe);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_record = (AudioRecordTextView) findViewById(R.id.tv_record);
        tv_record_finish = (TextView) findViewById(R.id.tv_record_finish);
        iv_close_record = (ImageView) findViewById(R.id.iv_close_record);
        TextView tv_describe_hint = (TextView) findViewById(R.id.tv_describe_hint);
        tv_record_hint = (TextView) findViewById(R.id.tv_record_hint);
        tv_picture_hint = (TextView) findViewById(R.id.tv_picture_hint);
        rv_pic_choose = (RecyclerView) findViewById(R.id.rv_pic_choose);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        rv_pic_choose.setLayoutManager(mLayoutManager);

        tv_describe_hint.setText("请您描述清楚需求及个人实际情况");
        tv_record_hint.setText("请您通过语音留言方式，说清楚需求");
        tv_picture_hint.setText("请您上传图片（不超过7张）");
        // The sentinel seeds the grid with only the add-picture cell before any image is chosen.
        imageList.add("addImage");
        myPictureAdapter = new MyPictureAdapter(imageList,this);
        rv_pic_choose.setAdapter(myPictureAdapter);
        setBackEnable();
        // The play icon's background animation is handed to MediaPlayerUtil.startPlay and is
        // stopped and reset to frame 0 when playback is stopped.
        animationDrawable = (AnimationDrawable) iv_record_play.getBackground();
        // Only RECORD_AUDIO is requested; a partial grant or a denial both open the app's
        // permission settings and finish this screen, so it stays open only when every requested
        // permission is granted.
        XXPermissions.with(this)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (!isAll) {
                            XXPermissions.gotoPermissionSettings(CommonSubmitAct.this);
                            finish();
                            T.show(getApplicationContext(), "获取权限成功，部分权限未正常授予", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            T.show(getApplicationContext(), "被永久拒绝授权，请手动授予权限", Toast.LENGTH_SHORT);
                        } else {
                            T.show(getApplicationContext(), "获取权限失败", Toast.LENGTH_SHORT);
                        }
                        finish();
                        XXPermissions.gotoPermissionSettings(CommonSubmitAct.this);
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_record.setAudioFinishRecorderListener(new AudioRecordTextView.AudioFinishRecorderListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFinished(float seconds, String filePath) {
                // Stores the recording path and swaps the record button for the finished panel;
                // the length is truncated to whole seconds, so 4.7 seconds shows as 4''.
                amrfilePath = filePath;
                tv_record.setVisibility(View.GONE);
                rr_record_finish.setVisibility(View.VISIBLE);
                iv_close_record.setVisibility(View.VISIBLE);
                tv_record_finish.setText( (int) seconds + "''");
            }
        });
        // These four views share this activity's onClick, which dispatches on the view id.
        rr_record_finish.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_record_finish.setOnClickListener(this);
        iv_close_record.setOnClickListener(this);
        myPictureAdapter.setOnItemClickListener(new MyPictureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only the sentinel cell opens the picker; the current picture paths are wrapped
                // as ImageItems under "IMAGES", and request code 33 is matched in
                // onActivityResult.
                if("addImage".equals(myPictureAdapter.getItem(position))){
                    Intent intent = new Intent(CommonSubmitAct.this, ImageGridActivity.class);
                    ArrayList<String> lists = myPictureAdapter.getLists();
                    ArrayList<ImageItem> images = new ArrayList<>();
                    for(int i = 0 ; i<lists.size() ; i++){
                        if(!"addImage".equals(lists.get(i))){
                            ImageItem imageItem = new ImageItem();
                            imageItem.setPath(lists.get(i));
                            images.add(imageItem);
                        }
                    }
                    intent.putExtra("IMAGES",images);
                    startActivityForResult(intent, 33);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, for example when no result is delivered, leaves the picture list
        // unchanged.
        if (data != null) {

            switch (requestCode) {
                case 33:
                    // The picker returns its chosen items under "extra_result_items"; they are
                    // merged, not substituted, by changeImags.
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    changeImags(images);
                    break;

            }
        }
    }

    /**
     * Appends each returned path not already in imageList, so no path appears twice and none are
     * removed; for example [addImage, a] merged with [a, b] becomes [addImage, a, b]. The sentinel
     * is re-added if absent before the adapter is refreshed.
     */
    private void changeImags(List<ImageItem> images) {
        for(int i = 0 ; i<images.size() ; i++){
            if(!imageList.contains(images.get(i).getPath())){
                imageList.add(images.get(i).getPath());
            }
        }
        if(!imageList.contains("addImage")){
            imageList.add("addImage");
        }
        myPictureAdapter.setData(imageList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Discards the voice note: restores the record button, stops playback and its
            // animation if the tag says it is running, and clears amrfilePath so no audio is
            // uploaded.
            case R.id.iv_close_record:
                iv_close_record.setVisibility(View.GONE);
                tv_record.setVisibility(View.VISIBLE);
                rr_record_finish.setVisibility(View.GONE);
                if((boolean)iv_record_play.getTag()){
                    if(animationDrawable != null && animationDrawable.isRunning()){
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                    MediaPlayerUtil.stopPlay();
                    iv_record_play.setTag(false);
                }
                amrfilePath = "";
                break;

            // Sends mBussnessTypeBeanLists as the "data" extra with request code 999.
            case R.id.rr_demand_type:
                Intent intent = new Intent(CommonSubmitAct.this, SelectBussnessTypeActivity.class);
                intent.putExtra("data",mBussnessTypeBeanLists);
                startActivityForResult(intent,999);
                break;
            case R.id.rr_record_finish:
                // Toggles playback of the recorded file, keeping the tag in step with the player;
                // stopping also resets the animation to its first frame.
                if(!(boolean)iv_record_play.getTag()) {
                    MediaPlayerUtil.startPlay(amrfilePath,animationDrawable);
                    iv_record_play.setTag(true);
                }else{
                    if(animationDrawable != null && animationDrawable.isRunning()){
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                    MediaPlayerUtil.stopPlay();
                    iv_record_play.setTag(false);
                }
                break;
            case R.id.tv_submit: //提交
                // Text must be non-empty and at most 100 characters; either failure shows a toast
                // and skips the upload.
                if(TextUtils.isEmpty(et_describe.getText())){
                    showToast("需求内容不能为空！");
                    break;
                }
                if(et_describe.getText().length() > 100){
                    showToast("需求内容不能超过100字！");
                    break;
                }
                // Removes the first sentinel entry before uploading.
                for(int i = 0 ; i< imageList.size() ; i++){
                    if(imageList.get(i).equals("addImage")){
                        imageList.remove(i);
                        break;
                    }
                }
                // Selected positions map back to BusinessBean ids joined by commas, e.g. ids 3 and
                // 8 give "3,8"; the trailing comma is trimmed, and with no tag selected the string
                // stays empty.
                Set<Integer> selectedList = tfl_flowlayout.getSelectedList();
                Iterator<Integer> iterator = selectedList.iterator();
                String ids= "";
                while (iterator.hasNext()){
                    BusinessBean businessBean = (BusinessBean) tagAdapter.getItem(iterator.next());
                    ids+=businessBean.getId()+",";
                }
                if(ids.endsWith(",")){
                    ids = ids.substring(0,ids.length()-1);
                }
                    uploadData(ids);
                break;
        }
    }

    /**
     * Passed to the type selection screen when the demand type row is clicked.
     */
    private ArrayList<BussnessTypeBean> mBussnessTypeBeanLists = new ArrayList<>();

    /**
     * The text fields of the order map are filled on the main thread; the IO-thread step then
     * uploads the voice note and each picture, adds their URLs to the map and posts it, and the
     * subscriber shows the outcome on the main thread.
     */
    private void uploadData(final String secondTypeId) {
        final Map<String, String> map = new HashMap<>();
        map.put("type", businessId);
        map.put("tok", preferenceConfig.getToken());
        map.put("uid", preferenceConfig.getUid());
        map.put("state", "2");
        map.put("secondtype", secondTypeId);
        map.put("zwms", "我的需求||" + et_describe.getText().toString());
        // The string emitted is the audio upload address used in the map step; doOnSubscribe shows
        // the loading dialog before work moves to the IO scheduler.
        Observable.just("http://api.example/index.php?g=user&m=public&a=app_upload_sound").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // Audio upload failures are caught here and leave armUrls empty, so the order is
                // still posted without a voice note.
                String armUrls = "";
                String imageUrls = "";
                try {
                    File file = new File(amrfilePath);
                    if (file.exists()) {
                        Param[] params = new Param[]{
                                new Param("upload", "file"),
                                new Param("filename", file.getName()),
                                new Param("mimeType", "audior")};
                        // The upload response is parsed as a JSON array whose first element is
                        // taken as the stored file URL.
                        armUrls = new JSONArray(OkHttpClientManager.post(s, file.getName(), file, params)).getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    for(int i = 0 ;i < imageList.size() ; i++){
                        if(!"addImage".equals(imageList.get(i))){
                            // Each picture is compressed with Luban before upload; only files that
                            // exist after compression are sent.
                            File fileImage = Luban.get(CommonSubmitAct.this)
                                    //传入原图
                                    .load(new File(imageList.get(i)), 3);
                            if (fileImage.exists()) {
                                // Each upload's first array element is appended with a trailing
                                // comma.
                                imageUrls = imageUrls+new JSONArray(OkHttpClientManager.post("http://api.example/index.php?g=user&m=public&a=app_upload", fileImage.getName(), fileImage,null)).get(0)+",";
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // A picture that cannot be sent stops the order; onNext reports the failure.
                    return null;
                }
                // Trims the last comma, e.g. "u1,u2," becomes "u1,u2"; with no pictures the value
                // stays empty.
                if(imageUrls.endsWith(",")){
                    imageUrls = imageUrls.substring(0,imageUrls.length()-1);
                }

                // The audio URL is sent behind a fixed prefix even when empty; the picture URLs go
                // as the comma list.
                map.put("luyin", "语音||" + armUrls);
                map.put("uploadurl", imageUrls);
                JSONObject json = null;
                try {
                    // Returns null if posting or parsing fails. onNext then closes the dialog and
                    // shows a failure message.
                    json = new JSONObject(OkHttpClientManager.post(ApiConfig.NEW_C_ORDER_SUBMMIT, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
                if (json != null) {
                    try {
                        // Only "sta" equal to "1" shows the success dialog, whose button finishes
                        // the screen; any other status just closes the loading dialog.
                        if ("1".equals(json.getString("sta"))) {
                            new AlertDialog.Builder(CommonSubmitAct.this)
                                    .setTitle("温馨提示")
                                    .setMessage("提交成功，请耐心等待，我们的客服将会很快联系你")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    }).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("提交失败，请稍后重试");
                }
            }
        });
    }

}
