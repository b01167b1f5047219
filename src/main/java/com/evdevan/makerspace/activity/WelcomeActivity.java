/*
 * Splash screen that first asks for the app's permission group. Only when every permission is
 * granted does it count down two seconds on a TextView, then open MainActivity and finish itself.
 * A partial or failed grant sends the user to the system permission settings and closes the
 * screen, so the countdown and navigation never start without full permission.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.util.T;
import com.trello.rxlifecycle.components.RxActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class WelcomeActivity extends RxActivity {

    /**
     * Shows the remaining seconds of the countdown; assigned in initViews before the permission
     * request can start the timer.
     */
    private TextView bt_timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();
    }


    private void initViews() {
        bt_timer = (TextView) findViewById(R.id.bt_timer);
        XXPermissions.with(this)
                .permission(Permission.Group.APP_PERMISSION)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is true only when every requested permission was granted; a
                        // partial grant takes the else branch and leaves the screen instead of
                        // counting down.
                        if (isAll) {
                            timer(2, bt_timer);
                        } else {
                            XXPermissions.gotoPermissionSettings(WelcomeActivity.this);
                            finish();
                            T.show(getApplicationContext(), "获取权限成功，部分权限未正常授予", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When quick is true the denial is treated as permanent and a different
                        // toast is shown; either way the screen closes and the settings page
                        // opens.
                        if (quick) {
                            T.show(getApplicationContext(), "被永久拒绝授权，请手动授予权限", Toast.LENGTH_SHORT);
                        } else {
                            T.show(getApplicationContext(), "获取权限失败", Toast.LENGTH_SHORT);
                        }
                        finish();
                        XXPermissions.gotoPermissionSettings(WelcomeActivity.this);
                    }
                });
    }

    /**
     * interval emits ticks at 0 s, 1 s, 2 s and so on, and take(count + 1) keeps count + 1 of
     * them. The map turns tick n into count - n, so count 2 shows 2, 1, 0 over about two seconds
     * and calls goMain on 0.
     */
    private void timer(final int count, final TextView tv_time) {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .take(count + 1)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return count - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        tv_time.setText(String.valueOf(aLong));
                        if (aLong == 0) {
                            goMain();
                        }
                    }
                });
    }

    private void goMain() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
