/*
 * Shows a merchant's profile loaded from the server, lets the user switch into an edit mode, and
 * submits the edited profile back. getUserInfo fills the text fields, the three image grids and
 * the three single image slots once the views are bound. The right title button then toggles
 * isEdit, which gates every picker and selector launch. Picked images come back through
 * onActivityResult, keyed by request code, and land either in a grid list or as the tag of a
 * single ImageView; those lists and tags are the shared state that check and setUserInfo read. On
 * save, check validates the form, a confirm dialog strips the "addimage" placeholders, and
 * setUserInfo uploads local images on an IO thread before posting the form; success returns
 * RESULT_OK with the business type and closes the screen.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ShopAddPictureAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.evdevan.makerspace.vo.CommonBean;
import com.evdevan.makerspace.vo.CommonListVo;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 商家信息页面
 */

public class BussnessInfoActivity extends BaseActivity {


    /**
     * Grids for the shop album and the ID card photos. Each is backed by its own
     * ShopAddPictureAdapter, which is handed the matching list field through setLists, so later
     * changes to that list appear after notifyDataSetChanged or another setLists call.
     */
    private GridView gv_photo_album, gv_id_card;

    /**
     * Row that opens the group type chooser; onClick ignores it unless isEdit is true.
     */
    private RelativeLayout rr_group_type;
    //商家相册数据
    private ArrayList<String> shopPhotoAlbumList = new ArrayList<String>();
    //身份证图片集合
    private ArrayList<String> idCardList = new ArrayList<String>();
    //其他证件图片集合
    private ArrayList<String> otherPhotoDetailList = new ArrayList<String>();
    //商家相册adapter
    private ShopAddPictureAdapter shopAddPictureAdapter;
    //身份证正反面图片adapter
    private ShopAddPictureAdapter idcardAdapter;
    //其他证件图片adapter
    private ShopAddPictureAdapter otherPictureAdapter;
    //审核状态
    private TextView tv_check;
    //商家简称
    private AppCompatEditText et_abbreviation;
    //商家业务代表
    private AppCompatEditText et_representative;
    //负责人
    private AppCompatEditText et_watch_people;
    //商家手机
    private AppCompatEditText et_phone_num;
    //客户电话
    private AppCompatEditText et_custom_phone;
    //商户地址
    private TextView et_address;
    //户名
    private AppCompatEditText et_username;
    //银行名
    private TextView et_binkname;
    //开户行地址
    private AppCompatEditText et_opening_bank;
    //法人
    private AppCompatEditText et_legal_person;
    //营业执照名称
    private AppCompatEditText et_business_license_name;
    //营业执照注册号
    private AppCompatEditText et_registration_number;
    //税务登记号
    private AppCompatEditText et_tax_landing;
    //账号
    private AppCompatEditText et_account_number;
    //商家类型
    private String bussnessType;
    //商户详细地址
    private AppCompatEditText et_detail_address;

    /**
     * Body container; getUserInfo makes it visible only after a reply whose sta is "1".
     */
    private ScrollView sv_body;

    /**
     * Rows that launch the address picker (request 1000) and the bank list (request 1002); onClick
     * does nothing for either outside edit mode.
     */
    private RelativeLayout rr_address, rr_binkname;

    //分组类型
    private TextView tv_group_type;

    /**
     * Grid for the other certificate photos, capped at five entries including the add tile, like
     * the album.
     */
    private GridView gv_photo_other;
    /**
     * Longitude and latitude of the shop, kept as strings. They are filled from the server's
     * position1 and position2 on load, replaced by the chosen POI location when request 1000
     * returns, and sent unchanged by setUserInfo. They stay empty strings until one of these
     * happens.
     */
    private String position1 = "", position2 = "";
    /**
     * Shared Gson used by getGroupType to turn the group type array into CommonListVo objects.
     */
    private Gson gson = new Gson();

    //商家详情
    private AppCompatEditText et_info;

    //店铺首页

    private ImageView iv_shop_front_page, iv_shop_front_delete;
    //营业执照

    private ImageView iv_license, iv_license_delete;
    //税务

    private ImageView iv_tax, iv_tax_delete;
    //图片选择器
    private ImagePicker imagePicker = ImagePicker.getInstance();
    //是否可编辑
    private boolean isEdit;

    /**
     * Only inflates the layout. The findViewById calls in initView need this content view to be
     * set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bussness_info);
    }

    @Override
    protected void initIntent() {
        // Business type from the caller. "2" switches the screen to the personal variant, with an
        // ID card grid in place of the licence and tax sections, and relaxes check. The same value
        // is sent as type and returned in the result Intent.
        bussnessType = getIntent().getStringExtra("businessType");
    }

    /**
     * Binds the views, gives each grid its adapter and list, picks the personal or corporate
     * layout from bussnessType, and starts loading the profile.
     */
    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle(getIntent().getStringExtra("TITLE"));
        // The right button starts in view mode. Its label flips between modify and save as isEdit
        // changes.
        setRight("修改");

        //定义Picker配置
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        LinearLayout ll_word_info = (LinearLayout) findViewById(R.id.ll_word_info);
        RelativeLayout rr_id_card = (RelativeLayout) findViewById(R.id.rr_id_card);

        rr_group_type = (RelativeLayout) findViewById(R.id.rr_group_type);

        RelativeLayout rr_swdj = (RelativeLayout) findViewById(R.id.rr_swdj);
        sv_body = (ScrollView) findViewById(R.id.sv_body);
        RelativeLayout rr_yyzz = (RelativeLayout) findViewById(R.id.rr_yyzz);
        rr_address = (RelativeLayout) findViewById(R.id.rr_address);
        rr_binkname = (RelativeLayout) findViewById(R.id.rr_binkname);

        et_address = (TextView) findViewById(R.id.et_address);
        TextView tv_bank_code = (TextView) findViewById(R.id.tv_bank_code);
        et_binkname = (TextView) findViewById(R.id.et_binkname);
        et_abbreviation = (AppCompatEditText) findViewById(R.id.et_abbreviation);
        et_representative = (AppCompatEditText) findViewById(R.id.et_representative);
        et_watch_people = (AppCompatEditText) findViewById(R.id.et_watch_people);
        et_phone_num = (AppCompatEditText) findViewById(R.id.et_phone_num);
        tv_group_type = (TextView) findViewById(R.id.tv_group_type);
        et_custom_phone = (AppCompatEditText) findViewById(R.id.et_custom_phone);
        et_username = (AppCompatEditText) findViewById(R.id.et_username);
        et_info = (AppCompatEditText) findViewById(R.id.et_info);
        et_opening_bank = (AppCompatEditText) findViewById(R.id.et_opening_bank);
        et_legal_person = (AppCompatEditText) findViewById(R.id.et_legal_person);
        et_business_license_name = (AppCompatEditText) findViewById(R.id.et_business_license_name);
        et_registration_number = (AppCompatEditText) findViewById(R.id.et_registration_number);
        et_tax_landing = (AppCompatEditText) findViewById(R.id.et_tax_landing);
        et_account_number = (AppCompatEditText) findViewById(R.id.et_account_number);
        et_detail_address = (AppCompatEditText) findViewById(R.id.et_detail_address);
        tv_check = (TextView) findViewById(R.id.tv_check);
        gv_photo_album = (GridView) findViewById(R.id.gv_photo_album);

        gv_id_card = (GridView) findViewById(R.id.gv_id_card);
        // Each adapter receives the list field itself. onActivityResult mutates these same lists
        // and calls notifyDataSetChanged, and getUserInfo refills them in place before passing
        // them again.
        idcardAdapter = new ShopAddPictureAdapter(BussnessInfoActivity.this);
        gv_id_card.setAdapter(idcardAdapter);
        idcardAdapter.setLists(idCardList);
        shopAddPictureAdapter = new ShopAddPictureAdapter(BussnessInfoActivity.this);
        gv_photo_album.setAdapter(shopAddPictureAdapter);
        shopAddPictureAdapter.setLists(shopPhotoAlbumList);
        //其他证件图片
        gv_photo_other = (GridView) findViewById(R.id.gv_photo_other);
        otherPictureAdapter = new ShopAddPictureAdapter(BussnessInfoActivity.this);
        gv_photo_other.setAdapter(otherPictureAdapter);
        otherPictureAdapter.setLists(otherPhotoDetailList);
        iv_shop_front_page = (ImageView) findViewById(R.id.iv_shop_front_page);
        iv_shop_front_delete = (ImageView) findViewById(R.id.iv_shop_front_delete);
        iv_license = (ImageView) findViewById(R.id.iv_license);
        iv_license_delete = (ImageView) findViewById(R.id.iv_license_delete);
        iv_tax = (ImageView) findViewById(R.id.iv_tax);
        iv_tax_delete = (ImageView) findViewById(R.id.iv_tax_delete);

        // Business type "2" hides the tax registration, business licence and text info sections,
        // shows the ID card grid and labels the account as personal. Any other value, null
        // included, keeps the corporate layout and hides the ID card grid.
        if ("2".equals(bussnessType)) {
            rr_swdj.setVisibility(View.GONE);
            rr_yyzz.setVisibility(View.GONE);
            ll_word_info.setVisibility(View.GONE);
            rr_id_card.setVisibility(View.VISIBLE);
            tv_bank_code.setText("个人账号");
        } else {
            rr_id_card.setVisibility(View.GONE);
            tv_bank_code.setText("对公账号");
        }
        // The profile request is sent only after every view is bound, because its reply writes
        // straight into them.
        getUserInfo();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        rr_group_type.setOnClickListener(this);
        //店铺首页显示
        iv_shop_front_page.setOnClickListener(this);
        //营业执照
        iv_license.setOnClickListener(this);
        iv_tax.setOnClickListener(this);
        iv_license_delete.setOnClickListener(this);
        iv_tax_delete.setOnClickListener(this);
        iv_shop_front_delete.setOnClickListener(this);
        rr_address.setOnClickListener(this);
        rr_binkname.setOnClickListener(this);
        // The right button works as a three-way switch. A state tag of "2" (under review) blocks
        // any change. In view mode a tap enters edit mode. In edit mode a tap validates the form
        // and asks for confirmation before saving.
        setRightClick(new OnRightClickLisener() {

            @Override
            public void rightClick() {
                // The tag holds the server's review state string. It is null until getUserInfo
                // succeeds, and in that case editing is allowed.
                String state = (String) tv_right.getTag();
                if (state != null && "2".equals(state)) {
                    showToast("商家信息正在审核中");
                } else {
                    if (isEdit) {
                        // Validation runs before the dialog, so an invalid form never reaches the
                        // confirmation step and the screen stays in edit mode.
                        if (!check()) {
                            return;
                        }
                        String title = "是否确定修改" + getIntent().getStringExtra("TITLE") + "基本信息?";

                        // The dialog does not block. This method carries on to the placeholder
                        // block below before the user answers, and only the positive button leaves
                        // edit mode and submits.
                        new AlertDialog.Builder(BussnessInfoActivity.this)
                                .setTitle("温馨提示")
                                .setMessage(title)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                // Edit mode is left before the upload starts. Delete
                                                // icons are hidden and the "addimage" sentinels
                                                // removed, so the lists hold only image paths when
                                                // setUserInfo reads the adapters.
                                                isEdit = false;
                                                setRight("修改");
                                                iv_shop_front_delete.setVisibility(View.GONE);
                                                iv_tax_delete.setVisibility(View.GONE);
                                                iv_license_delete.setVisibility(View.GONE);
                                                // List.remove(Object) drops only the first match. At
                                                // most one sentinel per list is ever present,
                                                // because the block below checks contains before
                                                // adding.
                                                shopPhotoAlbumList.remove("addimage");
                                                otherPhotoDetailList.remove("addimage");
                                                idCardList.remove("addimage");
                                                shopAddPictureAdapter.setEdit(isEdit);
                                                otherPictureAdapter.setEdit(isEdit);
                                                idcardAdapter.setEdit(isEdit);
                                                // The inputs stay enabled until setUserInfo's reply
                                                // reports success. Only then does it call
                                                // setFieldsEnabled(false).
                                                setUserInfo();
                                            }
                                        }).setNegativeButton("取消", null).show();

                    } else {
                        // Entering edit mode makes the inputs editable. Each single image slot
                        // shows its delete icon only if it already holds a path, so an empty slot
                        // offers just the add action.
                        isEdit = true;
                        setFieldsEnabled(true);
                        setRight("保存");
                        // The tag is cast to String, and TextUtils.isEmpty treats both a null tag
                        // and an empty string as no image.
                        if (!TextUtils.isEmpty((String) iv_shop_front_page.getTag())) {
                            iv_shop_front_delete.setVisibility(View.VISIBLE);
                        }

                        if (!TextUtils.isEmpty((String) iv_tax.getTag())) {
                            iv_tax_delete.setVisibility(View.VISIBLE);
                        }

                        if (!TextUtils.isEmpty((String) iv_license.getTag())) {
                            iv_license_delete.setVisibility(View.VISIBLE);
                        }
                    }
                    //店铺相册
                    if (!shopPhotoAlbumList.contains("addimage") && shopPhotoAlbumList.size() < 5) {
                        shopPhotoAlbumList.add("addimage");
                    }
                    //其他证件
                    if (!otherPhotoDetailList.contains("addimage") && otherPhotoDetailList.size() < 5) {
                        otherPhotoDetailList.add("addimage");
                    }


                    if (!idCardList.contains("addimage") && idCardList.size() < 2) {
                        idCardList.add("addimage");
                    }

                    // Adapters are told the mode after the lists change. In the save branch isEdit
                    // is still true here, because the dialog has not been answered yet.
                    shopAddPictureAdapter.setEdit(isEdit);
                    otherPictureAdapter.setEdit(isEdit);
                    idcardAdapter.setEdit(isEdit);

                }

            }
        });
        iv_shop_front_page.setOnClickListener(this);
        iv_license.setOnClickListener(this);
        iv_tax.setOnClickListener(this);
        iv_license_delete.setOnClickListener(this);
        iv_tax_delete.setOnClickListener(this);
        iv_shop_front_delete.setOnClickListener(this);
        rr_address.setOnClickListener(this);
        rr_binkname.setOnClickListener(this);
        // Tapping the add tile opens a single-select picker without cropping (request 111), whose
        // result is then sent to CropperActivity. Tapping any other entry opens a preview of that
        // path. The tile does nothing when isEdit is false.
        gv_photo_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                String picpath = (String) shopAddPictureAdapter.getItem(position);
                if ("addimage".equals(picpath)) {
                    if (isEdit) {
                        // ImagePicker is a shared instance, so its options are set again before
                        // each launch: camera on, no crop, single selection.
                        imagePicker.setImageLoader(new GlideImageLoader());
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent = new Intent(BussnessInfoActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 111);
                    }
                } else {
                    Intent intent = new Intent(BussnessInfoActivity.this, PreviewSinglePictureActivity.class);
                    intent.putExtra("imagepath", picpath);
                    startActivity(intent);
                }
            }
        });
        //其他证件图片
        gv_photo_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String picpath = (String) otherPictureAdapter.getItem(position);
                if ("addimage".equals(picpath)) {
                    if (isEdit) {
                        imagePicker.setImageLoader(new GlideImageLoader());
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent = new Intent(BussnessInfoActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 555);
                    }
                } else {
                    Intent intent = new Intent(BussnessInfoActivity.this, PreviewSinglePictureActivity.class);
                    intent.putExtra("imagepath", picpath);
                    startActivity(intent);
                }
            }
        });

        // ID card grid, request 2000, no cropper. The picker's image loader is not set here and
        // stays whatever was set last, initially in initView.
        gv_id_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String picpath = (String) idcardAdapter.getItem(position);
                if ("addimage".equals(picpath)) {
                    if (isEdit) {
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent = new Intent(BussnessInfoActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 2000);
                    }
                } else {
                    Intent intent = new Intent(BussnessInfoActivity.this, PreviewSinglePictureActivity.class);
                    intent.putExtra("imagepath", picpath);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * 商家信息修改
     */
    private void setUserInfo() {
        // One Observable chain does the save. The loading dialog is shown on subscription, the map
        // step runs on an IO thread where images are uploaded and the form posted, and the reply
        // is handled on the main thread. The emitted string is the image upload endpoint, passed
        // as s to every upload call.
        Observable.just("http://jk.demoshop.example/index.php?g=user&m=public&a=app_upload").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

            @Override
            public JSONObject call(String s) {
                // object stays null when anything in the outer try fails, including the
                // RuntimeExceptions rethrown by the grid blocks. onNext then receives null and
                // shows the failure toast, so those failures never reach onError.
                JSONObject object = null;
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    String dpxc = "";
                    try {
                        // Each grid's adapter provides a comma-separated string. Entries
                        // containing the marker substring are treated as already on the server and
                        // copied as they are. Every other non-empty entry is treated as a local
                        // file: it is uploaded and replaced by element 0 of the JSON array the
                        // upload returns. Example: "host/a.jpg,/sdcard/b.jpg" becomes
                        // "host/a.jpg,<returned path>," with a trailing comma.
                        String[] dpxcs = shopAddPictureAdapter.getData().split(",", 0);
                        for (String dpxc1 : dpxcs) {
                            if (!TextUtils.isEmpty(dpxc1)) {
                                if (dpxc1.contains("demoshop")) {
                                    dpxc += dpxc1 + ",";
                                } else {
                                    // Album images are uploaded at full size. The ID card, other
                                    // certificate, licence and tax images go through Luban first.
                                    String shopAdd = OkHttpClientManager.post(s, "file", new File(dpxc1), null);
                                    dpxc += new JSONArray(shopAdd).getString(0) + ",";
                                }
                            }
                        }
                    } catch (Exception e) {
                        // One failed album upload aborts the whole save. The rethrow skips the
                        // remaining uploads and the form post.
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    String dpxq = "";
                    try {
                        String[] dpxqs = idcardAdapter.getData().split(",", 0);
                        for (String dpxq1 : dpxqs) {
                            if (!TextUtils.isEmpty(dpxq1)) {
                                if (dpxq1.contains("demoshop")) {
                                    dpxq += dpxq1 + ",";

                                } else {
                                    // Luban writes a compressed copy of the ID card image, and
                                    // that copy is uploaded. The returned server path takes the
                                    // place of the local one in dpxq.
                                    String shopAdd = OkHttpClientManager.post(s, "file", Luban.get(BussnessInfoActivity.this).load(new File(dpxq1), 3), null);
                                    dpxq += new JSONArray(shopAdd).getString(0) + ",";
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    String qtzjtp = "";

                    try {
                        String[] qtzjtps = otherPictureAdapter.getData().split(",", 0);
                        for (String qtzjtp1 : qtzjtps) {
                            if (!TextUtils.isEmpty(qtzjtp1)) {
                                if (qtzjtp1.contains("demoshop")) {
                                    qtzjtp += qtzjtp1 + ",";
                                } else {
                                    String otherpath = OkHttpClientManager.post(s, "file", Luban.get(BussnessInfoActivity.this).load(new File(qtzjtp1), 3), null);
                                    qtzjtp += new JSONArray(otherpath).getString(0) + ",";
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    // 店铺首页
                    String dpsy = "";
                    try {
                        if (iv_shop_front_page.getTag() != null) {
                            dpsy = (String) iv_shop_front_page.getTag();
                            if (!dpsy.contains("demoshop") && !TextUtils.isEmpty(dpsy)) {
                                String shopIndex = OkHttpClientManager.post(s, "file", new File(dpsy), null);
                                dpsy = new JSONArray(shopIndex).getString(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //营业执照

                    String businesslicense = "";
                    // Same rule as the shop front, with the licence image compressed by Luban
                    // before upload.
                    try {
                        if (iv_license.getTag() != null) {
                            businesslicense = (String) iv_license.getTag();
                            if (!businesslicense.contains("demoshop") && !TextUtils.isEmpty(businesslicense)) {
                                String licensepath = OkHttpClientManager.post(s, "file", Luban.get(BussnessInfoActivity.this).load(new File(businesslicense), 3), null);
                                businesslicense = new JSONArray(licensepath).getString(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //税务登记
                    String taxrc = "";
                    // Same rule again for the tax registration image, also compressed before
                    // upload.
                    try {
                        if (iv_tax.getTag() != null) {
                            taxrc = (String) iv_tax.getTag();
                            if (!taxrc.contains("demoshop") && !TextUtils.isEmpty(taxrc)) {
                                String taxrcpath = OkHttpClientManager.post(s, "file", Luban.get(BussnessInfoActivity.this).load(new File(taxrc), 3), null);
                                taxrc = new JSONArray(taxrcpath).getString(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The keys are the server's field names. nickname, merchanttype, mainbusiness,
                    // starttime, endtime and remarks are always sent empty.
                    map.put("tok", preferenceConfig.getToken());
                    map.put("uid", preferenceConfig.getUid());
                    map.put("dpxc", dpxc);
                    map.put("dpxq", dpxq);
                    map.put("businesslicense", businesslicense);
                    map.put("dpsy", dpsy);
                    map.put("taxrc", taxrc);
                    map.put("qtzjtp", qtzjtp);
                    map.put("name", et_representative.getText().toString());
                    map.put("nickname", "");
                    map.put("name1", et_watch_people.getText().toString());
                    map.put("tel1", et_phone_num.getText().toString());
                    map.put("tel2", et_custom_phone.getText().toString());
                    map.put("merchanttype", "");
                    map.put("abbreviation", et_abbreviation.getText().toString());
                    map.put("mainbusiness", "");
                    map.put("starttime", "");
                    map.put("endtime", "");
                    map.put("place", et_address.getText().toString());
                    map.put("placedetail", et_detail_address.getText().toString());
                    map.put("accountname", et_username.getText().toString());
                    map.put("bank", et_binkname.getText().toString());
                    map.put("bankaccount", et_opening_bank.getText().toString());
                    map.put("accountnumber", et_account_number.getText().toString());
                    map.put("legalperson", et_legal_person.getText().toString());
                    map.put("business", et_business_license_name.getText().toString());
                    map.put("yyzzzch", et_registration_number.getText().toString());
                    map.put("swdjh", et_tax_landing.getText().toString());
                    // type echoes the business type received in the Intent. position1 and
                    // position2 carry longitude and latitude.
                    map.put("type", bussnessType);
                    map.put("position1", position1);
                    map.put("position2", position2);
                    map.put("info", et_info.getText().toString());
                    map.put("remarks", "");
                    // grouptype is added only when the label matches one of the two known texts,
                    // mapping to 1 and 2. Any other label, including a list entry with different
                    // wording, leaves the key out of the form.
                    if ("商品类".equals(tv_group_type.getText().toString())) {
                        map.put("grouptype", "1");
                    }
                    if ("服务类".equals(tv_group_type.getText().toString())) {
                        map.put("grouptype", "2");
                    }
                    // The form is posted only after every upload above has finished, because it
                    // needs their returned paths.
                    object = new JSONObject(OkHttpClientManager.post(ApiConfig.MERCHANT_SET_INFO, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Shows the same failure toast as a bad reply.
                dismissDialog();
                showToast("修改失败!");
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    // Success means sta equals "1". The fields are then locked, the caller gets
                    // RESULT_OK with the business type, and the screen closes. A null reply or any
                    // other sta leaves the form as it is.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        setFieldsEnabled(false);
                        setRight("修改");
                        showToast("修改成功!");
                        Intent data = new Intent();
                        data.putExtra("businessType",bussnessType);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        showToast("修改失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 检查信息
     */
    private boolean check() {
        // Checks fields in a fixed order and stops at the first problem, showing its toast and
        // returning false. When several fields are missing, this order decides which message the
        // user sees.
        if (TextUtils.isEmpty(et_abbreviation.getText().toString())) {
            showToast("商户简称不能为空!");
            return false;
        }
        if (TextUtils.isEmpty(et_representative.getText().toString())) {
            showToast("商户业务代表不能为空!");
            return false;
        }
        if (TextUtils.isEmpty(et_watch_people.getText().toString())) {
            showToast("负责人不能为空!");
            return false;
        }
        if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
            showToast("商户手机不能为空!");
            return false;
        }
        if (TextUtils.isEmpty(et_custom_phone.getText().toString())) {
            showToast("客户电话不能为空!");
            return false;
        }
        // et_address is a TextView. It is filled only by the address picker result or by the
        // loaded profile, so this check in effect needs one of those.
        if (TextUtils.isEmpty(et_address.getText().toString())) {
            showToast("商户地址不能为空!");
            return false;
        }
        if (TextUtils.isEmpty(et_detail_address.getText().toString())) {
            showToast("商户详细地址不能为空!");
            return false;
        }
        if (TextUtils.isEmpty(et_username.getText().toString())) {
            showToast("户名不能为空!");
            return false;
        }
        // Bank name is likewise a TextView, set only from the bank selector or the loaded profile.
        if (TextUtils.isEmpty(et_binkname.getText().toString())) {
            showToast("银行名不能为空!");
            return false;
        }
        if (TextUtils.isEmpty(et_opening_bank.getText().toString())) {
            showToast("开户行地址不能为空!");
            return false;
        }
        if (TextUtils.isEmpty(et_account_number.getText().toString())) {
            showToast("账号不能为空!");
            return false;
        }


        // Licence fields and the licence image are required only for non-personal types. The tax
        // registration number and the tax image are not checked for any type.
        if (!"2".equals(bussnessType)) {
            if (TextUtils.isEmpty(et_legal_person.getText().toString())) {
                showToast("法人代表不能为空!");
                return false;
            }
            if (TextUtils.isEmpty(et_business_license_name.getText().toString())) {
                showToast("营业执照全称不能为空!");
                return false;
            }
            if (TextUtils.isEmpty(et_registration_number.getText().toString())) {
                showToast("营业执照注册号不能为空!");
                return false;
            }

            //营业执照图片
            if (iv_license.getTag() == null) {
                showToast("营业执照扫描件不能为空!");
                return false;
            }
        }
        //店铺首页
        if (iv_shop_front_page.getTag() == null) {
            showToast("店铺首页不能为空!");
            return false;
        }

        //店铺相册图片

        if (TextUtils.isEmpty(shopAddPictureAdapter.getData().replace(",", ""))) {
            showToast("请上传至少1张店铺相册图片!");
            return false;
        }


        //商家详情
        if (TextUtils.isEmpty(et_info.getText().toString())) {
            showToast("店铺详情不能为空!");
            return false;
        }

        // The limit counts Java chars. 150 Chinese characters pass and 151 fail, while characters
        // outside the Basic Multilingual Plane count twice.
        if (et_info.getText().toString().length() > 150) {
            showToast("店铺详情不能超过150字!");
            return false;
        }

        return true;


    }

    /**
     * 获取分组类型
     */
    private void getGroupType() {
        // Fetches the group types with an empty form on an IO thread and shows them as a list
        // dialog. Picking an entry only changes the label, which setUserInfo later maps to a
        // grouptype code.
        Observable.just(ApiConfig.GROUP_TYPE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // Any network or parse failure yields null, which onNext skips, so no dialog
                    // appears.
                    object = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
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
                try {
                    dismissDialog();
                    if (json != null) {
                        // Only sta "1" opens the dialog. Other replies are dropped without a
                        // message.
                        if ("1".equals(json.getString("sta"))) {
                            Type type = new TypeToken<List<CommonListVo>>() {
                            }.getType();

                            List<CommonListVo> businessLists = gson.fromJson(json.getJSONArray("result").toString(), type);
                            // Labels come from each item's getDmnr in server order, and the
                            // dialog's which index points into this same array.
                            String[] strs = new String[businessLists.size()];
                            for (int i = 0; i < businessLists.size(); i++) {
                                strs[i] = businessLists.get(i).getDmnr();
                            }
                            new AlertDialog.Builder(BussnessInfoActivity.this).setTitle("温馨提示")
                                    .setItems(strs, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            tv_group_type.setText(strs[which]);
                                            dialog.dismiss();
                                        }
                                    }).show();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Routes each sub-screen result by request code. A null data Intent is ignored for every code,
     * and resultCode is not checked. Picks for the album (111) and the shop front (666) go through
     * CropperActivity first and return as 222 and 1001. All other picks are stored directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    String filepath = data.getStringExtra("filepath");
                    iv_shop_front_page.setTag(filepath);
                    iv_shop_front_delete.setVisibility(View.VISIBLE);
                    Glide.with(this).load("file://" + filepath).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_shop_front_page);
                }
                break;
            case 1002:
                if (data != null) {
                    // Only the chosen item's label is kept, and setUserInfo later sends it as
                    // bank.
                    CommonBean commonBean = data.getParcelableExtra("commonBean");
                    et_binkname.setText(commonBean.getDmnr());
                }
                break;
            case 1000:
                if (data != null) {
                    // Longitude goes to position1 and latitude to position2, and the POI address
                    // replaces the shown address.
                    PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
                    position1 = String.valueOf(poiInfo.location.longitude);
                    position2 = String.valueOf(poiInfo.location.latitude);
                    et_address.setText(poiInfo.address);
                }
                break;
            //商家相册
            case 111:
                if (data != null) {
                    // Only the first item is used, since the picker was opened in single mode.
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    Intent intent = new Intent(this, CropperActivity.class);
                    intent.putExtra("filepath", filepath);
                    startActivityForResult(intent, 222);
                }
                break;
            //商家相册
            case 222:
                if (data != null) {
                    // Insertion keeps the add tile last. Below 5 entries the tile is the last
                    // element and the new path goes just before it: [a, b, tile] becomes [a, b,
                    // new, tile]. At exactly 5 entries the tile sits at index 4 and is
                    // overwritten, leaving five photos and no tile.
                    String filepath = (String) data.getSerializableExtra("filepath");
                    if (shopPhotoAlbumList.size() == 5) {
                        shopPhotoAlbumList.set(4, filepath);
                    } else {
                        shopPhotoAlbumList.add(shopPhotoAlbumList.size() - 1, filepath);
                    }
                    shopAddPictureAdapter.notifyDataSetChanged();

                }
                break;
            //其他证件图片
            case 555:
                if (data != null) {
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    // Same insertion rule as the album, applied without cropping.
                    if (otherPhotoDetailList.size() == 5) {
                        otherPhotoDetailList.set(4, filepath);
                    } else {
                        otherPhotoDetailList.add(otherPhotoDetailList.size() - 1, filepath);
                    }
                    otherPictureAdapter.notifyDataSetChanged();
                }
                break;
            //身份证正反面
            case 2000:
                if (data != null) {
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    // Cap of 2: ["addimage"] becomes [front, "addimage"] by inserting at index 0,
                    // then [front, back] by overwriting index 1.
                    if (idCardList.size() == 2) {
                        idCardList.set(1, filepath);
                    } else {
                        idCardList.add(idCardList.size() - 1, filepath);
                    }
                    idcardAdapter.notifyDataSetChanged();
                }
                break;
            //营业执照
            case 777:
                if (data != null) {
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    // Stores the local licence path as the tag and shows the delete icon. There is
                    // no crop step.
                    iv_license.setTag(filepath);
                    iv_license_delete.setVisibility(View.VISIBLE);
                    Glide.with(this).load("file://" + filepath).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_license);

                }
                break;
            //税务登记
            case 888:
                if (data != null) {
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    // Same handling for the tax registration image.
                    iv_tax.setTag(filepath);
                    iv_tax_delete.setVisibility(View.VISIBLE);
                    Glide.with(this).load("file://" + filepath).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_tax);
                }
                break;
            //店铺首页
            case 666:
                if (data != null) {
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    // Shop front picks are cropped first, and the crop result comes back as
                    // request 1001.
                    Intent intent = new Intent(this, CropperActivity.class);
                    intent.putExtra("filepath", filepath);
                    startActivityForResult(intent, 1001);

                }
                break;
        }
    }

    /**
     * Each single image slot acts as both add and view. With no tag it opens the picker, but only
     * in edit mode. With a tag it previews the stored path in either mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shop_front_page:
                if (iv_shop_front_page.getTag() == null) {
                    if (isEdit) {
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent = new Intent(this, ImageGridActivity.class);
                        startActivityForResult(intent, 666);
                    }

                } else {
                    Intent intent = new Intent(this, PreviewSinglePictureActivity.class);
                    // The tag may be a server path without a scheme or a local file path, and the
                    // preview screen receives it unchanged.
                    intent.putExtra("imagepath", (String) iv_shop_front_page.getTag());
                    startActivity(intent);
                }
                break;
            case R.id.iv_license:
                if (iv_license.getTag() == null) {
                    if (isEdit) {
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent = new Intent(this, ImageGridActivity.class);
                        startActivityForResult(intent, 777);
                    }

                } else {
                    Intent intent = new Intent(this, PreviewSinglePictureActivity.class);
                    intent.putExtra("imagepath", (String) iv_license.getTag());
                    startActivity(intent);

                }
                break;
            case R.id.iv_tax:
                if (iv_tax.getTag() == null) {
                    if (isEdit) {
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent = new Intent(this, ImageGridActivity.class);
                        startActivityForResult(intent, 888);
                    }

                } else {
                    Intent intent = new Intent(this, PreviewSinglePictureActivity.class);
                    intent.putExtra("imagepath", (String) iv_tax.getTag());
                    startActivity(intent);
                }
                break;
            case R.id.iv_license_delete:
                // Deleting resets the slot to the add icon and clears the tag. check then reports
                // it missing, and setUserInfo sends an empty string for it.
                iv_license.setImageResource(R.mipmap.icon_addpic_unfocused);
                iv_license.setTag(null);
                iv_license_delete.setVisibility(View.GONE);
                break;
            case R.id.iv_tax_delete:
                iv_tax.setImageResource(R.mipmap.icon_addpic_unfocused);
                iv_tax.setTag(null);
                iv_tax_delete.setVisibility(View.GONE);
                break;
            case R.id.iv_shop_front_delete:
                iv_shop_front_page.setImageResource(R.mipmap.icon_addpic_unfocused);
                iv_shop_front_page.setTag(null);
                iv_shop_front_delete.setVisibility(View.GONE);
                break;
            case R.id.rr_address:
                // The selector rows check isEdit themselves. Of these rows only rr_address is also
                // disabled by setFieldsEnabled.
                if (isEdit) {
                    Intent intent1 = new Intent(this, ChangeAddressActivity.class);
                    startActivityForResult(intent1, 1000);
                }
                break;
            case R.id.rr_binkname:
                if (isEdit) {
                    Intent intent = new Intent(this, CommonSelectActivity.class);
                    intent.putExtra("url", ApiConfig.GET_BANKS);
                    intent.putExtra("title", "选择银行");
                    startActivityForResult(intent, 1002);
                }

                break;
            //商家分组类型
            case R.id.rr_group_type:
                if (isEdit) {
                    // The group type list is fetched from the server on every tap.
                    getGroupType();
                }
                break;
        }
    }

    /**
     * 设置控件是否可以点击
     *
     * @param ebable
     */
    private void setFieldsEnabled(boolean ebable) {

        // Toggles the editable inputs and the address row. The bank and group rows, the image
        // slots and the grids are not changed here and rely on isEdit instead.
        et_business_license_name.setEnabled(ebable);
        et_representative.setEnabled(ebable);
        et_watch_people.setEnabled(ebable);
        et_phone_num.setEnabled(ebable);
        et_custom_phone.setEnabled(ebable);
        et_abbreviation.setEnabled(ebable);
        rr_address.setEnabled(ebable);
        et_username.setEnabled(ebable);
        et_opening_bank.setEnabled(ebable);
        et_legal_person.setEnabled(ebable);
        et_registration_number.setEnabled(ebable);
        et_tax_landing.setEnabled(ebable);
        et_account_number.setEnabled(ebable);
        et_detail_address.setEnabled(ebable);
        et_info.setEnabled(ebable);

    }

    /**
     * 获取商家信息
     */
    private void getUserInfo() {
        // Posts the token and uid on an IO thread. When sta is "1" it fills the whole form from
        // the user object on the main thread. A network or parse failure gives null, and the form
        // is left unchanged.
        Observable.just(ApiConfig.MERCHANT_GET_INFO).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try{
                    HashMap<String,String> params = new HashMap<String,String>();
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid",preferenceConfig.getUid());
                    json = new JSONObject(OkHttpClientManager.post(s,params));
                }catch (Exception e){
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
                try{
                    if(json != null){
                        // The loading dialog is dismissed here only for a non-null reply.
                        // onCompleted, which follows onNext, dismisses it in every case.
                        dismissDialog();
                        if("1".equals(json.getString("sta"))){
                            sv_body.setVisibility(View.VISIBLE);
                            JSONObject userJson = json.getJSONObject("user");
                            // Review state: "1" or empty shows not reviewed, "2" under review, "3"
                            // passed, "4" rejected. Any other value leaves tv_check unchanged. The
                            // raw state is also kept on the right button's tag for the edit gate.
                            if (!"1".equals(userJson.getString("state")) && !"".equals(userJson.getString("state"))) {
                                if ("2".equals(userJson.getString("state"))) {
                                    tv_check.setText("审核中");
                                } else if ("3".equals(userJson.getString("state"))) {
                                    tv_check.setText("已通过");
                                } else if ("4".equals(userJson.getString("state"))) {
                                    tv_check.setText("未通过");
                                }
                            } else {
                                tv_check.setText("未审核");
                            }
                            tv_right.setTag(userJson.getString("state"));
                            et_detail_address.setText(userJson.getString("placedetail"));
                            et_representative.setText(userJson.getString("name"));
                            et_watch_people.setText(userJson.getString("name1"));
                            et_phone_num.setText(userJson.getString("tel1"));
                            et_custom_phone.setText(userJson.getString("tel2"));
                            et_abbreviation.setText(userJson.getString("abbreviation"));
                            et_address.setText(userJson.getString("endtime"));
                            et_username.setText(userJson.getString("accountname"));
                            et_binkname.setText(userJson.getString("bank"));
                            et_opening_bank.setText(userJson.getString("bankaccount"));
                            et_account_number.setText(userJson.getString("accountnumber"));
                            et_legal_person.setText(userJson.getString("legalperson"));
                            et_address.setText(userJson.getString("place"));
                            et_registration_number.setText(userJson.getString("yyzzzch"));
                            et_tax_landing.setText(userJson.getString("swdjh"));
                            et_business_license_name.setText(userJson.getString("business"));
                            et_info.setText(userJson.getString("info"));
                            // Coordinates are kept as received, so an unchanged location is sent
                            // back on save.
                            position1 = userJson.getString("position1");
                            position2 = userJson.getString("position2");
                            // Only codes "1" and "2" have labels. Other values keep the current
                            // label.
                            String grouptype = userJson.getString("grouptype");
                            if ("1".equals(grouptype)) {
                                tv_group_type.setText("商品类");
                            } else if ("2".equals(grouptype)) {
                                tv_group_type.setText("服务类");
                            }
                            //店铺首页
                            if (!TextUtils.isEmpty(userJson.getString("dpsy"))) {
                                iv_shop_front_page.setTag(userJson.getString("dpsy"));
                                Glide.with(BussnessInfoActivity.this).load("http://" + userJson.getString("dpsy")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_shop_front_page);
                            } else {
                                iv_shop_front_page.setTag(null);
                            }
                            //店铺相册
                            String[] dpxcs = userJson.getString("dpxc").split(",", 0);
                            shopPhotoAlbumList.clear();
                            if (!TextUtils.isEmpty(userJson.getString("dpxc"))) {
                                shopPhotoAlbumList.addAll(Arrays.asList(dpxcs));
                            }
                            shopAddPictureAdapter.setLists(shopPhotoAlbumList);

                            if (!TextUtils.isEmpty(userJson.getString("businesslicense"))) {
                                iv_license.setTag(userJson.getString("businesslicense"));
                                Glide.with(BussnessInfoActivity.this).load("http://" + userJson.getString("businesslicense")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_license);
                            } else {
                                iv_license.setTag(null);
                            }

                            if (!TextUtils.isEmpty(userJson.getString("taxrc"))) {
                                iv_tax.setTag(userJson.getString("taxrc"));
                                Glide.with(BussnessInfoActivity.this).load("http://" + userJson.getString("taxrc")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_tax);
                            } else {
                                iv_tax.setTag(null);
                            }

                            // dpxq holds the ID card images on the server side and is parsed the
                            // same way as the album.
                            String[] dpxq = userJson.getString("dpxq").split(",", 0);
                            idCardList.clear();
                            if (!TextUtils.isEmpty(userJson.getString("dpxq"))) {
                                idCardList.addAll(Arrays.asList(dpxq));
                            }
                            idcardAdapter.setLists(idCardList);
                            //其他证件图片
                            String[] qtzjtp = userJson.getString("qtzjtp").split(",", 0);
                            otherPhotoDetailList.clear();
                            if (!TextUtils.isEmpty(userJson.getString("qtzjtp"))) {
                                otherPhotoDetailList.addAll(Arrays.asList(qtzjtp));
                            }
                            otherPictureAdapter.setLists(otherPhotoDetailList);

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
