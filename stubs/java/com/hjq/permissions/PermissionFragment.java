/*
 * Part of the stand-in for the permissions library (not served by any registry): an invisible
 * fragment that asks the system for permissions and hands the answer back to XXPermissions.
 */
package com.hjq.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1;

    private String[] permissions;
    private OnPermission callback;
    private boolean requested;

    static void request(Activity activity, String[] permissions, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across rotation so that the answer still reaches the callback.
        setRetainInstance(true);
        if (permissions == null) {
            // Recreated after the process was killed: the caller is gone.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else if (!requested) {
            requested = true;
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        XXPermissions.answer(getActivity(), this.permissions, callback);
        callback = null;
    }
}
