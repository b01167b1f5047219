/*
 * Handles moves while the scroll view sits at its top: pulling marks an active stretch, startY is
 * the finger position that matches the resting height, and originalHeight is the height to return
 * to. A move below startY sets the image height to originalHeight plus half the distance and
 * consumes the event, and moving back above ends the stretch. On release, springBack animates the
 * height back over 300 ms, and a new pull during that animation picks up from the current stretch.
 */
package com.welnodor.damp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView whose header image stretches when the content is pulled down at the top, with the
 * pull damped to half, and springs back to its height on release.
 */
public class DampView extends ScrollView {
    private static final float DAMPING = 0.5f;

    private ImageView imageView;
    private int originalHeight;
    private float startY;
    private boolean pulling;
    private ValueAnimator springAnimator;

    public DampView(Context context) {
        super(context);
    }

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (!pulling && getScrollY() == 0) {
                        pulling = true;
                        startY = ev.getY();
                        if (springAnimator != null && springAnimator.isRunning()) {
                            springAnimator.cancel();
                            // Moves startY up by the stretch still on screen, with the damping
                            // undone, so the image continues from its current height instead of
                            // jumping: a height of 260 over an original 200 moves startY up by 120
                            // px.
                            startY -= (imageView.getLayoutParams().height - originalHeight) / DAMPING;
                        } else {
                            // Read only when no spring is running, because during one the image is
                            // still taller than its resting height.
                            originalHeight = imageView.getHeight();
                        }
                    }
                    if (pulling) {
                        float distance = ev.getY() - startY;
                        if (distance > 0) {
                            setImageHeight(originalHeight + (int) (distance * DAMPING));
                            return true;
                        }
                        setImageHeight(originalHeight);
                        pulling = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        pulling = false;
                        springBack();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void springBack() {
        ValueAnimator animator = ValueAnimator.ofInt(imageView.getHeight(), originalHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setImageHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
        springAnimator = animator;
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }
}
