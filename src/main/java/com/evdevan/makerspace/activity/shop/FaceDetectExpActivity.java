/*
 * Extends the face-capture screen so that a successful capture returns one Base64 image to the
 * caller, as the "face" extra with RESULT_OK. The image is handed to a Handler with a one-second
 * delay, after which the result is set and the activity finishes. Timeouts only show a toast and
 * leave the screen open.
 */
package com.evdevan.makerspace.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.evdevan.makerspace.util.T;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FaceDetectExpActivity extends FaceDetectActivity {
    /**
     * Runs on the main thread; msg.obj carries the Base64 string picked in onDetectCompletion.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String face = (String) msg.obj;
            Intent intent = new Intent();
            intent.putExtra("face", face);
            FaceDetectExpActivity.this.setResult(RESULT_OK, intent);
            FaceDetectExpActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        super.onDetectCompletion(status, message, base64ImageMap);
        // mIsCompletion is state inherited from the parent screen; both it and an OK status are
        // required before any image is returned.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            T.show(this, "人脸图像采集采集成功", Toast.LENGTH_SHORT);
            Set<Map.Entry<String, String>> sets = base64ImageMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = sets.iterator();
            // Only the first entry the map's iterator yields is used, and HashMap defines no
            // order, so with several images any one of them may be sent. An empty map sends
            // nothing and the activity stays open.
            if (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                Message message1 = Message.obtain();
                message1.obj = entry.getValue();
                handler.sendMessageDelayed(message1, 1000);
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout
                || status == FaceStatusEnum.Error_LivenessTimeout
                || status == FaceStatusEnum.Error_Timeout) {
            T.show(this, "人脸图像采集采集超时", Toast.LENGTH_SHORT);
        }
    }

}
