/*
 * Edits a group-buying offer that is already published. It shows the publish form of IssueGroupAct
 * filled from the offer passed in the "data" extra; each row opens the same fill-in or list screen,
 * and onActivityResult writes the answer back by request code. On submit the form is checked, new
 * photos (local files) are uploaded while photos already on the server keep their paths, and the
 * form is posted with the offer's buyingid to the edit address.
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
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ImageChoseAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.evdevan.makerspace.vo.GroupDetailVo;
import com.evdevan.makerspace.widget.MyGridView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * 修改团购
 */
public class EditGroupAct extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The offer being edited. initView reads it without a null check, so the caller must pass it
     * in the "data" extra; setData also takes its id and type from it.
     */
    private GroupDetailVo.ListBean listBean;
    /**
     * Free text typed on this screen, sent as typed.
     */
    private EditText et_tgjs, et_tgxq, et_wxtx, et_yhhd;
    /**
     * Values set by the fill-in screen, the refund list or the date picker; check() and setData()
     * read them back as text.
     */
    private TextView tv_tgmc, tv_tgjg, tv_msj, tv_kc, tv_yj, tv_tklx, tv_kssj, tv_jssj, tv_qsjg, tv_yf;
    private MyGridView gv_pic_choose;
    /**
     * Server paths of the offer's photos and local paths of new ones, then the "addImage" tile
     * while there are fewer than three photos.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Wraps imageList. setData reads the photos back through getImageList, and onActivityResult
     * hands imageList in again after each crop.
     */
    private ImageChoseAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up its fields by this layout's ids.
        setContentView(R.layout.activity_issuegroup);
    }

    @Override
    protected void initIntent() {
        listBean = (GroupDetailVo.ListBean) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initView() {
        setMiddleTitle("修改团购");
        setBackEnable();
        // Picks one photo at a time, with the camera offered. Cropping is off here because the
        // chosen photo goes to CropperActivity under request 22.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(false);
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

        // The offer's stored strings are shown as they are, so an unedited field is sent back
        // unchanged.
        tv_tgmc.setText(listBean.getGroupname());
        tv_tgjg.setText(listBean.getGroupprice());
        tv_msj.setText(listBean.getRetailprice());
        tv_kc.setText(listBean.getStock());
        tv_yj.setText(listBean.getDeposit());
        // The refund code is shown by the label the refund-type list returns.
        tv_tklx.setText("1".equals(listBean.getRefund()) ? "随时退" : "2".equals(listBean.getRefund()) ? "不支持退款" : "");
        tv_kssj.setText(listBean.getStarttime());
        tv_jssj.setText(listBean.getEndtime());
        tv_qsjg.setText(listBean.getStartingprice());
        tv_yf.setText(listBean.getDeliveryfee());
        et_tgjs.setText(listBean.getGroupintroduce());
        et_tgxq.setText(listBean.getGroupdetails());
        et_wxtx.setText(listBean.getReminder());
        et_yhhd.setText(listBean.getActivity());
        // The stored image field is a comma list, and each entry becomes a grid cell. For example
        // "a.jpg,b.jpg" gives two cells, then the add tile.
        if (!TextUtils.isEmpty(listBean.getImage())) {
            for (String image : listBean.getImage().split(",")) {
                imageList.add(image);
            }
        }
        // With three or more photos the add tile is left out, so no more can be picked. The tile
        // is always the last entry.
        if (imageList.size() < 3) {
            imageList.add("addImage");
        }
        mAdapter = new ImageChoseAdapter(imageList, this);
        gv_pic_choose.setAdapter(mAdapter);
        // The same rows as when publishing: type "1" has stock, delivery fee and starting price,
        // other types have a deposit.
        if ("1".equals(listBean.getType())) {
            findViewById(R.id.rr_kc).setVisibility(View.VISIBLE);
            findViewById(R.id.rr_yf).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rr_yj).setVisibility(View.VISIBLE);
            findViewById(R.id.rr_yf).setVisibility(View.GONE);
            findViewById(R.id.rr_qsjg).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Every row and the submit button share this activity as click listener, so onClick tells
        // them apart by view id.
        int[] ids = {R.id.tv_submit_issueGroup, R.id.rr_tgmc, R.id.rr_tgj, R.id.rr_msj, R.id.rr_kc, R.id.rr_kssj,
                R.id.rr_jssj, R.id.rr_yj, R.id.rr_tklx, R.id.rr_qsjg, R.id.rr_yf};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        gv_pic_choose.setOnItemClickListener(this);
    }

    /**
     * Opens the fill-in screen for one field, prefilled with its text; price fields take decimals.
     */
    private void fill(String title, TextView textView, int inputType, int requestCode) {
        Intent intent = new Intent(this, CommonFillActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("hint", "请输入" + title);
        intent.putExtra("content", textView.getText().toString());
        // Only the name field passes 0, so no "inputtype" extra is sent for it.
        if (inputType != 0) {
            intent.putExtra("inputtype", inputType);
        }
        // The answer comes back in onActivityResult under this request code, which picks the
        // TextView to set from the "info" extra.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the picked date into the given row as year-month-day joined by dashes. For example
     * "2019", "05" and "07" become "2019-05-07", the form check() parses with yyyy-MM-dd.
     */
    private void pickDate(final TextView textView) {
        dateTimeDialog().subscribe(new Action1<DatePicker>() {
            @Override
            public void call(DatePicker datePicker) {
                datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        textView.setText(year + "-" + month + "-" + day);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Digits with a decimal point, used for every price field; stock takes whole numbers only.
        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        switch (v.getId()) {
            // Each request code here is matched by one case in onActivityResult, so a code must be
            // changed in both places.
            case R.id.rr_tgmc:
                fill("团购名称", tv_tgmc, 0, 111);
                break;
            case R.id.rr_tgj:
                fill("团购价", tv_tgjg, decimal, 222);
                break;
            case R.id.rr_msj:
                fill("门市价", tv_msj, decimal, 333);
                break;
            case R.id.rr_kc:
                fill("库存", tv_kc, InputType.TYPE_CLASS_NUMBER, 444);
                break;
            case R.id.rr_yj:
                fill("定金", tv_yj, decimal, 555);
                break;
            case R.id.rr_tklx:
                // The refund type is chosen from a list screen. Its answer comes back in the
                // "data" extra rather than "info", as case 666 reads it.
                Intent intent = new Intent(this, CommonUrlListAct.class);
                intent.putExtra("TITLE", "退款类型");
                intent.putExtra("ID", 150);
                startActivityForResult(intent, 666);
                break;
            case R.id.rr_qsjg:
                fill("起送价", tv_qsjg, decimal, 999);
                break;
            case R.id.rr_yf:
                fill("运费", tv_yf, decimal, 1000);
                break;
            case R.id.rr_kssj:
                pickDate(tv_kssj);
                break;
            case R.id.rr_jssj:
                pickDate(tv_jssj);
                break;
            case R.id.tv_submit_issueGroup:
                setData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add tile starts the photo pick (request 1); any other tile opens the viewer at that
        // photo.
        if (imageList.get(position).equals("addImage")) {
            startActivityForResult(new Intent(this, ImageGridActivity.class), 1);
        } else {
            // A copy, so removing the add tile does not change the grid's own list. Positions
            // still match because the tile is always last.
            ArrayList<String> urlList = new ArrayList<>(imageList);
            urlList.remove("addImage");
            Intent intent = new Intent(this, PicViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pic", urlList);
            intent.putExtra("currentId", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The first failed check is toasted and nothing is sent.
     */
    private String check() {
        if (TextUtils.isEmpty(tv_tgmc.getText().toString())) {
            return "团购名称不能为空!";
        } else if (tv_tgmc.getText().toString().length() > 15) {
            return "团购名称不能超过15个字!";
        } else if (TextUtils.isEmpty(tv_tgjg.getText().toString())) {
            return "团购价不能为空!";
        } else if (TextUtils.isEmpty(tv_msj.getText().toString())) {
            return "门市价不能为空!";
        } else if (!"2".equals(listBean.getType()) && TextUtils.isEmpty(tv_kc.getText().toString())) {
            return "库存不能为空!";
        } else if (TextUtils.isEmpty(tv_kssj.getText().toString())) {
            return "开始时间不能为空!";
        } else if (TextUtils.isEmpty(tv_jssj.getText().toString())) {
            return "结束时间不能为空!";
        }
        // The end date must be strictly after the start. Start and end both "2019-05-07" give
        // false from before() and return the error. A date that cannot be parsed throws; the
        // exception is printed and the remaining checks still run.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (!sdf.parse(tv_kssj.getText().toString()).before(sdf.parse(tv_jssj.getText().toString()))) {
                return "结束时间不能在开始时间之前！";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(tv_tklx.getText().toString())) {
            return "退款类型不能为空!";
        } else if (TextUtils.isEmpty(et_tgxq.getText().toString())) {
            return "团购详情不能为空!";
        } else if (TextUtils.isEmpty(et_yhhd.getText().toString())) {
            return "优惠活动不能为空!";
        } else if (TextUtils.isEmpty(et_wxtx.getText().toString())) {
            return "温馨提示不能为空!";
        }
        return null;
    }

    //校验表单，上传新图片后提交修改
    private void setData() {
        String error = check();
        if (error != null) {
            showToast(error);
            return;
        }
        // All values are sent as strings under the server's field names.
        final Map<String, String> map = new HashMap<>();
        map.put("uid", preferenceConfig.getUid());
        map.put("tok", preferenceConfig.getToken());
        // The offer's id tells the server which offer to change.
        map.put("buyingid", listBean.getId());
        map.put("groupname", tv_tgmc.getText().toString());
        map.put("groupintroduce", et_tgjs.getText().toString());
        map.put("groupdetails", et_tgxq.getText().toString());
        map.put("groupprice", tv_tgjg.getText().toString());
        map.put("retailprice", tv_msj.getText().toString());
        map.put("starttime", tv_kssj.getText().toString());
        map.put("endtime", tv_jssj.getText().toString());
        map.put("reminder", et_wxtx.getText().toString());
        // These fields are sent as fixed values that are not on the form.
        map.put("remarks", "0");
        map.put("stock", tv_kc.getText().toString());
        // The type comes from the offer and cannot be edited here.
        map.put("type", listBean.getType());
        map.put("activity", et_yhhd.getText().toString());
        map.put("deliveryfee", tv_yf.getText().toString());
        map.put("startingprice", tv_qsjg.getText().toString());
        map.put("deposit", tv_yj.getText().toString());
        map.put("reservation", "");
        map.put("rule", "");
        map.put("notice", "");
        map.put("number", "");
        // The refund label is turned back into its code. Any other text leaves "refund" out of the
        // request.
        if ("随时退".equals(tv_tklx.getText().toString())) {
            map.put("refund", "1");
        } else if ("不支持退款".equals(tv_tklx.getText().toString())) {
            map.put("refund", "2");
        }
        // The dialog is shown when the chain is subscribed. observeOn(io) moves the uploads and
        // the post off the main thread, and the result comes back on the main thread for the UI.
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
                        JSONObject result = null;
                        try {
                            // Local files are uploaded and replaced by their stored path; server
                            // paths are sent as they are. The paths are joined with commas.
                            StringBuilder image = new StringBuilder();
                            // A photo is treated as new when its path exists as a local file. The
                            // upload's reply is a JSON array, and its first string replaces the
                            // path. Photos already on the server are sent unchanged.
                            for (String path : mAdapter.getImageList()) {
                                if (path.equals("addImage")) {
                                    continue;
                                }
                                if (new File(path).exists()) {
                                    path = new JSONArray(OkHttpClientManager.post(s, "file", new File(path), null)).getString(0);
                                }
                                // A comma goes only between entries. For example, an uploaded
                                // photo followed by an old one gives "new,old".
                                image.append(image.length() == 0 ? "" : ",").append(path);
                            }
                            map.put("image", image.toString());
                            // Any exception in an upload or in the post leaves result null. onNext
                            // then shows the failure toast and the form stays open.
                            result = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_EDIT_GROUP, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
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
                            // Success only when "sta" is "1"; finish() then returns to the caller.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast("修改成功!");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent (for example after backing out) changes nothing. resultCode is not
        // checked, so any result that carries data is applied.
        if (data == null) {
            return;
        }
        String info = data.getStringExtra("info");
        switch (requestCode) {
            case 1://选择图片后裁剪
                // Multi mode is off, so only the first item is used. Its path goes to the cropper,
                // whose result returns under 22.
                List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                Intent intent = new Intent(this, CropperActivity.class);
                intent.putExtra("filepath", images.get(0).getPath());
                startActivityForResult(intent, 22);
                break;
            case 22://裁剪后加入，最多三张
                // The add tile is taken off first so the new photo goes before it, then added back
                // while there are fewer than three. For example, two photos plus the tile become
                // three photos with no tile.
                imageList.remove("addImage");
                imageList.add(data.getStringExtra("filepath"));
                if (imageList.size() < 3) {
                    imageList.add("addImage");
                }
                // Hands the updated list to the adapter so the grid shows the new photo.
                mAdapter.setData(imageList);
                break;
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
                // Sets the label returned by the list screen, which setData maps back to a code.
                tv_tklx.setText(data.getStringExtra("data"));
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
