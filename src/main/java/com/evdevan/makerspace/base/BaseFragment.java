/*
 * Serves as the common base for the app's fragments. onCreateView inflates the subclass layout and
 * looks up the shared title-bar views by id. It then creates the loading dialog and preference
 * store and calls the subclass hooks initIntent, initView, initData and initLisener in that order.
 * Title-bar setters, toasts, login and network checks, a one-shot location lookup, a countdown for
 * a text view and a JSON array helper all build on those fields. sendReceipt turns an order JSON
 * object into ESC/POS commands and sends them, Base64-encoded, through the hosting MainActivity's
 * printer service.
 */
package com.evdevan.makerspace.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.utils.NetworkUtils;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends RxFragment implements View.OnClickListener {
    /**
     * Filled by findViewById in onCreateView; each stays null when the subclass layout has no view
     * with that id, which is why most setters below check for null first.
     */
    public TextView tv_back;
    public TextView tv_middle_title;
    public TextView tv_right;
    private TextView tv_left;
    private RelativeLayout rr_title;
    private View rootView;
    private Dialog dialog;
    /**
     * Created in onCreateView; isLoggedOut, getUserState, getUid and getTok all dereference it, so
     * they must not be called before the view has been created.
     */
    public PreferenceConfig preferenceConfig;
    /**
     * Holds the client from the latest getLocation call; onDestroy stops it and clears the field.
     */
    public LocationClient mLocClient;
    public BaseFragment() {
    }
    public void showToast(String toast) {
        T.show(getActivity(), toast, Toast.LENGTH_SHORT);
    }

    public void showToast(int toast) {
        T.show(getActivity(), getString(toast), Toast.LENGTH_SHORT);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subclass layout is inflated first because every lookup below searches it. The hooks
        // run last, so initView and initData can already use the title views, dialog and
        // preferences.
        rootView = initContentView(inflater);
        tv_back = (TextView) rootView.findViewById(R.id.tv_back);
        tv_middle_title = (TextView) rootView.findViewById(R.id.tv_middle_title);
        tv_right = (TextView) rootView.findViewById(R.id.tv_right);
        tv_left = (TextView) rootView.findViewById(R.id.tv_left);
        rr_title = (RelativeLayout) rootView.findViewById(R.id.rr_title);
        dialog = LoadingDialog.createDialog(getActivity());
        preferenceConfig = new PreferenceConfig(getActivity());
        initIntent();
        initView(rootView);
        initData();
        initLisener();
        return rootView;
    }

    protected void initIntent() {
    }

    /**
     * 加载视图
     */
    protected abstract View initContentView(LayoutInflater inflater);

    /**
     * 初始化View
     *
     * @param view
     */
    protected abstract void initView(View view);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 绑定监听
     */
    protected abstract void initLisener();

    /**
     * Reuses the dialog built in onCreateView; a new one is made for the current activity only if
     * the field is still null, which happens when this is called before the view exists.
     */
    public void showLoadDialog() {
        if (dialog == null) {
            dialog = LoadingDialog.createDialog(getActivity());
        }
        dialog.show();
    }

    public void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * 设置标题文字
     *
     * @param title
     */
    public void setMiddleTitle(String title) {
        if (tv_middle_title != null) {
            tv_middle_title.setText(title);
        }
    }

    public void setMiddleTitle(int title) {
        if (tv_middle_title != null) {
            tv_middle_title.setText(title);
        }
    }

    /**
     * Setting text also makes the left view visible, so a layout can keep it hidden until a screen
     * asks for it.
     */
    public void setLeft(String text) {
        if (tv_left != null) {
            tv_left.setText(text);
            tv_left.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleVisible(int visible) {
        if (rr_title != null) {
            rr_title.setVisibility(visible);
        }
    }

    public interface OnLeftClickLisener {
        void leftClick();
    }

    /**
     * Unlike the text setters, this dereferences tv_left without a check, so the layout must
     * contain that id; the null checks inside run only when the view is clicked.
     */
    public void setLeftClick(final OnLeftClickLisener lisener) {
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_left != null && lisener != null) {
                    lisener.leftClick();
                }
            }
        });
    }

    public void setRight(String text) {
        if (tv_right != null) {
            tv_right.setText(text);
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    public void setRightVisible(int visible) {
        if (tv_right != null) {
            tv_right.setVisibility(visible);
        }
    }

    /**
     * The default back action finishes the whole hosting activity, not just this fragment.
     */
    public void setBackEnable() {
        if (tv_back != null) {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * The listener is called without a null check, so a non-null listener must be passed.
     */
    public void setBackEnable(final BaseActivity.OnBackClickLisener lisener) {
        if (tv_back != null) {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lisener.backClick();
                }
            });
        }
    }

    public interface OnRightClickLisener {
        void rightClick();
    }

    /**
     * Same precondition as setLeftClick: tv_right is dereferenced immediately and must exist in
     * the layout.
     */
    public void setRightClick(final OnRightClickLisener lisener) {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_right != null && lisener != null) {
                    lisener.rightClick();
                }
            }
        });
    }

    /**
     * Empty default for the View.OnClickListener this class implements; clicks routed here do
     * nothing unless a subclass overrides it.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 判断token是否为空
     *
     * @return true表示token为空,false表示token不为空
     */
    public boolean isLoggedOut() {
        String token = preferenceConfig.getToken();
        // Only a token equal to the empty string returns true; "".equals(null) is false, so a null
        // token returns false.
        return "".equals(token);
    }

    /**
     * 检查网络状态
     */
    public boolean checkNet() {
        // On no connection it shows the net_not_use toast itself, so callers only need to stop on
        // false.
        boolean netWorkInfo = NetworkUtils.isConnected();
        if (!netWorkInfo) {
            T.showShort(getActivity(), getString(R.string.net_not_use));
            return false;
        }
        return true;
    }
    public interface OnLocaltionCallBackLisener {
        void onLocation(BDLocation location);
    }
    public void getLocation(final OnLocaltionCallBackLisener onLocaltionCallBackLisener) {
        // A null callback makes the whole call a no-op, and no client is created.
        if (null != onLocaltionCallBackLisener) {
            // 定位初始化
            mLocClient = new LocationClient(getActivity());
            // The client repeats requests every scan span; the listener hands the first non-null
            // fix to the callback and then stops the client, so a null result just waits for the
            // next scan.
            mLocClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        onLocaltionCallBackLisener.onLocation(location);
                        mLocClient.stop();
                    }
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setAddrType("all");
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            // Interval between location requests, in milliseconds.
            option.setScanSpan(2000);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running location client with the fragment so it does not keep requesting
        // fixes.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    /**
     * Reads activity.gpService directly, so the activity's printer service must be ready before
     * calling, and printer 0 is always targeted. Any exception, from a missing JSON key to a send
     * error, ends in the outer catch, which logs it and shows a failure toast instead of throwing.
     */
    public void sendReceipt(MainActivity activity, JSONObject json) {
        try {
            // Empty defaults mean a field that is never read still prints its label with a blank
            // value.
            String settlementno = "";
            String tel = "";
            String mobile = "";
            String nickname = "";
            String moldtype = "";
            String abbreviation = "";
            String businessplace = "";
            String distributiontype = "";
            String name = "";
            String location = "";
            String total = "";
            String time = "";
            String timearea = "";
            String condition = "";
            String remarks = "";
            // Group-buy orders carry purchaseno instead of settlementno and have no remarks, so
            // remarks stays empty for them, as it does for an order without remarks. A missing
            // moldtype throws and skips the whole receipt.
            if ("新零售团购".equals(json.getString("moldtype"))) {
                settlementno = json.getString("purchaseno");
            } else {
                settlementno = json.getString("settlementno");
                remarks = json.optString("remarks");
            }
            // A field missing here is printed empty and the others still print; only a missing
            // settlementno or purchaseno above stops the receipt entirely.
            try {
                // optString returns an empty string for absent keys, so these lines fill in what
                // exists. moldtype is taken from here for the later branches; the group-buy checks
                // reread the key with getString.
                tel = json.optString("tel");
                mobile = json.optString("mobile");
                nickname = json.optString("nickname");
                moldtype = json.optString("moldtype");
                abbreviation = json.optString("abbreviation");
                businessplace = json.optString("businessplace");
                distributiontype = json.optString("distributiontype");

                name = json.optString("name");
                mobile = json.optString("mobile");
                // location is fetched only when the key is present; otherwise it keeps its empty
                // default.
                if (json.has("location")) {
                    location = json.getString("location");
                }
                total = json.optString("total");
                time = json.optString("time");
                timearea = json.optString("timearea");
                condition = json.optString("condition");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Commands are appended in order and printed in order: the printer is reset first, and
            // each justification or print-mode command affects only the text added after it.
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);// 设置为倍高倍宽
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
            esc.addText("\n"); // 打印文字
            // Only the slogan line uses this mode; the next print-mode command turns the
            // enlargement off again for the body.
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand
                    .ENABLE.OFF, EscCommand.ENABLE.OFF);// 设置为倍高
            esc.addText("悦家购，爱生活!\n"); // 打印文字
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印左对齐
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF);// 取消倍高倍宽
            esc.addText("\n"); // 打印文字
            esc.addText("商家：" + abbreviation + "\n"); // 打印文字
            esc.addText("商品清单\n"); // 打印文字

            // Group-buy orders hold a single product at the top level; every other type must carry
            // a detail array or the outer catch drops the receipt and reports the failure.
            if ("新零售团购".equals(json.getString("moldtype"))) {
                esc.addText("商品名称：" + json.getString("groupname") + "\n"); // 打印文字
                esc.addText("￥" + json.getString("groupprice") + "x" + json.getString("number") + "\n"); // 打印文字

            } else {
                // Items are numbered from 1, so a two-item detail prints "1.商品名称：…" and
                // "2.商品名称：…". Each element must have spmc, price and number, or the receipt is
                // dropped.
                for (int i = 0; i < json.getJSONArray("detail").length(); i++) {
                    JSONObject jsonObject = json.getJSONArray("detail").getJSONObject(i);
                    esc.addText((i + 1) + ".商品名称：" + jsonObject.getString("spmc") + "\n"); // 打印文字
                    esc.addText("￥" + jsonObject.getString("price") + "x" + jsonObject.getString("number") + "\n"); // 打印文字
                }
            }

            esc.addText("\n"); // 打印文字

            esc.addText("订单信息\n"); // 打印文字
            esc.addText("订单状态：" + condition + "\n"); // 打印文字
            esc.addText("订单总计：" + "￥" + total + "\n"); // 打印文字
            esc.addText("订单编号：" + settlementno + "\n"); // 打印文字
            esc.addText("下单时间：" + time + "\n"); // 打印文字
            esc.addText("订单类型：" + moldtype + "\n"); // 打印文字
            esc.addText("订单备注：" + remarks + "\n"); // 打印文字
            esc.addText("\n"); // 打印文字
            esc.addText("配送信息\n"); // 打印文字
            esc.addText("配送方式：" + distributiontype + "\n"); // 打印文字
            // The delivery block depends on moldtype. "自由送" prints name, tel and location. "自由取"
            // prints nickname, mobile and businessplace. Group-buy orders choose between those two
            // layouts by distributiontype. Any other type prints only the delivery-method line.
            if ("自由送".equals(moldtype)) {
                esc.addText("配送时间：" + timearea + "\n"); // 打印文字
                esc.addText("顾客：" + name + "\n"); // 打印文字
                esc.addText("电话：" + tel + "\n"); // 打印文字
                esc.addText("地址：" + location + "\n"); // 打印文字
            } else if ("自由取".equals(moldtype)) {
                esc.addText("配送时间：" + timearea + "\n"); // 打印文字
                esc.addText("顾客：" + nickname + "\n"); // 打印文字
                esc.addText("电话：" + mobile + "\n"); // 打印文字
                esc.addText("地址：" + businessplace + "\n"); // 打印文字

            } else if ("新零售团购".equals(json.getString("moldtype"))) {
                // A group-buy with "上门自提" prints the pickup-style fields; every other distribution
                // type prints the recipient's name, tel and location.
                if ("上门自提".equals(distributiontype)) {
                    esc.addText("配送时间：" + timearea + "\n"); // 打印文字
                    esc.addText("顾客：" + nickname + "\n"); // 打印文字
                    esc.addText("电话：" + mobile + "\n"); // 打印文字
                    esc.addText("地址：" + businessplace + "\n"); // 打印文字

                } else {
                    esc.addText("配送时间：" + timearea + "\n"); // 打印文字
                    esc.addText("顾客：" + name + "\n"); // 打印文字
                    esc.addText("电话：" + tel + "\n"); // 打印文字
                    esc.addText("地址：" + location + "\n"); // 打印文字

                }
            }
            esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
            // Feeds eight blank lines after the content.
            esc.addPrintAndFeedLines((byte) 8);
            // The builder returns the commands as boxed bytes; they are unpacked into a byte[] and
            // Base64-encoded because sendEscCommand takes a string.
            Vector<Byte> datas = esc.getCommand(); // 发送数据
            byte[] bytes = GpUtils.ByteTo_byte(datas);
            String base64Command = Base64.encodeToString(bytes, Base64.DEFAULT);
            int rs;
            rs = activity.gpService.sendEscCommand(0, base64Command);
            // The int returned by sendEscCommand is used as an ordinal into GpCom.ERROR_CODE; a
            // value outside that enum's range throws, and the outer catch reports the failure.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
            // Only a non-success code shows a toast, using the library's text for that code; a
            // successful print shows nothing.
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(getActivity(), GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "打印失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取用户认证状态
     */
    protected void getUserState() {
        // States "1", "2" and "4" each show their own toast and stop; any other value, including
        // null, shows nothing.
        if ("1".equals(preferenceConfig.getState())) {
            showToast("尚未提交审核！");
            return;
        }
        if ("2".equals(preferenceConfig.getState())) {
            showToast("正在审核中！");
            return;
        }
        if ("4".equals(preferenceConfig.getState())) {
            showToast("审核失败，请重新提交审核！");
        }
    }


    public interface OnTimeFinish {
        void timeFinish();
    }

    /**
     * 倒计时
     *
     * @param count
     * @param tv_time
     */
    public void startTimer(final Context context, final int count, final TextView tv_time, final OnTimeFinish onTimeFinishLisener) {
        // The view is made unclickable for the countdown and becomes clickable again only on the
        // final tick.
        tv_time.setClickable(false);
        // The subscription ends when the fragment is destroyed, so no ticks arrive after that.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(count + 1)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return count - aLong;                             // 转换转换为要发射的值 如 0 1 2 3变成   5~0(5-当前值)
                    }
                })
                .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                tv_time.setTextColor(context.getResources().getColor(R.color.grey_ccc));
                tv_time.setText(String.format("倒计时 %s s", String.valueOf(aLong)));
                // On 0 the view is restored to the theme colour and get_code text, and only then
                // is the finish callback run.
                if (aLong == 0) {
                    tv_time.setClickable(true);
                    tv_time.setTextColor(context.getResources().getColor(R.color.theme_color));
                    tv_time.setText(R.string.get_code);
                    if (null != onTimeFinishLisener) {
                        onTimeFinishLisener.timeFinish();
                    }
                }
            }
        });
    }
    /**
     * Builds a new array without the element at index and leaves the input unchanged; [a, b, c]
     * with index 1 gives [a, c]. An index below 0 or above length returns an empty array. index ==
     * length passes the check and copies every element.
     */
    public JSONArray removeJsonObject(JSONArray jsonArray, int index) {
        JSONArray mJsonArray = new JSONArray();
        if (index < 0 || index > jsonArray.length())
            return mJsonArray;
        for (int i = 0; i < index; i++) {
            try {
                // Elements that are not JSON objects throw here; each such element is logged and
                // left out, so the result can be shorter than expected.
                mJsonArray.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = index + 1; i < jsonArray.length(); i++) {
            try {
                mJsonArray.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mJsonArray;
    }
    public String getUid() {
        // Read from preferences on each call, so it reflects the latest stored uid.
        String uid = preferenceConfig.getUid();
        return uid;
    }

    public String getTok() {
        // Returns the same stored token that isLoggedOut tests.
        String tok = preferenceConfig.getToken();
        return tok;
    }
}
