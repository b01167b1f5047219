/*
 * Lets the user rate a group-buy order with stars, text and up to nine photos, then submits the
 * evaluation. Chosen photo paths live in imageList. imgShowList mirrors those paths for the grid,
 * plus a trailing "addImage" entry that opens the picker when tapped. On save, upload works on an
 * IO thread: it compresses and posts each photo in turn, joins the returned URLs with commas, and
 * posts them with the rating, the text and the ids read from the intent. A reply whose sta is "1"
 * closes the activity with RESULT_OK.
 */
package com.evdevan.makerspace.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ImageChoseAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.evdevan.makerspace.widget.MyGridView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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
 * Description : 拼团评价
 */

public class GroupEvaluateAct extends BaseActivity implements AdapterView.OnItemClickListener {
    private RatingBar rb_total_setEvaluate;
    private EditText ed_input_setEvaluate;
    private MyGridView gv_setEvaluate;
    private TextView tv_score_setEvaluate;
    /**
     * Filled from the intent extras orderid, user_id and buying_id; each stays null if its extra
     * is absent and is put into the request as null.
     */
    private String orderId, businessId, buyingId;

    /**
     * Local paths of the photos returned by the picker, in picker order; rebuilt from scratch on
     * every picker result.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Grid contents: the same paths plus, while there are fewer than nine, a final "addImage"
     * entry that the adapter shows as the add tile.
     */
    private ArrayList<String> imgShowList = new ArrayList<>();
    private ImageChoseAdapter imageChoseAdapter;
    /**
     * Last selection returned by the picker, sent back to it as the IMAGES extra on the next
     * launch.
     */
    private ArrayList<ImageItem> images;
    private ImagePicker imagePicker;
    /**
     * Request code that onActivityResult checks before reading the picker's items.
     */
    private final int IMAGE_PICKER = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_evaluate);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("评价");
        rb_total_setEvaluate = (RatingBar) findViewById(R.id.rb_total_setEvaluate);
        ed_input_setEvaluate = (EditText) findViewById(R.id.ed_input_setEvaluate);
        gv_setEvaluate = (MyGridView) findViewById(R.id.gv_setEvaluate);
        tv_score_setEvaluate = (TextView) findViewById(R.id.tv_score_setEvaluate);

        // Starts with only the placeholder, so the grid first shows just the add tile.
        imgShowList.add("addImage");
        imageChoseAdapter = new ImageChoseAdapter(imgShowList, this);
        gv_setEvaluate.setAdapter(imageChoseAdapter);
        setRight("保存");
    }

    @Override
    protected void initIntent() {
        if (getIntent().hasExtra("orderid")) {
            orderId = getIntent().getStringExtra("orderid");
        }
        if (getIntent().hasExtra("buying_id")) {
            buyingId = getIntent().getStringExtra("buying_id");
        }
        if (getIntent().hasExtra("user_id")) {
            businessId = getIntent().getStringExtra("user_id");
        }
    }

    @Override
    protected void initData() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        // Nine is the overall cap; the picker's result replaces the whole selection.
        imagePicker.setSelectLimit(9);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(true);
    }

    @Override
    protected void initLisener() {
        gv_setEvaluate.setOnItemClickListener(this);
        rb_total_setEvaluate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Shows the current rating with a "分" suffix, e.g. 3.5 stars shows "3.5分".
                float howmanyScore = rb_total_setEvaluate.getRating();
                tv_score_setEvaluate.setText(howmanyScore + "分");
            }
        });

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Strips any placeholder entry so that only real paths are uploaded.
                for (Iterator<String> iterator = imageList.iterator(); iterator.hasNext(); ) {
                    String value = iterator.next();
                    if (value.equals("addImage")) {
                        iterator.remove();
                    }
                }
                showLoadDialog();
                upload();
            }
        });
    }

    private void upload() {
        final HashMap<String, String> params = new HashMap<>();
        // The rating is sent as a float string, e.g. four stars becomes "4.0".
        params.put("assessment", rb_total_setEvaluate.getRating() + "");
        params.put("content", ed_input_setEvaluate.getText().toString());

        // The upload endpoint is the single emitted item, so the map step receives it as s.
        Observable.just("http://api.example/index.php?g=user&m=public&a=app_upload")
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
                        // Because of the observeOn before map, this block runs on the IO thread.
                        // Any exception from compression, a photo upload, JSON parsing or the
                        // final post aborts the whole submit.
                        try {
                            // compress and upload each image, then submit the evaluation with the joined image urls
                            StringBuilder uploanUrl = new StringBuilder();
                            for (int i = 0; i < imageList.size(); i++) {
                                // Each chosen photo is compressed through Luban into the file that
                                // is actually uploaded.
                                File file = Luban.get(GroupEvaluateAct.this)
                                        .load(new File(imageList.get(i)), 3);
                                // Photos are posted one at a time, in list order, under the form
                                // field "file"; a failure partway drops the URLs already gathered.
                                String recvStr = OkHttpClientManager.post(s, "file", file, null);
                                // The reply is read as a JSON array and its first element is kept;
                                // e.g. two photos build "u1,u2," before trimming.
                                uploanUrl.append(new JSONArray(recvStr).getString(0)).append(",");
                            }
                            // Drops the trailing comma, so "u1,u2," becomes "u1,u2"; with no
                            // photos the builder has nothing to trim.
                            if (uploanUrl.toString().endsWith(",")) {
                                uploanUrl = new StringBuilder(uploanUrl.substring(0, uploanUrl.length() - 1));
                            }
                            // The uid and token come from the base class's preference store on
                            // every submit.
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
                            params.put("userb_id", businessId);
                            params.put("purchase_id", orderId);
                            params.put("image", uploanUrl.toString());
                            params.put("buying_id", buyingId);
                            String ss = OkHttpClientManager.post(ApiConfig.GROUP_EVALUATE, params);
                            return new JSONObject(ss);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Null reaches onNext, which then closes the dialog, shows a failure toast
                        // and leaves the form open.
                        return null;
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
                    public void onNext(JSONObject o) {
                        try {
                            dismissDialog();
                            // Only sta "1" counts as success; any other reply keeps the screen
                            // open with a failure message.
                            if (o != null && "1".equals(o.optString("sta"))) {
                                showToast("提交成功");
                                Intent data = new Intent();
                                // Reports success to the caller through an empty result intent.
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            } else {
                                showToast("提交失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder tile launches the picker; any other tile opens the full-screen viewer.
        if (imgShowList.get(position).equals("addImage")) {
            // The picker preselects the current photos and its result replaces them, so the cap
            // stays at nine in total.
            imagePicker.setSelectLimit(9);
            if (imgShowList != null && imgShowList.size() > 0) {
                // Removes the placeholder while the picker is open; onActivityResult adds it back.
                for (int i = 0; i < imgShowList.size(); i++) {
                    if (imgShowList.get(i).equals("addImage")) {
                        imgShowList.remove(i);
                        break;
                    }
                }
            }
            Intent intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("IMAGES", images);
            startActivityForResult(intent, IMAGE_PICKER);
        } else {
            // Viewer paths come from imageList. position matches an index there because the
            // placeholder always sits last in the grid.
            ArrayList<String> urlList = new ArrayList<>();
            for (String imgurl : imageList) {
                if (!TextUtils.equals(imgurl, "addImage")) {
                    urlList.add(imgurl);
                }
            }
            Intent intent = new Intent(this, PicViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pic", urlList);
            intent.putExtra("currentId", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CODE_ITEMS carries the picked items; any other picker result only restores the
        // placeholder.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // The returned items replace the previous selection entirely rather than being
                // appended.
                imageList.clear();
                for (ImageItem item : images) {
                    imageList.add(item.getPath());
                }
                imgShowList.clear();
                imgShowList.addAll(imageList);
                // The placeholder is re-added only below nine, so a full selection hides the add
                // tile.
                if (imgShowList.size() < 9) {
                    imgShowList.add("addImage");
                }
                imageChoseAdapter.setData(imgShowList);
            } else {
                // With RESULT_CODE_ITEMS but no data or another request code, only the placeholder removed in
                // onItemClick is restored.
                imgShowList.add("addImage");
                imageChoseAdapter.setData(imgShowList);
            }
        } else if (requestCode == IMAGE_PICKER) {
            imgShowList.add("addImage");
            imageChoseAdapter.setData(imgShowList);
        }
    }
}
