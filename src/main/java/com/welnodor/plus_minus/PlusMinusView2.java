/*
 * Builds its three children in code, each 28 dp tall, in the order minus, number, plus. number
 * starts at 0 and only setNumber changes it. The click handlers pass the stored number, so the
 * owner must call setNumber with the result or every later tap reports the same value. Taps do
 * nothing while no listener is set.
 */
package com.welnodor.plus_minus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity stepper: minus, the number, plus. It does not change the number itself: a tap hands
 * the shown number and its text view to the listener, and the owner sets the new number.
 */
public class PlusMinusView2 extends LinearLayout {
    private final TextView tv_text;
    private int number;
    private OnPlusMinusClick2 onPlusMinusClick;

    public interface OnPlusMinusClick2 {
        void onPlusClick2(int number, TextView tv_text);

        void onMinusClick2(int number, TextView tv_text);
    }

    public PlusMinusView2(Context context) {
        this(context, null);
    }

    public PlusMinusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView tv_minus = button("-");
        tv_text = button("0");
        TextView tv_plus = button("+");
        tv_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlusMinusClick != null) {
                    onPlusMinusClick.onMinusClick2(number, tv_text);
                }
            }
        });
        tv_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlusMinusClick != null) {
                    onPlusMinusClick.onPlusClick2(number, tv_text);
                }
            }
        });
    }

    /**
     * Adds the view to this layout as it builds it, so the order of calls sets the order of
     * children; the width is at least 28 dp and grows with the text.
     */
    private TextView button(String text) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#333333"));
        view.setMinWidth(size);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
        return view;
    }

    public void setNumber(int number) {
        // Keeps the field and the shown text in step; writing tv_text directly from the listener
        // would update only the screen and leave number stale.
        this.number = number;
        tv_text.setText(String.valueOf(number));
    }

    public void setOnPlusMinusClick(OnPlusMinusClick2 onPlusMinusClick) {
        this.onPlusMinusClick = onPlusMinusClick;
    }
}
