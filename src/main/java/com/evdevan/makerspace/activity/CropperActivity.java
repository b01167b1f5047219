/*
 * Shows an image, named by the filepath intent extra, in a crop view. When the title-bar save
 * action is tapped, it writes the cropped region to a new JPEG and returns its path to the caller.
 * The source is first compressed with Luban, and the smaller copy is loaded asynchronously. The
 * result comes back through setResult with RESULT_OK and a filepath extra. On any failure nothing
 * is returned and the screen stays open.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.CommonString;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import top.zibin.luban.Luban;

public class CropperActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    private CropImageView mCropImageView;
    private String filepath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
    }

    @Override
    protected void initIntent() {
        // initView passes this path to setImageUri to load the picture.
        filepath = getIntent().getStringExtra("filepath");
    }

    @Override
    protected void initView() {
        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);

        setBackEnable();
        setMiddleTitle("剪切图片");
        setRight("保存");
        setImageUri(filepath);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                try {
                    Intent intent = new Intent();
                    Bitmap bitmap = mCropImageView.getCroppedImage();
                    // The file name carries the current time in milliseconds under
                    // CommonString.PICTURE_TEMP, so each save gets a fresh file; missing parent
                    // directories are created first.
                    File file = new File(CommonString.PICTURE_TEMP + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // saveFile writes into the empty file just created and returns a File for the
                    // same path.
                    file = saveFile(bitmap, file.toString());

                    intent.putExtra("filepath", file.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {

    }

    /**
     * The caller has already created the file, so the mkdir branch is skipped in that flow. The
     * bitmap is written as JPEG at quality 80 through a buffered stream, which is flushed and
     * closed before returning.
     */
    private File saveFile(Bitmap bm, String filePath) throws IOException {
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(filePath);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return myCaptureFile;
    }

    public void setImageUri(String filepath) {
        try {
            // Luban produces a compressed copy, and the crop view loads that copy's URI in the
            // background. It reports back through onSetImageUriComplete, which does nothing here;
            // a failure is printed and leaves the view empty.
            File file = Luban.get(this).load(new File(filepath), 3);
            mCropImageView.setImageUriAsync(Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
