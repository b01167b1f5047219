package com.evdevan.makerspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.shop.fragment.MainMineFragment;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.widget.MyNavigationView;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import shopserver.Store;

/** The host's part of a start: answering the permission request as the system does, and waiting for the next screen. */
public final class Starts {

    private Starts() {
    }

    /** Answers the splash's permission request as the system does when the user allows (or refuses) all of it. */
    public static void answerPermissions(Activity activity, boolean allow) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(asked);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(1, asked, results);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets the network answer) until the condition holds, or fails after the time-out. */
    public static void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within " + millis + " ms: " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers a user on the shop-server stand-in and stores its session as a login does. */
    public static Store.User signIn(Context context, String mob) {
        Store.User user = TestServer.get().store.addUser(mob, "123456");
        PreferenceConfig preferences = new PreferenceConfig(context);
        preferences.setUid(user.uid);
        preferences.setToken(user.tok);
        return user;
    }

    /** Runs the main looper until the activity starts another screen, or fails after the time-out. */
    public static Intent awaitNextActivity(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no screen started within " + millis + " ms");
    }

    /** Starts MainActivity, taps the 我的 tab of its bottom bar as a user does, and waits for the Mine page to show. */
    public static MainActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MyNavigationView) main.findViewById(R.id.bnv_home)).getBottomNavigationItemView(4).performClick();
        await("the Mine page", () -> main.currentFragment instanceof MainMineFragment && main.currentFragment.isVisible(), 10000);
        return main;
    }
}
