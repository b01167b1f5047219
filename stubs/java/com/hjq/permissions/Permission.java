/*
 * Stands in for Permission of the permissions library (not served by any registry): the
 * permission groups the app asks for.
 */
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

    private Permission() {
    }

    public static final class Group {

        /** Everything the app asks for at start: camera, location, storage, microphone, phone state. */
        public static final String[] APP_PERMISSION = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
        };

        private Group() {
        }
    }
}
