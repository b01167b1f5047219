/*
 * Stands in for CropImageView of the android-image-cropper library (not served by any registry).
 * It shows a picture fitted in the view with a crop frame on top: dragging inside the frame moves
 * it, dragging near a corner resizes it. getCroppedImage() cuts the framed part out of the picture.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Extends ImageView, so ImageView methods such as setScaleType and getImageMatrix can be called on
 * it here; the library's CropImageView extends FrameLayout and draws its picture and crop window
 * with child views.
 */
public class CropImageView extends ImageView {

    /** Longest side of the picture kept in memory. */
    private static final int MAX_SIDE = 2048;

    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint();
    private final float touchSlop;
    private Bitmap bitmap;
    private int dragCorner = -1;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        touchSlop = 24 * getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /** Decodes the picture on a background thread, shows it and reports to the listener. */
    public void setImageUriAsync(final Uri uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    decoded = decode(uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            bitmap = result;
                            setImageBitmap(result);
                            resetFrame();
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }).start();
    }

    /** The part of the picture inside the frame, or null when no picture is shown. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF inImage = new RectF(frame);
        inImage.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(inImage);
        Rect crop = new Rect();
        inImage.round(crop);
        if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        if (onCropImageCompleteListener != null) {
            // The listener is told on this synchronous call, and the CropResult it gets is empty;
            // in the library getCroppedImage() only returns the bitmap, the listener hears only
            // from the async crop calls, and its CropResult carries the cropped bitmap, URI and
            // error.
            onCropImageCompleteListener.onCropImageComplete(this, new CropResult());
        }
        return cropped;
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = getContext().getContentResolver().openInputStream(uri);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IllegalArgumentException("not an image: " + uri);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    /** Where the picture is drawn, in view coordinates. */
    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    private void resetFrame() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        frame.set(imageBounds());
        frame.inset(frame.width() / 10, frame.height() / 10);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The image matrix is set during layout, so the frame is placed after it.
        post(new Runnable() {
            @Override
            public void run() {
                resetFrame();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        canvas.drawColor(0x88000000);
        canvas.restore();
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                dragging = dragCorner >= 0 || frame.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragCorner = -1;
                return true;
            default:
                return dragging;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchSlop && Math.abs(y - corners[i][1]) <= touchSlop) {
                return i;
            }
        }
        return -1;
    }

    private void drag(float dx, float dy) {
        RectF bounds = imageBounds();
        float min = touchSlop * 2;
        if (dragCorner < 0) {
            dx = Math.max(bounds.left - frame.left, Math.min(bounds.right - frame.right, dx));
            dy = Math.max(bounds.top - frame.top, Math.min(bounds.bottom - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        if (dragCorner == 0 || dragCorner == 3) {
            frame.left = Math.max(bounds.left, Math.min(frame.right - min, frame.left + dx));
        } else {
            frame.right = Math.min(bounds.right, Math.max(frame.left + min, frame.right + dx));
        }
        if (dragCorner == 0 || dragCorner == 1) {
            frame.top = Math.max(bounds.top, Math.min(frame.bottom - min, frame.top + dy));
        } else {
            frame.bottom = Math.min(bounds.bottom, Math.max(frame.top + min, frame.bottom + dy));
        }
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** What a finished crop reports to its listener. */
    public static class CropResult {
    }
}
