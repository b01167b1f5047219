/*
 * Stand-in for the zxing-library's scanning fragment (not served by any registry). There is no
 * camera: what the camera sees is the picture file named by the system property
 * makerspace.camera.picture, or else by the environment variable MAKERSPACE_CAMERA_PICTURE. Each
 * time the fragment resumes it opens that "camera", telling the init callback (with an exception
 * when no readable picture is named), shows the picture, and decodes it with zxing: the text goes
 * to onAnalyzeSuccess, a picture without a code to onAnalyzeFailed. A picture is analysed once;
 * a changed picture (another file, or the file rewritten) is analysed again.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;

public class CaptureFragment extends Fragment {

    public interface CameraInitCallBack {

        void callBack(Exception e);
    }

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private CameraInitCallBack cameraInitCallBack;
    private ImageView preview;
    private String analysedFrame;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallBack(CameraInitCallBack cameraInitCallBack) {
        this.cameraInitCallBack = cameraInitCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        String path = System.getProperty("makerspace.camera.picture", System.getenv("MAKERSPACE_CAMERA_PICTURE"));
        File file = path == null || path.isEmpty() ? null : new File(path);
        Bitmap picture = file != null && file.canRead() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (picture == null) {
            if (cameraInitCallBack != null) {
                cameraInitCallBack.callBack(new FileNotFoundException(
                        "no readable camera picture (makerspace.camera.picture): " + path));
            }
            return;
        }
        if (cameraInitCallBack != null) {
            cameraInitCallBack.callBack(null);
        }
        preview.setImageBitmap(picture);
        String frame = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        if (frame.equals(analysedFrame) || analyzeCallback == null) {
            return;
        }
        analysedFrame = frame;
        String text = CodeUtils.decode(picture);
        if (text != null) {
            analyzeCallback.onAnalyzeSuccess(picture, text);
        } else {
            analyzeCallback.onAnalyzeFailed();
        }
    }
}
