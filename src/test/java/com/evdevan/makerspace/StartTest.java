/*
 * Robolectric tests start WelcomeActivity, feed it a permission answer through the Starts helpers,
 * and check the Intent it hands on. Each test calls answerPermissions before awaitNextActivity.
 * When permissions are granted, the Intent must target MainActivity, bt_timer must read "0" and
 * the splash must be finishing. MainActivity built from that same Intent must then hold all four
 * tab fragments. When permissions are refused, the Intent must carry the app-details settings
 * action.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.WelcomeActivity;
import com.evdevan.makerspace.activity.shop.fragment.MainMineFragment;
import com.evdevan.makerspace.fragment.MessageFragment;
import com.evdevan.makerspace.fragment.NewHomeFragment;
import com.evdevan.makerspace.fragment.NewOrdersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The launcher asks for the permissions, counts down and opens the tab host. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedPermissionsCountDownToMainWithItsFourFragments() {
        TestServer.get();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Starts.answerPermissions(welcome, true);
        Intent next = Starts.awaitNextActivity(welcome, 10000);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Checking for "0" ties the launch to the end of the countdown shown in bt_timer, not to
        // some earlier moment.
        assertEquals("0", ((TextView) welcome.findViewById(R.id.bt_timer)).getText().toString());
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling the main looper runs posted work, so fragment transactions committed
        // asynchronously show up in the manager before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            shown.add(fragment.getClass());
        }
        // The class list is the failure message, which shows what was actually attached; contains
        // makes the order irrelevant.
        assertTrue(shown.toString(), shown.contains(NewHomeFragment.class) && shown.contains(MessageFragment.class)
                && shown.contains(NewOrdersFragment.class) && shown.contains(MainMineFragment.class));
    }

    @Test
    public void aRefusedPermissionOpensTheSettingsAndClosesTheSplash() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Starts.answerPermissions(welcome, false);
        Intent next = Starts.awaitNextActivity(welcome, 10000);

        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertTrue(welcome.isFinishing());
    }
}
