/*
 * Shows sign-up events as RecyclerView rows and, on a tap, fetches that event's details before
 * opening the detail screen. The fetch posts the meeting id and the stored uid on an IO thread
 * while a loading dialog is shown. Back on the main thread the dialog is closed. Only when the
 * reply's sta is "1" does SignupDetailActivity start, with the raw reply text and the tapped bean.
 * Any other reply, including a failed request, just closes the dialog.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.SpannableStringUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.SignupDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.SignupBean;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SignupAdapter extends YfListAdapter<SignupBean> {

    private final Context context;
    /**
     * One loading dialog is created per adapter and reused for every tap.
     */
    private final Dialog dialog;
    private final PreferenceConfig preferenceConfig;

    public SignupAdapter(Context context, ArrayList<SignupBean> datas) {
        super(datas);
        this.context = context;
        preferenceConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the layout's root size parameters
        // are applied.
        return new DataViewHoler(LayoutInflater.from(context).inflate(R.layout.item_signup2, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every text and the image are set on each bind, so a recycled row shows nothing from its
        // earlier item.
        final SignupBean signupBean = mData.get(position);
        ((DataViewHoler) holder).tv_title.setText(signupBean.getMeetingname());
        ((DataViewHoler) holder).tv_abbreviation.setText(signupBean.getName());
        ((DataViewHoler) holder).tv_city.setText(signupBean.getCity());
        ((DataViewHoler) holder).tv_signup_time.setText(signupBean.getTime());
        // Builds, for example, "12/50人已报名" from signnumber "12" and number "50", with the sign-up
        // count in the primary color.
        SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder("");
        SpannableStringBuilder spannableString = builder.append(signupBean.getSignnumber())
                .setForegroundColor(context.getResources().getColor(R.color.colorPrimary))
                .append("/"+signupBean.getNumber() + "人已报名").create();
        ((DataViewHoler) holder).tv_allsignup.setText(spannableString);
        ((DataViewHoler) holder).tv_introductione.setText(signupBean.getIntroduction());

        // The application context is used, so the load is tied to the application rather than to
        // this list's screen. The default background shows while loading and on failure.
        Glide.with(App.getAppContext())
                .load("http://" + signupBean.getImage())
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .into(((DataViewHoler) holder).iv_icon);
        // A new listener on each bind captures this row's bean, so a recycled row opens the item
        // it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSignupDetail(signupBean.getId(),signupBean);
            }
        });
    }

    /**
     * Called from the row click. Each call starts its own request and shows the same dialog, so
     * rapid taps can start several requests.
     */
    void getSignupDetail(final String meetingid, final SignupBean signupBean) {
        Observable.just(ApiConfig.GET_SIGNUP_DETAIL)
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
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("meetingid", meetingid);
                            map.put("uid", preferenceConfig.getUid());
                            // Failures in the post or in JSON parsing are caught and yield null,
                            // which onNext handles like an unsuccessful reply.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // The dialog is closed on every end path: here, in onError and in each onNext.
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject s) {
                        try {
                            dialog.dismiss();
                            if (s != null) {
                                if ("1".equals(s.getString("sta"))) {
                                    Intent intent = new Intent(context, SignupDetailActivity.class);
                                    // The detail screen receives the whole reply as a string and
                                    // has to parse it again.
                                    intent.putExtra("data", s.toString());
                                    intent.putExtra("signupBean", signupBean);
                                    context.startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Caches each child view once per created row, so binding only sets values.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_abbreviation;
        private final TextView tv_city;
        private final TextView tv_allsignup;
        private final TextView tv_signup_time;
        private final TextView tv_introductione;
        private final ImageView iv_icon;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_abbreviation = (TextView) itemView.findViewById(R.id.tv_abbreviation);
            tv_city = (TextView) itemView.findViewById(R.id.tv_city);
            tv_allsignup = (TextView) itemView.findViewById(R.id.tv_allsignup);
            tv_signup_time = (TextView) itemView.findViewById(R.id.tv_signup_time);
            tv_introductione = (TextView) itemView.findViewById(R.id.tv_introductione);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
