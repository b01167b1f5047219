/*
 * Shows the free-purchase cart entry screen for one chosen store, and keeps that store choice in
 * shopListBean. initView rebuilds the choice from preferenceConfig, and tapping the title opens
 * DaPengSelectShopActivity. The result of that picker comes back through onActivityResult and is
 * written back to the preferences. The scan, cart and order-list actions each refuse to run while
 * no store is chosen, and otherwise pass the store's shopid to the next screen. Scanning first
 * makes sure camera permission is granted, then opens DaPengQrCodeActivity with code "cart".
 */
package com.evdevan.makerspace.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.ShopListBean;

/**
 * 大朋自由购物车二维码
 */
public class DaPengFreeCartQrCodeActivity extends BaseActivity {

    /**
     * Assigned the most recently created instance in onCreate; cleared in onDestroy if it still
     * refers to that instance.
     */
    public static DaPengFreeCartQrCodeActivity activity;
    private LinearLayout good_scan;
    private TextView tv_good_cart;
    /**
     * Null means no store is chosen; every click path checks it before reading getShopid.
     */
    private ShopListBean shopListBean;
    /**
     * Created by createQrDialog and read by that dialog's own close-icon listener.
     */
    private AlertDialog tipDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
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
    protected void initIntent() {

    }

    @Override
    protected void initView() {
        setMiddleRightDrawable();
        // Both stored values must be non-empty to rebuild the bean; if either is missing,
        // shopListBean stays null and the title reads "未选择门店".
        String selectMarket = preferenceConfig.getSelectMarket();
        String selectShopid = preferenceConfig.getSelectShopid();
        if (!TextUtils.isEmpty(selectMarket) && !TextUtils.isEmpty(selectShopid)) {
            shopListBean = new ShopListBean();
            shopListBean.setMarket(selectMarket);
            shopListBean.setShopid(selectShopid);
        }
        if (shopListBean == null) {
            setMiddleTitle("未选择门店");
        } else {
            setMiddleTitle(shopListBean.getMarket());
        }
        good_scan = (LinearLayout) findViewById(R.id.good_scan);
        tv_good_cart = (TextView) findViewById(R.id.tv_good_cart);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        // The close icon is made visible here, and tapping it finishes this screen.
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Labels the right-hand action; its click handler is set in initLisener.
        setRight("自由购订单");
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setMiddleClick(new BaseActivity.OnMiddleClick() {
            @Override
            public void middleClick() {
                // Request code 1000 must match the check in onActivityResult, otherwise the picked
                // store is never applied.
                Intent intent = new Intent(DaPengFreeCartQrCodeActivity.this, DaPengSelectShopActivity.class);
                DaPengFreeCartQrCodeActivity.this.startActivityForResult(intent, 1000);
            }
        });
        // Both views route to this activity's onClick, which dispatches on the view id.
        good_scan.setOnClickListener(this);
        tv_good_cart.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Without a chosen store there is no shopid to pass, so only a toast is shown.
                if (shopListBean == null) {
                    showToast("未选择店铺");
                } else {
                    Intent intent = new Intent(DaPengFreeCartQrCodeActivity.this, DaPengFreeCartOrdersActivity.class);
                    intent.putExtra("shopid", shopListBean.getShopid());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result data for request 1000 replaces the current store, whatever
        // resultCode is.
        if (requestCode == 1000 && data != null) {
            shopListBean = (ShopListBean) data.getSerializableExtra("shopListBean");
            setMiddleTitle(shopListBean.getMarket());
            // Storing market and shopid lets the next initView restore the same store.
            preferenceConfig.setSelectMarket(shopListBean.getMarket());
            preferenceConfig.setSelectShopid(shopListBean.getShopid());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_scan:
                if (shopListBean == null) {
                    showToast("未选择门店");
                } else {
                    // If camera permission is already held, the scanner opens at once; otherwise
                    // it opens only from permissionGranted.
                    String[] per = {Manifest.permission.CAMERA};
                    if (PermissionsUtil.hasPermission(this, per)) {
                        Intent intent = new Intent(this, DaPengQrCodeActivity.class);
                        intent.putExtra("code", "cart");
                        intent.putExtra("shopid", shopListBean.getShopid());
                        startActivity(intent);
                    } else {
                        PermissionsUtil.requestPermission(this, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permissions) {
                                // The store is checked again because the grant arrives later in a
                                // callback.
                                if (shopListBean == null) {
                                    showToast("未选择店铺");
                                } else {
                                    Intent intent = new Intent(DaPengFreeCartQrCodeActivity.this, DaPengQrCodeActivity.class);
                                    intent.putExtra("code", "cart");
                                    intent.putExtra("shopid", shopListBean.getShopid());
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permissions) {
                                // On denial no screen is opened and only a toast is shown.
                                showToast("没有相机的权限");
                            }
                        }, per, false, null);
                    }
                }
                break;
            case R.id.tv_good_cart:
                if (shopListBean == null) {
                    showToast("未选择店铺");
                } else {
                    // The cart screen gets the same shopid that the scanner and the order list
                    // receive.
                    Intent intent = new Intent(this, DaPengFreeCartActivity.class);
                    intent.putExtra("shopid", shopListBean.getShopid());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the given bitmap in a dialog built from dialog_qrcode, and stores it in tipDialog so
     * the delete icon can close it.
     */
    void createQrDialog(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qrcode, null);
        ImageView iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
        iv_qrcode.setImageBitmap(bitmap);

        ImageView mDelete = (ImageView) view.findViewById(R.id.iv_delete_tip);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tipDialog is assigned at create(), before the dialog is shown, so it is set by
                // the time this can be clicked.
                tipDialog.dismiss();
            }
        });

        builder.setView(view);
        tipDialog = builder.create();
        // Touching outside does not dismiss the dialog; the delete icon does.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }
}
