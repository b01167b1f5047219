/*
 * Stand-in for the BadgeView library: a number badge drawn over the top right corner of a target
 * view (in the target's overlay, so the target's layout is left as it is). The badge is hidden
 * while its number is 0; numbers above 99 show as "99+".
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

public class QBadgeView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private View target;
    private int badgeNumber;
    private float offsetX;
    private float offsetY;

    /**
     * Draws this badge in the target's overlay, at the target's size.
     */
    private final Drawable overlay = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            QBadgeView.this.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    private final OnLayoutChangeListener fitTarget = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            fit();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        offsetX = offsetY = dp(1);
    }

    /**
     * Unlike the library, which moves the target into a container view in its parent and adds the
     * badge beside it, this stub never joins the view tree: it draws itself through the target's
     * overlay and sizes itself from the target's layout changes.
     */
    public void bindTarget(View target) {
        if (target == this.target) {
            return;
        }
        if (this.target != null) {
            this.target.getOverlay().remove(overlay);
            this.target.removeOnLayoutChangeListener(fitTarget);
        }
        this.target = target;
        if (target != null) {
            target.getOverlay().add(overlay);
            target.addOnLayoutChangeListener(fitTarget);
            fit();
        }
    }

    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        refresh();
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public void setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        refresh();
    }

    public void setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()) : size);
        refresh();
    }

    /**
     * Moves the badge in from the target's top right corner by x to the left and y down.
     */
    public void setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        refresh();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private void fit() {
        layout(0, 0, target.getWidth(), target.getHeight());
        overlay.setBounds(0, 0, target.getWidth(), target.getHeight());
        refresh();
    }

    private void refresh() {
        invalidate();
        if (target != null) {
            target.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) {
            return;
        }
        // The library shows a plain dot with no text for a negative number, while this stub draws
        // any non-zero number as text, so -3 shows "-3" here.
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent + dp(2);
        float width = Math.max(height, textPaint.measureText(text) + dp(8));
        float right = getWidth() - offsetX;
        badgeRect.set(right - width, offsetY, right, offsetY + height);
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, backgroundPaint);
        canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2,
                textPaint);
    }
}
