/*
 * Stand-in for the Baidu face SDK's face capture screen (not served by any registry). There is no
 * camera or face detector: the captured face is the picture file named by the system property
 * makerspace.face.picture, or else by the environment variable MAKERSPACE_FACE_PICTURE. Once the
 * screen is shown, a readable picture is shown and handed to onDetectCompletion with status OK,
 * as a map holding its bytes in Base64 (no line breaks) under "bestImage0"; without one, the
 * capture ends with the status Error_DetectTimeout.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FaceDetectActivity extends Activity {

    /** True once a face has been captured. */
    protected boolean mIsCompletion;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsCompletion) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    capture();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }

    private void capture() {
        String path = System.getProperty("makerspace.face.picture", System.getenv("MAKERSPACE_FACE_PICTURE"));
        byte[] picture = null;
        if (path != null && !path.isEmpty()) {
            try {
                picture = read(new File(path));
            } catch (IOException e) {
                picture = null;
            }
        }
        HashMap<String, String> images = new HashMap<>();
        if (picture == null) {
            onDetectCompletion(FaceStatusEnum.Error_DetectTimeout, "no face picture", images);
            return;
        }
        preview.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        images.put("bestImage0", Base64.encodeToString(picture, Base64.NO_WRAP));
        mIsCompletion = true;
        onDetectCompletion(FaceStatusEnum.OK, "OK", images);
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int done = 0;
            while (done < bytes.length) {
                int n = in.read(bytes, done, bytes.length - done);
                if (n < 0) {
                    throw new IOException("picture shorter than its length: " + file);
                }
                done += n;
            }
            return bytes;
        }
    }
}
