/*
 * Presents a scan entry screen titled "二维码/条码" with a cart shortcut and a right-hand header action
 * that opens a free-cart orders screen. The scan entry checks for camera permission first: when it
 * is held, QrCodeActivity opens straight away with extra "code" set to "cart"; otherwise
 * permission is requested, and the same screen opens only once it is granted. The cart text opens
 * FreeCartActivity. Views are looked up in initView and given listeners in initLisener, so
 * initView has to run first.
 */
package com.evdevan.makerspace.market.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.activity.QrCodeActivity;
import com.evdevan.makerspace.base.BaseFragment;

public class QrCodeFragment extends BaseFragment {
    private LinearLayout good_scan;
    private TextView tv_good_cart;

    /**
     * Builds a fragment whose arguments bundle holds param1 under the key "agrs1".
     */
    public static QrCodeFragment newInstance(String param1) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflated with no parent view, so the layout is built against the host activity as its
        // context.
        return View.inflate(getActivity(), R.layout.fragment_qrcode, null);
    }

    @Override
    protected void initView(View view) {

        setMiddleTitle("二维码/条码");

        good_scan = (LinearLayout) view.findViewById(R.id.good_scan);

        tv_good_cart =  (TextView) view.findViewById(R.id.tv_good_cart);
        setRight("自由购订单");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The fragment itself is the click listener, so both views are routed through onClick
        // below by their ids.
        good_scan.setOnClickListener(this);
        tv_good_cart.setOnClickListener(this);

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(getActivity(), FreeCartOrdersActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_scan:
                String[] pers = {Manifest.permission.CAMERA};
                // With the permission already held, no prompt is shown and the scan screen opens
                // at once.
                if (PermissionsUtil.hasPermission(getActivity(),pers)) {
                    Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                    intent.putExtra("code", "cart");
                    startActivity(intent);
                } else {
                    // The granted callback starts the same intent as the branch above, so the
                    // result is the same either way.
                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                            intent.putExtra("code", "cart");
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            // Denial only shows a toast and opens no screen.
                            showToast("没有相机的权限");
                        }
                    },pers,false,null);
                }
                break;
            case R.id.tv_good_cart:
                // The free-cart screen opens without any permission check or extras.
                Intent intent = new Intent(getActivity(), FreeCartActivity.class);
                startActivity(intent);
                break;
        }
    }
}
