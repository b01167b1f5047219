/*
 * Entry screen for free-cart shopping. A scan row opens QrCodeActivity with code "cart" once
 * camera permission is held, a cart row opens FreeCartActivity, and the right title action opens
 * FreeCartOrdersActivity. onCreate stores the instance in the static activity field, so other code
 * can reach it. createQrDialog shows a given bitmap in a dialog that only its delete icon can
 * close.
 */
package com.evdevan.makerspace.market.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.activity.QrCodeActivity;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.market.fragment.FreeCartOrdersActivity;

public class FreeCartQrCodeActivity extends BaseActivity {
    private LinearLayout good_scan;
    private TextView tv_good_cart;
    private AlertDialog tipDialog;
    /**
     * Holds the most recently created instance; cleared in onDestroy if it still refers to that
     * instance.
     */
    public static FreeCartQrCodeActivity activity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_dapeng_freecart_qrcode);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }



    @Override
    protected void initView() {

        setMiddleTitle("自由购");
        good_scan=(LinearLayout)findViewById(R.id.good_scan);
        tv_good_cart=(TextView)findViewById(R.id.tv_good_cart);
        ImageView iv_close=(ImageView)findViewById(R.id.iv_close);
        // The close icon finishes the activity; setBackEnable is not called here, unlike the other
        // screens, so this is the on-screen way out.
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setRight("自由购订单");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The activity's onClick routes both rows by view id.
        good_scan.setOnClickListener(this);
        tv_good_cart.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                //跳转自由购订单
                Intent intent = new Intent(FreeCartQrCodeActivity.this, FreeCartOrdersActivity.class);

                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.good_scan:
            {
                // Camera permission is checked first. If it is held, the scanner opens at once;
                // otherwise the same intent is built in the grant callback, and a denial only
                // shows a toast.
                String[] pers = new String[]{Manifest.permission.CAMERA};

                if (PermissionsUtil.hasPermission(this, pers)) {
                    Intent intent = new Intent(this, QrCodeActivity.class);
                    intent.putExtra("code", "cart");
                    startActivity(intent);

                } else {
                    PermissionsUtil.requestPermission(this,new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            //用户授予了权限
                            Intent intent = new Intent(FreeCartQrCodeActivity.this, QrCodeActivity.class);
                            intent.putExtra("code", "cart");
                            startActivity(intent);

                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            showToast("没有相机的权限");

                        }
                    },pers, false,null);

                }
            }
            break;
            case R.id.tv_good_cart:{
                // Opens the cart without extras; unlike the scan row, no permission is needed.
                Intent intent = new Intent(this, FreeCartActivity.class);

                startActivity(intent);
            }
            break;
        }
    }
    /**
     * Builds a new dialog on each call and stores it in tipDialog; the delete icon dismisses the
     * dialog stored there, and touching outside does not close it.
     */
    public void createQrDialog(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        // Inflated without a parent, because the builder places the view with setView.
        View view = LayoutInflater.from(FreeCartQrCodeActivity.this).inflate(R.layout.dialog_qrcode, null);
        ImageView iv_qrcode =(ImageView)view.findViewById(R.id.iv_qrcode);
        iv_qrcode.setImageBitmap(bitmap);
        ImageView mDelete = (ImageView) view.findViewById(R.id.iv_delete_tip);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

        builder.setView(view);
        tipDialog = builder.create();
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();


    }
}
