/*
 * Shows a QR code that is rebuilt every minute, and routes the scan row to login or to a scanner.
 * Once the view is built and again on each resume, timer starts a lifecycle-bound interval. At
 * once and then every 60 seconds, that interval encrypts the stored mobile number joined with the
 * current time and renders the result as a black QR bitmap into iv_qrcode. A click on the close
 * row finishes the host activity; the scan row opens LoginAct when logged out, otherwise
 * ScanQrCodeActivity.
 */
package com.evdevan.makerspace.activity.shop.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.ScanQrCodeActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.util.DesUtil;
import com.evdevan.makerspace.util.QRCodeEncoder;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NoManHomeFragment extends BaseFragment{
    private LinearLayout ll_close;
    private ImageView iv_qrcode;
    private View scanning_layout;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_noman_home, null);
    }

    @Override
    protected void initView(View view) {
        iv_qrcode=(ImageView) view.findViewById(R.id.iv_qrcode);
        ll_close=(LinearLayout) view.findViewById(R.id.ll_close);
        scanning_layout=view.findViewById(R.id.scanning_layout);
        setMiddleTitle(getString(R.string.ifuree_go));
        timer();
    }

    @Override
    public void onResume() {
        super.onResume();
        timer();
    }

    /**
     * Each call adds a new subscription that emits at 0 s and then every 60 s until the lifecycle
     * binding from bindToLifecycle ends it.
     */
    private void timer() {
        Observable.interval(0, 60, TimeUnit.SECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // The millisecond timestamp makes each payload differ: the stored mobile,
                        // an underscore, then System.currentTimeMillis at the moment of emission.
                        String temp = preferenceConfig.getMobile()+"_"+System.currentTimeMillis();
                        // The payload is encrypted by DesUtil as UTF-8 with a fixed key, then
                        // encoded into a QR bitmap whose side is 150 dp converted to pixels for
                        // this activity.
                        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(DesUtil.encrypt(temp, Charset.forName("utf-8"), "12345678"), BGAQRCodeUtil.dp2px(getActivity(), 150), Color.BLACK);
                        iv_qrcode.setImageBitmap(bitmap);
                    }
                });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        ll_close.setOnClickListener(this);
        scanning_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                getActivity().finish();
                break;
            case R.id.scanning_layout:
                // isLoggedOut comes from BaseFragment; a logged-out user gets LoginAct instead of
                // the scanner.
                if (isLoggedOut()) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ScanQrCodeActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
