package com.evdevan.makerspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import java.util.Arrays;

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
}
