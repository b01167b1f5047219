/*
 * Drives the merchant home screen as a one-item RecyclerView adapter whose only row is either a
 * status placeholder or an editable merchant profile form, chosen by the state string given to the
 * constructor. The form is filled from the "user" object of the supplied JSON, and the hosting
 * NewHomeFragment's title-bar buttons switch it between view and edit mode through the shared
 * isEdit flag. Image slots and pickers are launched through the fragment with request codes. Their
 * results return through onActivityResult, which the host must call, into three path lists and
 * three image-view tags. Saving runs check, then setUserInfo, which on an IO thread uploads new
 * local images, swaps in the returned server paths and posts the whole form; the placeholder's
 * button instead fetches business types and offers a chooser that opens registration.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.evdevan.makerspace.activity.BussnessInfoActivity;
import com.evdevan.makerspace.activity.ChangeAddressActivity;
import com.evdevan.makerspace.activity.CommonSelectActivity;
import com.evdevan.makerspace.activity.CropperActivity;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.PreviewSinglePictureActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.NewHomeFragment;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.evdevan.makerspace.vo.BusinessListInfoVo;
import com.evdevan.makerspace.vo.BussnessTypeBean;
import com.evdevan.makerspace.vo.CommonBean;
import com.evdevan.makerspace.vo.CommonListVo;
import com.evdevan.makerspace.widget.LoadingDialog;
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
 * Always reports one item, so viewHolder holds the one bound form row that the title-bar
 * callbacks, onClick, the upload task and onActivityResult all use; it is assigned only when the
 * state "3" layout is bound and stays null otherwise.
 */
public class BNewHomeAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final Context context;
    private final String bussnessType;
    private final NewHomeFragment newHomeFragment;

    /**
     * One picker object serves every image slot, so each launch first sets camera on, cropping off
     * and single selection.
     */
    private ImagePicker imagePicker = ImagePicker.getInstance();
    /**
     * Paths behind the three photo grids; a list may end with the "addimage" entry, which the grid
     * shows as the add tile. Tiles are added on entering edit mode and stripped on leaving it. The
     * album and other-document lists are capped at 5 entries and the id-card list at 2, tile
     * included.
     */
    private ArrayList<String> shopPhotoAlbumList = new ArrayList<>();
    private ArrayList<String> idCardList = new ArrayList<>();
    private ArrayList<String> otherPhotoDetailList = new ArrayList<>();
    /**
     * Recreated on every form bind; the save step reads each grid's current entries back through
     * getData.
     */
    private ShopAddPictureAdapter shopAddPictureAdapter;
    private ShopAddPictureAdapter idcardAdapter;
    private ShopAddPictureAdapter otherPictureAdapter;
    private Gson gson = new Gson();
    /**
     * One loading dialog shared by the three requests: shown when a request subscribes and
     * dismissed in its callbacks.
     */
    private final Dialog dialog;

    private ViewHolder viewHolder;
    private final PreferenceConfig preferenceConfig;
    /**
     * Server data whose "user" object fills the form; it is read only while binding.
     */
    private final JSONObject json;
    /**
     * Picks the row layout and placeholder text: "3" shows the form, "1" and "4" show a message
     * with an action button, "2" shows only a waiting message.
     */
    private String state;
    /**
     * Longitude and latitude text from the address picker, sent as position1 and position2 on
     * save; both stay null until an address is picked in this adapter.
     */
    private String position1;
    private String position2;
    /**
     * True while the form is in edit mode; set by the title-bar buttons, and it gates the image
     * pickers and the group-type, address and bank choosers.
     */
    private boolean isEdit;


    /**
     * Builds the loading dialog and preferences once. The Glide loader is set on the shared picker
     * here, and two grid handlers set it again before launching.
     */
    public BNewHomeAdapter(Context context, NewHomeFragment newHomeFragment, String state, String bussnessType, JSONObject json) {
        this.context = context;
        this.state = state;
        this.bussnessType = bussnessType;
        this.json = json;
        this.newHomeFragment = newHomeFragment;
        dialog = LoadingDialog.createDialog(context);
        imagePicker.setImageLoader(new GlideImageLoader());
        preferenceConfig = new PreferenceConfig(context);
    }

    /**
     * state is assigned only in the constructor, so the layout choice is fixed for the adapter's
     * whole life; views are inflated with a null parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return "3".equals(state) ? new ViewHolder(View.inflate(context, R.layout.item_bussness_info, null)) :
                new ViewHolder1(View.inflate(context, R.layout.layout_b_home_empty, null));
    }

    /**
     * The whole bind is in one try: a missing JSON key makes getJSONObject or getString throw,
     * which stops filling at that point and leaves the later fields and listeners unset, with the
     * exception only logged.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // For states other than "3" the holder is a ViewHolder1, matching onCreateViewHolder.
            // A value outside "1" to "4" leaves the inflated texts as they are; the click listener
            // is still attached but does nothing for it.
            if (!"3".equals(state)) {//信息未完整
                if ("1".equals(state)) {
                    ((ViewHolder1) holder).tv_descrition.setText("请填写商家信息，并提交平台审核\n" + "平台审核通过后方可使用!");
                    ((ViewHolder1) holder).tv_home.setText("请填写商家信息");
                    ((ViewHolder1) holder).tv_home.setVisibility(View.VISIBLE);
                } else if ("2".equals(state)) {
                    ((ViewHolder1) holder).tv_descrition.setText("请稍候\n" + "等待平台审核通过后方可使用!");
                    ((ViewHolder1) holder).tv_home.setVisibility(View.GONE);
                } else if ("4".equals(state)) {
                    ((ViewHolder1) holder).tv_descrition.setText("请重新修改商家信息，并提交平台审核\n" + "平台审核通过后方可进行抢单!");
                    ((ViewHolder1) holder).tv_home.setText("修改商家信息");
                    ((ViewHolder1) holder).tv_home.setVisibility(View.VISIBLE);
                }
                ((ViewHolder1) holder).tv_home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only states "1" and "4" fetch business types; in state "2" the button is
                        // hidden.
                        if ("1".equals(state) || "4".equals(state)) {
                            getBusinessTypeInfo(ApiConfig.BUSINESS_GET_INFO);
                        }
                    }
                });
            } else {//信息完整
                // Stored so that later callbacks, which run after this method returns, can reach
                // the same bound views.
                viewHolder = (ViewHolder) holder;
                // The right button starts in view mode with the edit label; the left button gets
                // its cancel label only when editing starts.
                newHomeFragment.setRight("修改");
                // bussnessType "2" hides the tax-registration, license and word-info rows, shows
                // the id-card row and labels the bank account as personal. Any other value keeps
                // the company rows and labels it corporate; check asks for the company fields only
                // when the type is not "2".
                if ("2".equals(bussnessType)) {
                    viewHolder.rr_swdj.setVisibility(View.GONE);
                    viewHolder.rr_yyzz.setVisibility(View.GONE);
                    viewHolder.ll_word_info.setVisibility(View.GONE);
                    viewHolder.rr_id_card.setVisibility(View.VISIBLE);
                    viewHolder.tv_bank_code.setText("个人账号");
                } else {
                    viewHolder.rr_id_card.setVisibility(View.GONE);
                    viewHolder.tv_bank_code.setText("对公账号");
                }

                // New grid adapters are given the current lists here, then given them again after
                // the lists are refilled from json below.
                shopAddPictureAdapter = new ShopAddPictureAdapter(context);
                viewHolder.gv_photo_album.setAdapter(shopAddPictureAdapter);
                shopAddPictureAdapter.setLists(shopPhotoAlbumList);

                otherPictureAdapter = new ShopAddPictureAdapter(context);
                viewHolder.gv_photo_other.setAdapter(otherPictureAdapter);
                otherPictureAdapter.setLists(otherPhotoDetailList);

                idcardAdapter = new ShopAddPictureAdapter(context);
                viewHolder.gv_id_card.setAdapter(idcardAdapter);
                idcardAdapter.setLists(idCardList);

                viewHolder.sv_body.setVisibility(View.VISIBLE);
                // From here each key is read with getString, so every key used must exist in
                // "user" (an empty value is fine) or binding ends in the catch.
                JSONObject userJson = json.getJSONObject("user");

                // An empty state reads as not reviewed, the same as "1"; values other than "1" to
                // "4" leave tv_check as inflated.
                if ("1".equals(userJson.getString("state")) || "".equals(userJson.getString("state"))) {
                    viewHolder.tv_check.setText("未审核");
                } else if ("2".equals(userJson.getString("state"))) {
                    viewHolder.tv_check.setText("审核中");
                } else if ("3".equals(userJson.getString("state"))) {
                    viewHolder.tv_check.setText("已通过");
                } else if ("4".equals(userJson.getString("state"))) {
                    viewHolder.tv_check.setText("未通过");
                }
                viewHolder.et_detail_address.setText(userJson.getString("placedetail"));//商户详情地址
                viewHolder.et_representative.setText(userJson.getString("name"));//代表
                viewHolder.et_watch_people.setText(userJson.getString("name1"));//负责人
                viewHolder.et_phone_num.setText(userJson.getString("tel1"));//手机号
                viewHolder.et_custom_phone.setText(userJson.getString("tel2"));//客户电话
                viewHolder.et_abbreviation.setText(userJson.getString("abbreviation"));//商户简称
                JSONArray businessscope = userJson.getJSONArray("businessscope");
                for (int i = 0; i < businessscope.length(); i++) {
                    JSONObject obj = businessscope.getJSONObject(i);
                    BussnessTypeBean bussnessTypeBean = new BussnessTypeBean();
                    bussnessTypeBean.setId(obj.getString("id"));
                    bussnessTypeBean.setDmnr(obj.getString("dmnr"));
                    bussnessTypeBean.setDmmc(obj.getString("dmmc"));
                }

                viewHolder.et_address.setText(userJson.getString("endtime"));//商户地址
                viewHolder.et_username.setText(userJson.getString("accountname"));//户名
                viewHolder.et_binkname.setText(userJson.getString("bank"));//银行名
                viewHolder.et_opening_bank.setText(userJson.getString("bankaccount"));//开户行
                viewHolder.et_account_number.setText(userJson.getString("accountnumber"));//账号

                viewHolder.et_legal_person.setText(userJson.getString("legalperson"));//法人代表
                viewHolder.et_address.setText(userJson.getString("place"));//商户地址
                viewHolder.et_registration_number.setText(userJson.getString("yyzzzch"));//注册号码
                viewHolder.et_tax_landing.setText(userJson.getString("swdjh"));//税务登记证
                viewHolder.et_business_license_name.setText(userJson.getString("business"));//营业执照全称
                viewHolder.et_info.setText(userJson.getString("info"));//详细介绍

                // Codes "1" and "2" become the goods and service labels; setUserInfo maps those
                // labels back to the codes, and any other code leaves the label as inflated.
                String grouptype = userJson.getString("grouptype");
                if ("1".equals(grouptype)) {
                    viewHolder.tv_group_type.setText("商品类");
                } else if ("2".equals(grouptype)) {
                    viewHolder.tv_group_type.setText("服务类");
                }

                if (!TextUtils.isEmpty(userJson.getString("dpsy"))) {
                    viewHolder.iv_shop_front_page.setTag(userJson.getString("dpsy"));//店铺首页
                    Glide.with(App.getAppContext()).load("http://" + userJson.getString("dpsy")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_shop_front_page);
                } else {
                    viewHolder.iv_shop_front_page.setTag(null);
                }

                // Java's split drops trailing empty strings, so "a.jpg,b.jpg," gives [a.jpg,
                // b.jpg] with no tile, while an empty value gives [""], which becomes
                // ["addimage"]. remove drops only the first "", so ",a.jpg" becomes [a.jpg,
                // addimage]. A list with no empty part gets its tile only when editing starts.
                String[] dpxcs = userJson.getString("dpxc").split(",");
                shopPhotoAlbumList.clear();
                shopPhotoAlbumList.addAll(Arrays.asList(dpxcs));
                if (shopPhotoAlbumList.contains("")) {
                    shopPhotoAlbumList.remove("");
                    shopPhotoAlbumList.add("addimage");
                }
                shopAddPictureAdapter.setLists(shopPhotoAlbumList);

                if (!TextUtils.isEmpty(userJson.getString("businesslicense"))) {
                    viewHolder.iv_license.setTag(userJson.getString("businesslicense"));//营业执照扫描照片
                    Glide.with(App.getAppContext()).load("http://" + userJson.getString("businesslicense")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_license);
                } else {
                    viewHolder.iv_license.setTag(null);
                }

                if (!TextUtils.isEmpty(userJson.getString("taxrc"))) {
                    viewHolder.iv_tax.setTag(userJson.getString("taxrc"));//税务登记证扫描照片
                    Glide.with(App.getAppContext()).load("http://" + userJson.getString("taxrc")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_tax);
                } else {
                    viewHolder.iv_tax.setTag(null);
                }

                // The "dpxq" paths fill the id-card grid with the same split and tile rules.
                String[] dpxq = userJson.getString("dpxq").split(",");
                idCardList.clear();
                idCardList.addAll(Arrays.asList(dpxq));
                if (idCardList.contains("")) {
                    idCardList.remove("");
                    idCardList.add("addimage");
                }
                idcardAdapter.setLists(idCardList);

                // 其他证件图片
                String[] qtzjtp = userJson.getString("qtzjtp").split(",");
                otherPhotoDetailList.clear();
                otherPhotoDetailList.addAll(Arrays.asList(qtzjtp));
                if (otherPhotoDetailList.contains("")) {
                    otherPhotoDetailList.remove("");
                    otherPhotoDetailList.add("addimage");
                }
                otherPictureAdapter.setLists(otherPhotoDetailList);


                // Cancel leaves edit mode: it hides the delete icons, strips the tiles, tells the
                // grids and disables the fields. Text and image tags changed while editing are not
                // reloaded from json here.
                newHomeFragment.setLeftClick(new BaseFragment.OnLeftClickLisener() {
                    @Override
                    public void leftClick() {
                        isEdit = false;
                        newHomeFragment.setLeft("");
                        newHomeFragment.setRight("修改");
                        viewHolder.iv_shop_front_delete.setVisibility(View.GONE);
                        viewHolder.iv_tax_delete.setVisibility(View.GONE);
                        viewHolder.iv_license_delete.setVisibility(View.GONE);
                        shopPhotoAlbumList.remove("addimage");
                        otherPhotoDetailList.remove("addimage");
                        idCardList.remove("addimage");
                        shopAddPictureAdapter.setEdit(isEdit);
                        otherPictureAdapter.setEdit(isEdit);
                        idcardAdapter.setEdit(isEdit);
                        setFieldsEnabled(false);
                    }
                });
                // Tapping the right button has no effect beyond a toast while its tag is "2". In
                // edit mode it validates, then asks for confirmation, and on confirm leaves edit
                // mode and calls setUserInfo. Outside edit mode it enables the fields, relabels
                // both buttons and shows delete icons on the filled single-image slots.
                newHomeFragment.setRightClick(new BaseFragment.OnRightClickLisener() {
                    @Override
                    public void rightClick() {
                        // This local reads the fragment's right-button tag; it hides the adapter's
                        // state field inside this method.
                        String state = (String) newHomeFragment.tv_right.getTag();
                        if (state != null && "2".equals(state)) {
                            newHomeFragment.showToast("商家信息正在审核中");
                        } else {
                            if (isEdit) {
                                if (!check(viewHolder)) {
                                    return;
                                }
                                String title = "是否确定修改基本信息?";
                                new AlertDialog.Builder(context)
                                        .setTitle("温馨提示").setMessage(title)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                isEdit = false;
                                                newHomeFragment.setLeft("");
                                                newHomeFragment.setRight("修改");
                                                viewHolder.iv_shop_front_delete.setVisibility(View.GONE);
                                                viewHolder.iv_tax_delete.setVisibility(View.GONE);
                                                viewHolder.iv_license_delete.setVisibility(View.GONE);
                                                shopPhotoAlbumList.remove("addimage");
                                                otherPhotoDetailList.remove("addimage");
                                                idCardList.remove("addimage");
                                                shopAddPictureAdapter.setEdit(isEdit);
                                                otherPictureAdapter.setEdit(isEdit);
                                                idcardAdapter.setEdit(isEdit);
                                                setFieldsEnabled(false);
                                                setUserInfo();//修改用户信息
                                            }
                                        }).setNegativeButton("取消", null).show();
                            } else {
                                isEdit = true;
                                setFieldsEnabled(true);
                                newHomeFragment.setLeft("取消");
                                newHomeFragment.setRight("保存");
                                if (!TextUtils.isEmpty((CharSequence) viewHolder.iv_shop_front_page.getTag())) {
                                    viewHolder.iv_shop_front_delete.setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty((CharSequence) viewHolder.iv_tax.getTag())) {
                                    viewHolder.iv_tax_delete.setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty((CharSequence) viewHolder.iv_license.getTag())) {
                                    viewHolder.iv_license_delete.setVisibility(View.VISIBLE);
                                }
                            }
                            // Runs in both branches, so entering edit mode appends a tile to each
                            // list below its cap. For example, an album of 3 photos becomes 4
                            // entries ending in the tile, while a full album of 5 gets none. In
                            // the save branch it runs before the dialog is answered, and the
                            // confirm handler strips the tiles again.
                            if (!shopPhotoAlbumList.contains("addimage") && shopPhotoAlbumList.size() < 5) {
                                shopPhotoAlbumList.add("addimage");
                            }
                            if (!otherPhotoDetailList.contains("addimage") && otherPhotoDetailList.size() < 5) {
                                otherPhotoDetailList.add("addimage");
                            }
                            if (!idCardList.contains("addimage") && idCardList.size() < 2) {
                                idCardList.add("addimage");
                            }
                            // Passes the current mode to each grid adapter after the lists have
                            // been adjusted.
                            shopAddPictureAdapter.setEdit(isEdit);
                            otherPictureAdapter.setEdit(isEdit);
                            idcardAdapter.setEdit(isEdit);
                        }
                    }
                });

                // The tile opens the picker only in edit mode; the result comes back as request
                // 111 and is cropped before it joins the album. Any other entry is a path opened
                // in the full-screen preview.
                viewHolder.gv_photo_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String picpath = (String) shopAddPictureAdapter.getItem(position);
                        if ("addimage".equals(picpath)) {
                            if (isEdit) {
                                imagePicker.setImageLoader(new GlideImageLoader());
                                imagePicker.setShowCamera(true);
                                imagePicker.setCrop(false);
                                imagePicker.setMultiMode(false);
                                Intent intent1 = new Intent(context, ImageGridActivity.class);
                                newHomeFragment.startActivityForResult(intent1, 111);
                            }
                        } else {
                            Intent intent = new Intent(context, PreviewSinglePictureActivity.class);
                            intent.putExtra("imagepath", picpath);
                            newHomeFragment.startActivity(intent);
                        }
                    }
                });

                // The other-documents grid follows the same pattern under request 555, and its
                // picked image is added without cropping.
                viewHolder.gv_photo_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String picpath = (String) otherPictureAdapter.getItem(position);
                        if ("addimage".equals(picpath)) {
                            if (isEdit) {
                                imagePicker.setImageLoader(new GlideImageLoader());
                                imagePicker.setShowCamera(true);
                                imagePicker.setCrop(false);
                                imagePicker.setMultiMode(false);
                                Intent intent2 = new Intent(context, ImageGridActivity.class);
                                newHomeFragment.startActivityForResult(intent2, 555);
                            }
                        } else {
                            Intent intent = new Intent(context, PreviewSinglePictureActivity.class);
                            intent.putExtra("imagepath", picpath);
                            newHomeFragment.startActivity(intent);
                        }
                    }
                });

                // The id-card grid uses request 2000; it does not set the loader again and relies
                // on the one already set on this picker.
                viewHolder.gv_id_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String picpath = (String) idcardAdapter.getItem(position);
                        if ("addimage".equals(picpath)) {
                            if (isEdit) {
                                imagePicker.setShowCamera(true);
                                imagePicker.setCrop(false);
                                imagePicker.setMultiMode(false);
                                Intent intent2 = new Intent(context, ImageGridActivity.class);
                                newHomeFragment.startActivityForResult(intent2, 2000);
                            }
                        } else {
                            Intent intent = new Intent(context, PreviewSinglePictureActivity.class);
                            intent.putExtra("imagepath", picpath);
                            newHomeFragment.startActivity(intent);
                        }
                    }
                });

                // All of these views share this adapter's onClick, which branches on the view id.
                viewHolder.rr_group_type.setOnClickListener(this);

                viewHolder.iv_shop_front_page.setOnClickListener(this);
                viewHolder.iv_license.setOnClickListener(this);
                viewHolder.iv_tax.setOnClickListener(this);
                viewHolder.iv_license_delete.setOnClickListener(this);
                viewHolder.iv_tax_delete.setOnClickListener(this);
                viewHolder.iv_shop_front_delete.setOnClickListener(this);
                viewHolder.rr_address.setOnClickListener(this);
                viewHolder.rr_binkname.setOnClickListener(this);
                viewHolder.iv_shop_front_page.setOnClickListener(this);
                viewHolder.iv_license.setOnClickListener(this);
                viewHolder.iv_tax.setOnClickListener(this);
                viewHolder.iv_license_delete.setOnClickListener(this);
                viewHolder.iv_tax_delete.setOnClickListener(this);
                viewHolder.iv_shop_front_delete.setOnClickListener(this);
                viewHolder.rr_address.setOnClickListener(this);
                viewHolder.rr_binkname.setOnClickListener(this);
            }
        } catch (Exception e) {
            // Errors are only logged, so a bad payload shows up as a partly filled form.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The screen is always a single row, either the form or the placeholder.
        return 1;
    }

    //获取商家类型
    private void getBusinessTypeInfo(String BUSINESS_GET_INFO) {
        // Shows the loading dialog on subscribe and posts the token and uid to the given URL on an
        // IO thread. The chain is bound to MainActivity's lifecycle, so context must be that
        // activity or the cast throws; results are handled on the main thread.
        Observable.just(BUSINESS_GET_INFO)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                }).compose(((MainActivity) context).<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Stays null on any network or parse failure; RxJava 1 passes the null to
                        // onNext, which reports it there rather than in onError.
                        JSONObject object = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            String businessInfo = OkHttpClientManager.post(url, params);
                            object = new JSONObject(businessInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // A null response or one without a "result" array shows the failure
                            // toast and opens no chooser.
                            if (json == null || json.optJSONArray("result") == null) {
                                dialog.dismiss();
                                newHomeFragment.showToast("获取商家类型失败!");
                                return;
                            }
                            Type type = new TypeToken<List<BusinessListInfoVo>>() {
                            }.getType();
                            // Gson maps each element of "result" to a BusinessListInfoVo in server
                            // order; the chooser below relies on that order.
                            List<BusinessListInfoVo> businessLists = gson.fromJson(json.getJSONArray("result").toString(), type);
                            alertSelectBusinessDialog(businessLists);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Lists each business type by its dmnr label. Label and list share indexes, so the tapped
     * index also selects the item whose dm code is sent.
     */
    private void alertSelectBusinessDialog(final List<BusinessListInfoVo> businessLists) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.mipmap.logo);
        dialog.setTitle("请选择商家类型");
        final String[] business = new String[businessLists.size()];
        for (int i = 0; i < businessLists.size(); i++) {
            business[i] = businessLists.get(i).getDmnr();
        }
        dialog.setItems(business, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result for request 11 goes to the first fragment in MainActivity's fragment
                // manager, cast to NewHomeFragment, so that fragment must come first or the cast
                // fails.
                NewHomeFragment homeFragment = (NewHomeFragment) ((MainActivity) context).getSupportFragmentManager().getFragments().get(0);
                // Only these two labels open the registration activity; TITLE repeats the label,
                // and tapping any other label does nothing.
                if ("个人商家".equals(business[which]) || "企业商家".equals(business[which])) {
                    Intent intent = new Intent(context, BussnessInfoActivity.class);
                    if ("个人商家".equals(business[which])) {
                        intent.putExtra("TITLE", "个人商家");
                    } else if ("企业商家".equals(business[which])) {
                        intent.putExtra("TITLE", "企业商家");
                    }
                    intent.putExtra("businessType", businessLists.get(which).getDm());
                    homeFragment.startActivityForResult(intent, 11);
                }
            }
        });
        dialog.show();
    }

    //修改用户信息
    private void setUserInfo() {
        // Shows the loading dialog, then in one map step on an IO thread uploads pending images to
        // the fixed upload endpoint and posts the form to MERCHANT_SET_INFO; the result is handled
        // on the main thread.
        Observable.just("http://upload.example/index.php?g=user&m=public&a=app_upload")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Any exception reaching the outer catch leaves this null; onNext then
                        // throws on getString, catches it and shows the failure toast.
                        JSONObject object = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            // getData gives the grid's entries joined by commas. Each non-empty
                            // entry containing "ifuree" is kept as it is; any other entry is
                            // uploaded as a local file in the multipart field "file", and the
                            // first element of the JSON array returned replaces it. For example,
                            // "ifuree/a.jpg,/sdcard/b.jpg" becomes "ifuree/a.jpg,<returned path>,"
                            // with a trailing comma.
                            String dpxc = "";//店铺相册
                            try {
                                String data = shopAddPictureAdapter.getData();
                                String[] dpxcs = data.split(",");
                                for (String string : dpxcs) {
                                    if (!TextUtils.isEmpty(string)) {
                                        if (string.contains("ifuree")) {
                                            dpxc += (string + ",");
                                        } else {
                                            String shopAdd = OkHttpClientManager.post(s, "file", new File(string), null);
                                            JSONArray shopAddData = new JSONArray(shopAdd);
                                            String string1 = shopAddData.getString(0);
                                            dpxc += (string1 + ",");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An album failure is rethrown, so the form is not posted and the
                                // save reports failure.
                                throw e;
                            }

                            String dpxq = "";//照片详情
                            try {
                                String data = idcardAdapter.getData();
                                String[] dpxqs = data.split(",");
                                for (String string : dpxqs) {
                                    if (!TextUtils.isEmpty(string)) {
                                        if (string.contains("ifuree")) {
                                            dpxq += (string + ",");
                                        } else {
                                            // Id-card files go through Luban with argument 3
                                            // before upload. A failure is only logged, so the form
                                            // is still posted with the entries built so far.
                                            String shopAdd = OkHttpClientManager.post(s, "file", Luban.get(context).load(new File(string), 3), null);
                                            JSONArray shopAddData = new JSONArray(shopAdd);
                                            String string1 = shopAddData.getString(0);
                                            dpxq += (string1 + ",");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Same rules as the id-card images: compressed, and a failure keeps
                            // the partial list without stopping the save.
                            String qtzjtp = "";//其他证件
                            try {
                                String string = otherPictureAdapter.getData();
                                String[] qtzjtps = string.split(",");
                                for (String s1 : qtzjtps) {
                                    if (!TextUtils.isEmpty(s1)) {
                                        if (s1.contains("ifuree")) {
                                            qtzjtp += (s1 + ",");
                                        } else {
                                            String otherpath = OkHttpClientManager.post(s, "file", Luban.get(context).load(new File(s1), 3), null);
                                            JSONArray array = new JSONArray(otherpath);
                                            String string1 = array.getString(0);
                                            qtzjtp += (string1 + ",");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // A null tag sends "". A local path is uploaded uncompressed, and a
                            // failure is rethrown, which aborts the save as for the album.
                            String dpsy = "";//店铺首页
                            try {
                                if (viewHolder.iv_shop_front_page.getTag() != null) {
                                    dpsy = (String) viewHolder.iv_shop_front_page.getTag();
                                    if (!dpsy.contains("ifuree") && !TextUtils.isEmpty(dpsy)) {
                                        String shopIndex = OkHttpClientManager.post(s, "file", new File(dpsy), null);
                                        JSONArray indexData = new JSONArray(shopIndex);
                                        dpsy = indexData.getString(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }

                            // The license and tax scans are compressed before upload. If an upload
                            // fails, the value keeps the tag's local path and the save continues.
                            String businesslicense = "";//营业执照扫描照片
                            try {
                                if (viewHolder.iv_license.getTag() != null) {
                                    businesslicense = (String) viewHolder.iv_license.getTag();
                                    if (!businesslicense.contains("ifuree") && !TextUtils.isEmpty(businesslicense)) {
                                        String licensepath = OkHttpClientManager.post(s, "file", Luban.get(context).load(new File(businesslicense), 3), null);
                                        JSONArray licenseData = new JSONArray(licensepath);
                                        businesslicense = licenseData.getString(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String taxrc = "";//税务登记证扫描照片
                            try {
                                if (viewHolder.iv_tax.getTag() != null) {
                                    taxrc = (String) viewHolder.iv_tax.getTag();
                                    if (!taxrc.contains("ifuree") && !TextUtils.isEmpty(taxrc)) {
                                        String taxrcpath = OkHttpClientManager.post(s, "file", Luban.get(context).load(new File(taxrc), 3), null);
                                        JSONArray taxData = new JSONArray(taxrcpath);
                                        taxrc = taxData.getString(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Several keys are always sent as empty strings. position1 and
                            // position2 are null unless an address was picked in this adapter, and
                            // "type" echoes the constructor's bussnessType.
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("dpxc", dpxc);//店铺照册
                            map.put("dpxq", dpxq);
                            map.put("businesslicense", businesslicense);//营业执照和税务登记证只能传1张
                            map.put("dpsy", dpsy);
                            map.put("taxrc", taxrc);
                            map.put("qtzjtp", qtzjtp);
                            map.put("name", viewHolder.et_representative.getText().toString());//代表
                            map.put("nickname", "");//昵称
                            map.put("name1", viewHolder.et_watch_people.getText().toString());//负责人
                            map.put("tel1", viewHolder.et_phone_num.getText().toString());//手机号
                            map.put("tel2", viewHolder.et_custom_phone.getText().toString());//客户电话
                            map.put("merchanttype", "");//商家类型
                            map.put("abbreviation", viewHolder.et_abbreviation.getText().toString());//商家简称
                            map.put("businessrange", "");//经营范围
                            map.put("mainbusiness", "");//主营业务
                            map.put("starttime", "");//开始时间
                            map.put("endtime", "");//结束时间
                            map.put("place", viewHolder.et_address.getText().toString());//地点
                            map.put("placedetail", viewHolder.et_detail_address.getText().toString());//详细地点
                            map.put("accountname", viewHolder.et_username.getText().toString());//账户名称
                            map.put("bank", viewHolder.et_binkname.getText().toString());//银行
                            map.put("bankaccount", viewHolder.et_opening_bank.getText().toString());//开户行
                            map.put("accountnumber", viewHolder.et_account_number.getText().toString());//账号
                            map.put("legalperson", viewHolder.et_legal_person.getText().toString());//法人代表
                            map.put("business", viewHolder.et_business_license_name.getText().toString());//营业执照全称
                            map.put("yyzzzch", viewHolder.et_registration_number.getText().toString());//注册号
                            map.put("swdjh", viewHolder.et_tax_landing.getText().toString());//税务登记证
                            map.put("type", bussnessType);//商家类型
                            map.put("position1", position1);//位置
                            map.put("position2", position2);
                            map.put("info", viewHolder.et_info.getText().toString());//详细介绍
                            map.put("remarks", "");//备注

                            // grouptype is added only when the label matches one of the two
                            // chooser texts; a form whose label is neither sends no grouptype key.
                            if ("商品类".equals(viewHolder.tv_group_type.getText().toString())) {
                                map.put("grouptype", "1");//1，商品类2，服务类
                            }
                            if ("服务类".equals(viewHolder.tv_group_type.getText().toString())) {
                                map.put("grouptype", "2");
                            }

                            // The form post's response must parse as a JSON object with a "sta"
                            // field; anything else ends as null and the failure toast.
                            String post = OkHttpClientManager.post(ApiConfig.MERCHANT_SET_INFO, map);
                            object = new JSONObject(post);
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
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        newHomeFragment.showToast("修改失败!");
                    }

                    // Only sta "1" counts as success: the fields are disabled and the right label
                    // returns to edit. Any other value, or a null object, shows the failure toast.
                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();
                            String sta = json.getString("sta");
                            if ("1".equals(sta)) {
                                setFieldsEnabled(false);
                                newHomeFragment.setRight("修改");
                                newHomeFragment.showToast("修改成功!");
                            } else {
                                newHomeFragment.showToast("修改失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            newHomeFragment.showToast("修改失败!");
                        }
                    }
                });
    }

    /**
     * Toggles the typed fields and the address row. The bank and group-type rows are not touched
     * here; their clicks are gated by isEdit in onClick instead.
     */
    private void setFieldsEnabled(boolean ebable) {
        viewHolder.et_business_license_name.setEnabled(ebable);

        viewHolder.et_representative.setEnabled(ebable);
        viewHolder.et_watch_people.setEnabled(ebable);
        viewHolder.et_phone_num.setEnabled(ebable);
        viewHolder.et_custom_phone.setEnabled(ebable);
        viewHolder.et_abbreviation.setEnabled(ebable);
        viewHolder.rr_address.setEnabled(ebable);
        viewHolder.et_username.setEnabled(ebable);
        viewHolder.et_opening_bank.setEnabled(ebable);
        viewHolder.et_legal_person.setEnabled(ebable);
        viewHolder.et_registration_number.setEnabled(ebable);
        viewHolder.et_tax_landing.setEnabled(ebable);
        viewHolder.et_account_number.setEnabled(ebable);
        viewHolder.et_detail_address.setEnabled(ebable);
        viewHolder.et_info.setEnabled(ebable);
    }

    /**
     * 检查子项是否为空
     *
     * @return true 不为空，false为空
     */
    private boolean check(ViewHolder viewHolder) {
        boolean result = false;
        if (TextUtils.isEmpty(viewHolder.et_abbreviation.getText().toString())) {
            newHomeFragment.showToast("商户简称不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_representative.getText().toString())) {
            newHomeFragment.showToast("商户业务代表不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_watch_people.getText().toString())) {
            newHomeFragment.showToast("负责人不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_phone_num.getText().toString())) {
            newHomeFragment.showToast("商户手机不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_custom_phone.getText().toString())) {
            newHomeFragment.showToast("客户电话不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_address.getText().toString())) {
            newHomeFragment.showToast("商户地址不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_detail_address.getText().toString())) {
            newHomeFragment.showToast("商户详细地址不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_username.getText().toString())) {
            newHomeFragment.showToast("户名不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_binkname.getText().toString())) {
            newHomeFragment.showToast("银行名不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_opening_bank.getText().toString())) {
            newHomeFragment.showToast("开户行地址不能为空!");
        } else if (TextUtils.isEmpty(viewHolder.et_account_number.getText().toString())) {
            newHomeFragment.showToast("账号不能为空!");
        } else {
            if (!"2".equals(bussnessType)) {
                if (TextUtils.isEmpty(viewHolder.et_legal_person.getText().toString())) {
                    newHomeFragment.showToast("法人代表不能为空!");
                    return result;
                } else if (TextUtils.isEmpty(viewHolder.et_business_license_name.getText().toString())) {
                    newHomeFragment.showToast("营业执照全称不能为空!");
                    return result;
                } else if (TextUtils.isEmpty(viewHolder.et_registration_number.getText().toString())) {
                    newHomeFragment.showToast("营业执照注册号不能为空!");
                    return result;
                } else if (viewHolder.iv_license.getTag() == null) {
                    newHomeFragment.showToast("营业执照扫描件不能为空!");
                    return result;
                }
            }
            if (viewHolder.iv_shop_front_page.getTag() == null) {
                newHomeFragment.showToast("店铺首页不能为空!");
            } else if (TextUtils.isEmpty(shopAddPictureAdapter.getData().replace(",", "").trim())) {
                newHomeFragment.showToast("请上传至少1张店铺相册图片!");
            } else if (TextUtils.isEmpty(viewHolder.et_info.getText().toString())) {
                newHomeFragment.showToast("店铺详情不能为空!");
            } else if (viewHolder.et_info.getText().toString().length() > 150) {
                newHomeFragment.showToast("店铺详情不能超过150字!");
            } else {
                result = true;
            }
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        // Tapping a filled image opens it in preview even in edit mode, so replacing an image
        // takes a delete tap and then a new pick.
        switch (v.getId()) {
            // The group-type chooser opens only in edit mode.
            case R.id.rr_group_type:
                if (isEdit) {
                    getGroupType();
                }
                break;
            case R.id.iv_tax:
                // An empty slot picks an image in edit mode, returned under request 888; a filled
                // slot previews its tag, which may be a server path without scheme or a local file
                // path.
                if (viewHolder.iv_tax.getTag() == null) {
                    if (isEdit) {
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent2 = new Intent(context, ImageGridActivity.class);
                        newHomeFragment.startActivityForResult(intent2, 888);
                    }
                } else {
                    Intent intent = new Intent(context, PreviewSinglePictureActivity.class);
                    intent.putExtra("imagepath", (String) viewHolder.iv_tax.getTag());
                    newHomeFragment.startActivity(intent);
                }
                break;
            case R.id.iv_license:
                // Same as the tax slot, with the license returned under request 777.
                if (viewHolder.iv_license.getTag() == null) {
                    if (isEdit) {
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent1 = new Intent(context, ImageGridActivity.class);
                        newHomeFragment.startActivityForResult(intent1, 777);
                    }
                } else {
                    Intent intent = new Intent(context, PreviewSinglePictureActivity.class);
                    intent.putExtra("imagepath", (String) viewHolder.iv_license.getTag());
                    newHomeFragment.startActivity(intent);
                }
                break;
            case R.id.iv_shop_front_page:
                // The front page is returned under request 666 and cropped before it is shown.
                if (viewHolder.iv_shop_front_page.getTag() == null) {
                    if (isEdit) {
                        imagePicker.setShowCamera(true);
                        imagePicker.setCrop(false);
                        imagePicker.setMultiMode(false);
                        Intent intent = new Intent(context, ImageGridActivity.class);
                        newHomeFragment.startActivityForResult(intent, 666);
                    }
                } else {
                    Intent intent = new Intent(context, PreviewSinglePictureActivity.class);
                    intent.putExtra("imagepath", (String) viewHolder.iv_shop_front_page.getTag());
                    newHomeFragment.startActivity(intent);
                }
                break;
            // Deleting puts back the add icon and clears the tag, so the next tap picks again and
            // the save sends "" for this image.
            case R.id.iv_tax_delete:
                viewHolder.iv_tax.setImageResource(R.mipmap.icon_addpic_unfocused);
                viewHolder.iv_tax.setTag(null);
                viewHolder.iv_tax_delete.setVisibility(View.GONE);
                break;
            // A cleared license tag makes check reject the save for non-"2" business types.
            case R.id.iv_license_delete:
                viewHolder.iv_license.setImageResource(R.mipmap.icon_addpic_unfocused);
                viewHolder.iv_license.setTag(null);
                viewHolder.iv_license_delete.setVisibility(View.GONE);
                break;
            // A cleared front-page tag makes check reject the save for every business type.
            case R.id.iv_shop_front_delete:
                viewHolder.iv_shop_front_page.setImageResource(R.mipmap.icon_addpic_unfocused);
                viewHolder.iv_shop_front_page.setTag(null);
                viewHolder.iv_shop_front_delete.setVisibility(View.GONE);
                break;
            case R.id.rr_address:
                // The address picker's result (request 1000) fills both the address text and the
                // coordinates.
                if (isEdit) {
                    Intent intent = new Intent(context, ChangeAddressActivity.class);
                    newHomeFragment.startActivityForResult(intent, 1000);
                }
                break;
            case R.id.rr_binkname:
                // Passes the bank-list URL and title to the shared selection screen; the chosen
                // bank comes back under request 1002.
                if (isEdit) {
                    Intent intent = new Intent(context, CommonSelectActivity.class);
                    intent.putExtra("url", ApiConfig.GET_BANKS);
                    intent.putExtra("title", "选择银行");
                    newHomeFragment.startActivityForResult(intent, 1002);
                }
                break;
        }
    }

    /**
     * Fetches group types with an empty parameter map and, on success, shows them as a list whose
     * tapped label becomes tv_group_type's text.
     */
    private void getGroupType() {
        Observable.just(ApiConfig.GROUP_TYPE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Stays null on failure; onNext then skips the chooser because of its null
                        // check.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            String post = OkHttpClientManager.post(s, map);
                            object = new JSONObject(post);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();
                            // Only sta "1" opens the chooser; any other response only dismisses
                            // the loading dialog.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Type type = new TypeToken<List<CommonListVo>>() {
                                }.getType();
                                List<CommonListVo> businessLists = gson.fromJson(json.getJSONArray("result").toString(), type);
                                final String[] strs = new String[businessLists.size()];
                                for (int i = 0; i < businessLists.size(); i++) {
                                    strs[i] = businessLists.get(i).getDmnr();
                                }
                                new AlertDialog.Builder(context).setTitle("温馨提示").setItems(strs, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores the label, not a code; setUserInfo converts the
                                        // two known labels to "1" or "2".
                                        viewHolder.tv_group_type.setText(strs[which]);
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Holds every view of the form layout. et_address and et_binkname are plain TextViews filled
     * from the address and bank pickers in onActivityResult.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll_word_info;
        private final RelativeLayout rr_id_card;
        private final RelativeLayout rr_yyzz;
        private final RelativeLayout rr_swdj;
        private final RelativeLayout rr_group_type;
        private final ScrollView sv_body;

        private final RelativeLayout rr_address;
        private final RelativeLayout rr_binkname;
        private final TextView et_address;
        private final TextView tv_bank_code;
        private final TextView et_binkname;
        private final AppCompatEditText et_abbreviation;
        private final AppCompatEditText et_representative;
        private final AppCompatEditText et_watch_people;
        private final AppCompatEditText et_phone_num;
        private final TextView tv_group_type;
        private final AppCompatEditText et_custom_phone;
        private final AppCompatEditText et_username;
        private final AppCompatEditText et_info;
        private final AppCompatEditText et_opening_bank;
        private final AppCompatEditText et_legal_person;
        private final AppCompatEditText et_business_license_name;
        private final AppCompatEditText et_registration_number;
        private final AppCompatEditText et_tax_landing;
        private final AppCompatEditText et_account_number;
        private final AppCompatEditText et_detail_address;


        private final TextView tv_check;

        private final GridView gv_photo_album;//店铺相册
        private final GridView gv_id_card;
        private final GridView gv_photo_other;

        private final ImageView iv_shop_front_page;
        private final ImageView iv_shop_front_delete;
        private final ImageView iv_license;
        private final ImageView iv_license_delete;
        private final ImageView iv_tax;
        private final ImageView iv_tax_delete;


        ViewHolder(View itemView) {
            super(itemView);
            rr_id_card = (RelativeLayout) itemView.findViewById(R.id.rr_id_card);
            rr_swdj = (RelativeLayout) itemView.findViewById(R.id.rr_swdj);
            rr_yyzz = (RelativeLayout) itemView.findViewById(R.id.rr_yyzz);
            ll_word_info = (LinearLayout) itemView.findViewById(R.id.ll_word_info);
            rr_group_type = (RelativeLayout) itemView.findViewById(R.id.rr_group_type);

            sv_body = (ScrollView) itemView.findViewById(R.id.sv_body);

            rr_address = (RelativeLayout) itemView.findViewById(R.id.rr_address);
            rr_binkname = (RelativeLayout) itemView.findViewById(R.id.rr_binkname);


            et_address = (TextView) itemView.findViewById(R.id.et_address);
            tv_bank_code = (TextView) itemView.findViewById(R.id.tv_bank_code);
            et_binkname = (TextView) itemView.findViewById(R.id.et_binkname);

            et_abbreviation = (AppCompatEditText) itemView.findViewById(R.id.et_abbreviation);
            et_representative = (AppCompatEditText) itemView.findViewById(R.id.et_representative);
            et_watch_people = (AppCompatEditText) itemView.findViewById(R.id.et_watch_people);
            et_phone_num = (AppCompatEditText) itemView.findViewById(R.id.et_phone_num);

            tv_group_type = (TextView) itemView.findViewById(R.id.tv_group_type);

            et_custom_phone = (AppCompatEditText) itemView.findViewById(R.id.et_custom_phone);
            et_username = (AppCompatEditText) itemView.findViewById(R.id.et_username);
            et_info = (AppCompatEditText) itemView.findViewById(R.id.et_info);
            et_opening_bank = (AppCompatEditText) itemView.findViewById(R.id.et_opening_bank);
            et_legal_person = (AppCompatEditText) itemView.findViewById(R.id.et_legal_person);
            et_business_license_name = (AppCompatEditText) itemView.findViewById(R.id.et_business_license_name);
            et_registration_number = (AppCompatEditText) itemView.findViewById(R.id.et_registration_number);
            et_tax_landing = (AppCompatEditText) itemView.findViewById(R.id.et_tax_landing);
            et_account_number = (AppCompatEditText) itemView.findViewById(R.id.et_account_number);
            et_detail_address = (AppCompatEditText) itemView.findViewById(R.id.et_detail_address);

            tv_check = (TextView) itemView.findViewById(R.id.tv_check);
            gv_photo_album = (GridView) itemView.findViewById(R.id.gv_photo_album);
            gv_id_card = (GridView) itemView.findViewById(R.id.gv_id_card);
            gv_photo_other = (GridView) itemView.findViewById(R.id.gv_photo_other);

            iv_shop_front_delete = (ImageView) itemView.findViewById(R.id.iv_shop_front_delete);
            iv_shop_front_page = (ImageView) itemView.findViewById(R.id.iv_shop_front_page);

            iv_license_delete = (ImageView) itemView.findViewById(R.id.iv_license_delete);
            iv_license = (ImageView) itemView.findViewById(R.id.iv_license);

            iv_tax_delete = (ImageView) itemView.findViewById(R.id.iv_tax_delete);
            iv_tax = (ImageView) itemView.findViewById(R.id.iv_tax);
        }
    }

    //提交基本信息给平台
    private class ViewHolder1 extends RecyclerView.ViewHolder {
        private TextView tv_home;
        private TextView tv_descrition;

        ViewHolder1(View itemView) {
            super(itemView);
            tv_descrition = (TextView) itemView.findViewById(R.id.tv_descrition);
            tv_home = (TextView) itemView.findViewById(R.id.tv_home);
        }
    }

    /**
     * Not an override: results reach it only if the host fragment passes them on. resultCode is
     * never read, and a null data intent is what skips each case. Picked album and front-page
     * images take a second round trip through the crop screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111://相册
                if (data != null) {
                    // Reads the first picked item, so the picker result must hold at least one
                    // image.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    Intent intent1 = new Intent(context, CropperActivity.class);
                    intent1.putExtra("filepath", filepath);
                    newHomeFragment.startActivityForResult(intent1, 222);
                }
                break;
            case 222:
                if (data != null) {
                    String filepath = (String) data.getSerializableExtra("filepath");
                    // A full list of 5 has no tile, and the tile sits at the last index, so the
                    // new path takes that spot and the list stays at 5. Otherwise the path goes
                    // just before the tile: [a, addimage] becomes [a, new, addimage].
                    if (shopPhotoAlbumList.size() == 5) {
                        shopPhotoAlbumList.set(4, filepath);
                    } else {
                        shopPhotoAlbumList.add(shopPhotoAlbumList.size() - 1, filepath);
                    }
                    shopAddPictureAdapter.notifyDataSetChanged();
                }
                break;
            case 555:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    // Same insert-before-tile rule as the album, with no crop step.
                    if (otherPhotoDetailList.size() == 5) {
                        otherPhotoDetailList.set(4, filepath);
                    } else {
                        otherPhotoDetailList.add(otherPhotoDetailList.size() - 1, filepath);
                    }
                    otherPictureAdapter.notifyDataSetChanged();
                }
                break;
            case 666:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    Intent intent1 = new Intent(context, CropperActivity.class);
                    intent1.putExtra("filepath", filepath);
                    // The cropped front page comes back as request 1001.
                    newHomeFragment.startActivityForResult(intent1, 1001);
                }
                break;
            case 777:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    // The tag now holds a local path without "ifuree", so setUserInfo uploads it
                    // on the next save.
                    viewHolder.iv_license.setTag(filepath);
                    viewHolder.iv_license_delete.setVisibility(View.VISIBLE);
                    Glide.with(App.getAppContext()).load("file://" + filepath).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_license);
                }
                break;
            case 888:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    viewHolder.iv_tax.setTag(filepath);
                    viewHolder.iv_tax_delete.setVisibility(View.VISIBLE);
                    Glide.with(context).load("file://" + filepath).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_tax);
                }
                break;
            case 1000://选择详细地址
                if (data != null) {
                    // Longitude goes to position1 and latitude to position2, as strings; only the
                    // address text is shown.
                    PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
                    position1 = String.valueOf(poiInfo.location.longitude);
                    position2 = String.valueOf(poiInfo.location.latitude);
                    viewHolder.et_address.setText(poiInfo.address);
                }
                break;
            case 1001:
                if (data != null) {
                    String filepath = data.getStringExtra("filepath");
                    // Reads the cropped path as a string extra; request 222 reads the same extra
                    // as Serializable, which returns the same String.
                    viewHolder.iv_shop_front_page.setTag(filepath);
                    viewHolder.iv_shop_front_delete.setVisibility(View.VISIBLE);
                    Glide.with(App.getAppContext()).load("file://" + filepath).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_shop_front_page);
                }
                break;
            case 1002:
                if (data != null) {
                    CommonBean commonBean = data.getParcelableExtra("commonBean");
                    // Only the bank's dmnr label is kept and later sent as "bank".
                    viewHolder.et_binkname.setText(commonBean.getDmnr());
                }
                break;
            case 2000:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String filepath = images.get(0).getPath();
                    // The id-card cap is 2: [a, addimage] becomes [a, new], and [addimage] becomes
                    // [new, addimage].
                    if (idCardList.size() == 2) {
                        idCardList.set(1, filepath);
                    } else {
                        idCardList.add(idCardList.size() - 1, filepath);
                    }
                    idcardAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

}
