/*
 * Stand-in for the BGAQRCode library's scanner view (not served by any registry). There is no
 * camera: what the camera sees is the picture file named by the system property
 * makerspace.camera.picture, or else by the environment variable MAKERSPACE_CAMERA_PICTURE. The
 * view shows that picture, and each startSpot looks at it once: a code in it is decoded with zxing
 * and handed to the delegate on the main thread. A picture is reported once; a changed picture
 * (another file, or the file rewritten) is reported again. When no picture is named or it cannot
 * be read, startCamera reports a camera error.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class QRCodeView extends RelativeLayout {

    public interface Delegate {

        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private String reportedFrame;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        Bitmap picture = readPicture();
        if (picture == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onScanQRCodeOpenCameraError();
                    }
                }
            });
            return;
        }
        cameraOpen = true;
        preview.setImageBitmap(picture);
    }

    public void stopCamera() {
        cameraOpen = false;
        spotting = false;
        preview.setImageDrawable(null);
    }

    /** The scan box is part of the camera preview, which this stand-in does not draw. */
    public void showScanRect() {
    }

    public void startSpot() {
        spotting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                spot();
            }
        });
    }

    public void stopSpot() {
        spotting = false;
    }

    public void onDestroy() {
        stopCamera();
        handler.removeCallbacksAndMessages(null);
        delegate = null;
    }

    private void spot() {
        if (!cameraOpen || !spotting) {
            return;
        }
        File file = pictureFile();
        String frame = file == null ? null : file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        if (frame == null || frame.equals(reportedFrame)) {
            return;
        }
        Bitmap picture = readPicture();
        if (picture == null) {
            return;
        }
        preview.setImageBitmap(picture);
        String text = decode(picture);
        if (text != null && delegate != null) {
            reportedFrame = frame;
            spotting = false;
            delegate.onScanQRCodeSuccess(text);
        }
    }

    private static File pictureFile() {
        String path = System.getProperty("makerspace.camera.picture", System.getenv("MAKERSPACE_CAMERA_PICTURE"));
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.canRead() ? file : null;
    }

    private static Bitmap readPicture() {
        File file = pictureFile();
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
