/*
 * Shows a scan entry screen with a title and a right-hand title action, and sends each tap to one
 * of three activities. initView binds the two tappable views and sets the title bar, and
 * initLisener depends on it having run first, because it attaches listeners to those same views.
 * Taps on both views reach onClick on this fragment. The scan entry opens the scanner only once
 * camera permission is held, asking for it first when needed. The cart entry and the right-hand
 * action open their activities directly.
 */
package com.evdevan.makerspace.fragment;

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
import com.evdevan.makerspace.activity.DaPengFreeCartActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartOrdersActivity;
import com.evdevan.makerspace.activity.DaPengQrCodeActivity;
import com.evdevan.makerspace.base.BaseFragment;

public class DaPengQrCodeFragment extends BaseFragment {

    private LinearLayout    good_scan;
    private TextView        tv_good_cart;



    public static DaPengQrCodeFragment newInstance(String param1) {
        DaPengQrCodeFragment fragment = new DaPengQrCodeFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return View.inflate(getActivity(), R.layout.fragment_qrcode,null);
    }

    @Override
    protected void initView(View view) {
        setMiddleTitle("二维码/条码");
        good_scan = (LinearLayout) view.findViewById(R.id.good_scan);
        tv_good_cart = (TextView) view.findViewById(R.id.tv_good_cart);

        setRight("自由购订单");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        good_scan.setOnClickListener(this);
        tv_good_cart.setOnClickListener(this);

        // The right-hand title action opens the free-cart order list with no extras.
        setRightClick(new OnRightClickLisener() {

            @Override
            public void rightClick() {
                Intent intent = new Intent(getActivity(),DaPengFreeCartOrdersActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The intent variable declared in the first case stays in scope for the whole switch, so
        // the scan case reuses it rather than declaring its own.
        switch (v.getId()){
            case R.id.tv_good_cart:
                Intent intent = new Intent(getActivity(), DaPengFreeCartActivity.class);
                startActivity(intent);
                break;
            case R.id.good_scan:
                String[] pers = new String[]{Manifest.permission.CAMERA};
                // The immediate path and the granted callback put the same "code" extra, so the
                // scanner gets the same input whichever way it is reached.
                if (PermissionsUtil.hasPermission(getActivity(), pers)) {
                    intent = new Intent(getActivity(), DaPengQrCodeActivity.class);
                    intent.putExtra("code","cart");
                    startActivity(intent);
                } else {
                    // If permission is refused the scanner is not opened and only a toast is
                    // shown; nothing asks again until the scan entry is tapped again.
                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent intent = new Intent(getActivity(), DaPengQrCodeActivity.class);
                            intent.putExtra("code","cart");
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            showToast("没有相机的权限");
                        }
                    }, pers, false, null);
                }
                break;
        }
    }


}
