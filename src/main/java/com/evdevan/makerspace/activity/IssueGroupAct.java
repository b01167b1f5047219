/*
 * Lets a user fill in and publish a group-buying offer: each field row opens a fill-in or list
 * screen, and the value that comes back is written into the row's text view. onClick starts those
 * screens with distinct request codes, and onActivityResult routes each result back to its field
 * by that code. Photos go through a picker and then a cropper, building a list of up to three
 * local paths that ends in an "addImage" placeholder tile. setData checks the fields in a fixed
 * order, then on an IO thread uploads each photo and posts the form, and finishes the screen when
 * the server answers "sta" equal to "1".
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

/**
 * Also receives grid item clicks, to add or preview photos; view clicks go to onClick, which
 * BaseActivity is expected to route here.
 */
public class IssueGroupAct extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Tappable rows, one per field; tapping a row opens the editor for that field.
     */
    private RelativeLayout rr_tgmc, rr_tgj, rr_msj, rr_kc, rr_kssj, rr_jssj, rr_yj,
            rr_tklx, rr_qsjg, rr_yf;
    /**
     * Free-text fields typed in place; et_tgjs is sent but is never checked for emptiness in
     * setData.
     */
    private EditText et_tgjs, et_tgxq, et_wxtx, et_yhhd;
    /**
     * Hold the values returned from the editor screens; setData reads the form from these, not
     * from the rows.
     */
    private TextView tv_tgmc, tv_tgjg, tv_msj, tv_kc, tv_yj, tv_tklx, tv_kssj, tv_jssj, tv_qsjg
            , tv_yf;
    /**
     * Shows imageList through mAdapter; the last tile is the add button while fewer than three
     * photos are chosen.
     */
    private MyGridView gv_pic_choose;
    private TextView tv_submit_issueGroup;
    /**
     * Intent extra; "1" hides delivery fee and starting price and sends them empty, but only when
     * the group type is also "1".
     */
    private String selfsupport;

    /**
     * Local file paths of the chosen photos, plus the "addImage" marker string for the add tile;
     * onItemClick relies on the marker being the last entry.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Rebuilt from imageList with setData after each crop; setData's upload reads the list back
     * through getImageList.
     */
    private ImageChoseAdapter mAdapter;
    /**
     * Picker singleton set up in initView; single-select mode is why onActivityResult only reads
     * the first returned item.
     */
    private ImagePicker imagePicker = ImagePicker.getInstance();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issuegroup);
    }

    @Override
    protected void initIntent() {
        // Null when the caller sends no extra; every comparison is written
        // "1".equals(selfsupport), so null counts as not self-supported.
        selfsupport = getIntent().getStringExtra("selfsupport");
    }

    @Override
    protected void initView() {
        setMiddleTitle("发布团购");
        setBackEnable();

        // Cropping is off here because the chosen photo is handed to CropperActivity afterwards.
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);        //不裁剪
        imagePicker.setMultiMode(false);//单选
        rr_tgmc = (RelativeLayout) findViewById(R.id.rr_tgmc);
        rr_tgj = (RelativeLayout) findViewById(R.id.rr_tgj);
        rr_msj = (RelativeLayout) findViewById(R.id.rr_msj);
        rr_kc = (RelativeLayout) findViewById(R.id.rr_kc);
        rr_kssj = (RelativeLayout) findViewById(R.id.rr_kssj);
        rr_jssj = (RelativeLayout) findViewById(R.id.rr_jssj);
        rr_yj = (RelativeLayout) findViewById(R.id.rr_yj);
        rr_tklx = (RelativeLayout) findViewById(R.id.rr_tklx);
        rr_qsjg = (RelativeLayout) findViewById(R.id.rr_qsjg);
        rr_yf = (RelativeLayout) findViewById(R.id.rr_yf);
        et_tgjs = (EditText) findViewById(R.id.et_tgjs);
        et_tgxq = (EditText) findViewById(R.id.et_tgxq);
        et_wxtx = (EditText) findViewById(R.id.et_wxtx);
        et_yhhd = (EditText) findViewById(R.id.et_yhhd);
        tv_tgmc = (TextView) findViewById(R.id.tv_tgmc);
        tv_tgjg = (TextView) findViewById(R.id.tv_tgjg);
        tv_msj = (TextView) findViewById(R.id.tv_msj);
        tv_kc = (TextView) findViewById(R.id.tv_kc);
        tv_yj = (TextView) findViewById(R.id.tv_yj);
        tv_tklx = (TextView) findViewById(R.id.tv_tklx);
        tv_kssj = (TextView) findViewById(R.id.tv_kssj);
        tv_jssj = (TextView) findViewById(R.id.tv_jssj);
        tv_qsjg = (TextView) findViewById(R.id.tv_qsjg);
        tv_yf = (TextView) findViewById(R.id.tv_yf);
        gv_pic_choose = (MyGridView) findViewById(R.id.gv_pic_choose);
        tv_submit_issueGroup = (TextView) findViewById(R.id.tv_submit_issueGroup);

        // The list starts as just the add tile, so the first tap on the grid always opens the
        // picker.
        imageList.add("addImage");//初始化只有一个ADD
        mAdapter = new ImageChoseAdapter(imageList, this);
        gv_pic_choose.setAdapter(mAdapter);
        // The layout is set from the stored group type and selfsupport, which initIntent must
        // already have read: type "1" shows stock, and delivery fee unless self-supported; any
        // other type shows deposit and hides delivery fee. setData checks the same cases.
        if ("1".equals(preferenceConfig.getGroupType())) {
            rr_kc.setVisibility(View.VISIBLE);//类型等于1时显示库存输入
            if ("1".equals(selfsupport)) {
                rr_yf.setVisibility(View.GONE);
                rr_qsjg.setVisibility(View.GONE);
            } else {
                rr_yf.setVisibility(View.VISIBLE);
            }
        } else {
            rr_yj.setVisibility(View.VISIBLE);//其他类型显示定金，隐藏运费项
            rr_yf.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // All rows and the submit button share this activity as their click listener, and onClick
        // tells them apart by view id.
        tv_submit_issueGroup.setOnClickListener(this);
        rr_tgmc.setOnClickListener(this);
        rr_tgj.setOnClickListener(this);
        rr_msj.setOnClickListener(this);
        rr_kc.setOnClickListener(this);
        rr_kssj.setOnClickListener(this);
        rr_jssj.setOnClickListener(this);
        rr_yj.setOnClickListener(this);
        rr_tklx.setOnClickListener(this);
        rr_qsjg.setOnClickListener(this);
        rr_yf.setOnClickListener(this);
        gv_pic_choose.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each editor is started with its own request code (111 name, 222 group price, 333 retail
        // price, 444 stock, 555 deposit, 666 refund type, 999 starting price, 1000 delivery fee),
        // and onActivityResult uses these codes to route the result. The current text is passed as
        // "content" so the editor opens prefilled.
        switch (v.getId()) {
            case R.id.rr_tgmc:
                Intent intentt = new Intent(this, CommonFillActivity.class);
                intentt.putExtra("TITLE", "团购名称");
                intentt.putExtra("hint", "请输入团购名称");
                intentt.putExtra("content", tv_tgmc.getText().toString());
                startActivityForResult(intentt, 111);
                break;
            case R.id.rr_tgj:
                Intent intenttgj = new Intent(this, CommonFillActivity.class);
                intenttgj.putExtra("TITLE", "团购价");
                // Price fields ask for a decimal number keypad, while stock below asks for whole
                // numbers only.
                intenttgj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_DECIMAL);
                intenttgj.putExtra("content", tv_tgjg.getText().toString());
                intenttgj.putExtra("hint", "请输入团购价");
                startActivityForResult(intenttgj, 222);
                break;
            case R.id.rr_msj:
                Intent intentmsj = new Intent(this, CommonFillActivity.class);
                intentmsj.putExtra("TITLE", "门市价");
                intentmsj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_DECIMAL);
                intentmsj.putExtra("hint", "请输入门市价");
                intentmsj.putExtra("content", tv_msj.getText().toString());
                startActivityForResult(intentmsj, 333);
                break;
            case R.id.rr_kc:
                Intent intentkc = new Intent(this, CommonFillActivity.class);
                intentkc.putExtra("TITLE", "库存");
                intentkc.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER);
                intentkc.putExtra("hint", "请输库存量");
                intentkc.putExtra("content", tv_kc.getText().toString());
                startActivityForResult(intentkc, 444);
                break;
            case R.id.rr_yj://类型不为1时显示
                Intent intent = new Intent(this, CommonFillActivity.class);
                intent.putExtra("TITLE", "定金");
                intent.putExtra("hint", "请输入定金");
                intent.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_DECIMAL);
                intent.putExtra("content", tv_yj.getText().toString());
                startActivityForResult(intent, 555);
                break;
            case R.id.rr_tklx:
                // The refund type comes from a list screen, not a fill-in screen. Its answer comes
                // back in the "data" extra, not "info", and setData maps the chosen label to a
                // refund code.
                Intent intentweb = new Intent(this, CommonUrlListAct.class);//通用的type选择接口
                intentweb.putExtra("TITLE", "退款类型");
                // The list id is passed as is, and the list screen uses it to choose which options
                // to show.
                intentweb.putExtra("ID", 150);
                startActivityForResult(intentweb, 666);
                break;
            case R.id.rr_qsjg:
                Intent intentqsjg = new Intent(this, CommonFillActivity.class);
                intentqsjg.putExtra("TITLE", "起送价");
                intentqsjg.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_DECIMAL);
                intentqsjg.putExtra("content", tv_qsjg.getText().toString());
                intentqsjg.putExtra("hint", "请输入起送价");
                startActivityForResult(intentqsjg, 999);
                break;
            case R.id.rr_yf:
                Intent intentyf = new Intent(this, CommonFillActivity.class);
                intentyf.putExtra("TITLE", "运费");
                intentyf.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_DECIMAL);
                intentyf.putExtra("content", tv_yf.getText().toString());
                intentyf.putExtra("hint", "请输入运费价");
                startActivityForResult(intentyf, 1000);
                break;
            case R.id.rr_kssj:
                // dateTimeDialog emits a DatePicker, and this subscriber attaches the listener
                // that writes the chosen day into the start-date text.
                dateTimeDialog().subscribe(new Action1<DatePicker>() {
                    @Override
                    public void call(DatePicker dateTimePicker) {
                        dateTimePicker.setOnDatePickListener(new DatePicker
                                .OnYearMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String year, String month, String day) {
                                // The text is year-month-day joined by dashes, which is the
                                // "yyyy-MM-dd" form setData parses when it compares start and end.
                                tv_kssj.setText(year + "-" + month + "-" + day);
                            }
                        });
                    }
                });
                break;
            case R.id.rr_jssj:

                dateTimeDialog().subscribe(new Action1<DatePicker>() {
                    @Override
                    public void call(DatePicker dateTimePicker) {
                        dateTimePicker.setOnDatePickListener(new DatePicker
                                .OnYearMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String year, String month, String day) {
                                // Same flow as the start date, but fills the end-date text.
                                tv_jssj.setText(year + "-" + month + "-" + day);
                            }
                        });
                    }
                });
                break;
            case R.id.tv_submit_issueGroup:
                setData();
                break;
        }
    }

    /**
     * A tap on the add tile opens the photo picker with request code 1. A tap on a photo opens the
     * full-screen viewer on the photo list without the placeholder.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击到加的图片跳转图片选择页，否则跳转大图预览
        if (imageList.get(position).equals("addImage")) {
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, 1);
        } else {
            // The placeholder is always last, so removing it keeps the index of each photo.
            // Tapping the first photo passes currentId 0, and urlList.get(0) is that same photo.
            ArrayList<String> urlList = new ArrayList<>();
            for (String url : imageList) {
                if (!TextUtils.equals(url, "addImage")) {
                    urlList.add(url);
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

    //校验表单，上传图片后提交团购
    private void setData() {
        // Checks stop at the first empty or invalid field with a toast, and nothing is sent. The
        // name may have at most 15 characters, so a 15-character name is accepted.
        if (TextUtils.isEmpty(tv_tgmc.getText().toString())) {
            showToast("团购名称不能为空!");
        } else if (tv_tgmc.getText().toString().length() > 15) {
            showToast("团购名称不能超过15个字!");
        } else if (TextUtils.isEmpty(tv_tgjg.getText().toString())) {
            showToast("团购价不能为空!");
        } else if (TextUtils.isEmpty(tv_msj.getText().toString())) {
            showToast("门市价不能为空!");
        } else {
            // Starting price and delivery fee are required only for type "1" offers that are not
            // self-supported, matching the rows initView shows.
            if ("1".equals(preferenceConfig.getGroupType()) && !"1".equals(selfsupport)) {
                if (TextUtils.isEmpty(tv_qsjg.getText().toString())) {
                    showToast("起送价不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(tv_yf.getText().toString())) {
                    showToast("运费不能为空!");
                    return;
                }
            }
            // Stock may be empty only when the group type is "2". Every other type, including
            // values other than "1", must have a stock value.
            if (!"2".equals(preferenceConfig.getGroupType()) && TextUtils.isEmpty(tv_kc.getText().toString())) {
                showToast("库存不能为空!");
            } else if (TextUtils.isEmpty(tv_kssj.getText().toString())) {
                showToast("开始时间不能为空!");
            } else if (TextUtils.isEmpty(tv_jssj.getText().toString())) {
                showToast("结束时间不能为空!");
            } else {
                try {
                    // Both dates are parsed in the form the date picker writes. The end date must
                    // be strictly later than the start date, so the same day for start and end is
                    // rejected. If parsing throws, the exception is printed and checking goes on
                    // to the refund type.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date kstime = sdf.parse(tv_kssj.getText().toString());
                    Date jstime = sdf.parse(tv_jssj.getText().toString());
                    if (!kstime.before(jstime)) {
                        showToast("结束时间不能在开始时间之前！");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(tv_tklx.getText().toString())) {
                    showToast("退款类型不能为空!");
                } else if (TextUtils.isEmpty(et_tgxq.getText().toString())) {
                    showToast("团购详情不能为空!");
                } else if (TextUtils.isEmpty(et_yhhd.getText().toString())) {
                    showToast("优惠活动不能为空!");
                } else if (TextUtils.isEmpty(et_wxtx.getText().toString())) {
                    showToast("温馨提示不能为空!");
                } else {
                    // Optional fields are sent as empty strings. A second put for groupintroduce
                    // replaces the first, so the typed intro text is what gets sent.
                    final Map<String, String> map = new HashMap<>();
                    map.put("reservation", "");
                    map.put("rule", "");
                    map.put("notice", "");
                    map.put("number", "");
                    map.put("groupintroduce", "");
                    map.put("uid", preferenceConfig.getUid());
                    map.put("tok", preferenceConfig.getToken());
                    map.put("groupname", tv_tgmc.getText().toString());
                    map.put("groupintroduce", et_tgjs.getText().toString());
                    map.put("groupdetails", et_tgxq.getText().toString());
                    map.put("groupprice", tv_tgjg.getText().toString());
                    map.put("retailprice", tv_msj.getText().toString());
                    map.put("starttime", tv_kssj.getText().toString());
                    map.put("endtime", tv_jssj.getText().toString());
                    map.put("reminder", et_wxtx.getText().toString());
                    map.put("remarks", "0");
                    map.put("stock", tv_kc.getText().toString());
                    map.put("type", preferenceConfig.getGroupType());
                    map.put("activity", et_yhhd.getText().toString());
                    // Delivery fee and starting price hold real values only for type "1" offers
                    // that are not self-supported. In every other case both are sent empty,
                    // whatever the hidden rows contain.
                    if ("1".equals(preferenceConfig.getGroupType())) {
                        //自营时起送价、运费传空串
                        if ("1".equals(selfsupport)) {
                            map.put("deliveryfee", "");
                            map.put("startingprice", "");
                        } else {
                            map.put("deliveryfee", tv_yf.getText().toString());
                            map.put("startingprice", tv_qsjg.getText().toString());
                        }
                    } else {
                        map.put("startingprice", "");
                        map.put("deliveryfee", "");
                    }
                    // The refund label is turned into a code: "随时退" gives "1" and "不支持退款" gives
                    // "2". Any other label adds no refund key at all.
                    if ("随时退".equals(tv_tklx.getText().toString())) {
                        map.put("refund", "1");
                    } else if ("不支持退款".equals(tv_tklx.getText().toString())) {
                        map.put("refund", "2");
                    }
                    // Deposit is always sent. Type "1" hides its row, so for that type it is
                    // normally empty.
                    map.put("deposit", tv_yj.getText().toString());
                    //上传图片，再提交团购
                    Observable.just("http://upload.example/index.php?g=user&m=public&a=app_upload")
                            .doOnSubscribe(new Action0() {
                                @Override
                                public void call() {
                                    showLoadDialog();
                                }
                            })
                            .observeOn(Schedulers.io())
                            .map(new Func1<String, JSONObject>() {
                                @Override
                                public JSONObject call(String s) {
                                    // Each entry that is not the add-tile marker is posted as a
                                    // file, one request after another, under the form field
                                    // "file". The server's reply is read as a JSON array whose
                                    // first element is the stored path.
                                    ArrayList<String> mImageList = mAdapter.getImageList();
                                    StringBuilder image = new StringBuilder();
                                    JSONObject result = null;
                                    try {
                                        for (int i = 0; i < mImageList.size(); i++) {
                                            if (!mImageList.get(i).contains("addImage")) {
                                                String postResult = OkHttpClientManager.post(s, "file",
                                                        new File(mImageList.get(i)), null);
                                                JSONArray json = new JSONArray(postResult);
                                                String uploadedPath = json.getString(0);
                                                image.append(uploadedPath).append(",");
                                            }
                                        }
                                        // Stored paths are joined with commas and the trailing
                                        // comma is cut, so two photos "a" and "b" give "a,b". With
                                        // no photos the image field is an empty string.
                                        if (image.toString().endsWith(",")) {
                                            image = new StringBuilder(image.substring(0,
                                                    image.length() - 1));
                                        }
                                        map.put("image", image.toString());
                                        // The form post happens only after every upload has
                                        // succeeded. Any exception in an upload or in the post is
                                        // printed and leaves result as null.
                                        String post = OkHttpClientManager.post(ApiConfig.ISSUE_GROUP, map);
                                        result = new JSONObject(post);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return result;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<JSONObject>() {
                                // All three callbacks dismiss the loading dialog, so it closes on
                                // success, on error and on a null result.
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
                                        // A null result or a "sta" other than "1" says so, and the
                                        // screen stays open with the form unchanged. Only "1"
                                        // finishes the activity.
                                        if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                            showToast("发布成功!");
                                            finish();
                                        } else {
                                            showToast("发布失败!");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, such as a cancelled editor, are ignored, so the field keeps its
        // old value. "info" is the answer from the fill-in screens and "data" the one from the
        // refund-type list.
        if (data != null) {
            String info = data.getStringExtra("info");
            String backData = data.getStringExtra("data");
            switch (requestCode) {
                case 1://选择图片后返回
                    if (data != null) {
                        // In single-select mode the picker returns one item, so only the first
                        // item's path is sent on to CropperActivity with request code 22.
                        List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra
                                ("extra_result_items");
                        //跳转到裁剪界面
                        Intent intent = new Intent(this, CropperActivity.class);
                        intent.putExtra("filepath", images.get(0).getPath());
                        startActivityForResult(intent, 22);
                    }
                    break;
                case 22://裁剪图片后返回
                    if (data != null) {
                        // The add-tile marker is taken out before the new path is appended, so the
                        // marker can be put back at the end.
                        if (imageList != null && imageList.size() > 0) {
                            for (int i = 0; i < imageList.size(); i++) {
                                if (imageList.get(i).equals("addImage")) {
                                    imageList.remove(i);
                                    break;
                                }
                            }
                        }
                        String filePath = data.getStringExtra("filepath");
                        imageList.add(filePath);
                        // The list is capped at three entries. With one photo, [addImage] becomes
                        // [p1, addImage]. The third photo gives [p1, p2, p3], which has no add
                        // tile, so no more photos can be chosen.
                        if (imageList.size() < 3) {
                            imageList.add("addImage");
                            mAdapter.setData(imageList);
                        } else if (imageList.size() == 3) {
                            mAdapter.setData(imageList);
                        }
                    } else {
                        imageList.add("addImage");
                        mAdapter.setData(imageList);
                    }
                    break;
                // The codes match the request codes set in onClick, and each one writes its
                // returned value into the matching text view that setData reads.
                case 111:
                    tv_tgmc.setText(info);
                    break;
                case 222:
                    tv_tgjg.setText(info);
                    break;
                case 333:
                    tv_msj.setText(info);
                    break;
                case 444:
                    tv_kc.setText(info);
                    break;
                case 555:
                    tv_yj.setText(info);
                    break;
                case 666:
                    // The refund type is read from "data", unlike the other fields. setData
                    // compares this exact text with the two refund labels.
                    tv_tklx.setText(backData);
                    break;
                case 999:
                    tv_qsjg.setText(info);
                    break;
                case 1000:
                    tv_yf.setText(info);
                    break;
            }
        }
    }
}
