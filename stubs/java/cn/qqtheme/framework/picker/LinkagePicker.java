/*
 * Stand-in for the AndroidPicker library: a dialog with two or three linked wheels. The provider
 * gives the first wheel's items, the second wheel's items for the picked first item and the third
 * wheel's items for the picked first and second items; turning a wheel reloads the wheels after
 * it. "确定" hands the picked items to the listener, "取消" closes the dialog.
 * Fst, Snd and Trd name what the three wheels list (Province, City and County for AddressPicker).
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

public class LinkagePicker<Fst, Snd, Trd> {
    private static final String[] NONE = {""};

    protected final Activity activity;
    private final DataProvider provider;
    private OnStringPickListener onStringPickListener;
    private boolean cycleDisable;
    private boolean useWeight;
    private float[] columnWeights = {1f, 1f, 1f};
    private boolean dividerVisible = true;
    private WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
    private int submitTextColor;
    private int cancelTextColor;
    private int topLineColor;
    private int textColor;
    private int textSizeSp;
    private int paddingHorizontalDp;
    private int paddingVerticalDp;
    private boolean canceledOnTouchOutside = true;
    /**
     * The items now shown on each wheel, and the picked index of each.
     */
    protected String[] firstItems;
    protected String[] secondItems;
    protected String[] thirdItems;
    protected int firstIndex;
    protected int secondIndex;
    protected int thirdIndex;

    public LinkagePicker(Activity activity, DataProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setOnStringPickListener(OnStringPickListener listener) {
        onStringPickListener = listener;
    }

    /**
     * With cycling off, a wheel stops at its first and last items.
     */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /**
     * With weights on, the wheels share the dialog's width by their column weights.
     */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setColumnWeight(float first, float second, float third) {
        columnWeights = new float[]{first, second, third};
        useWeight = true;
    }

    public void setSelectedIndex(int first, int second) {
        firstIndex = first;
        secondIndex = second;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    public void setDividerConfig(WheelView.DividerConfig config) {
        dividerConfig = config;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    /**
     * The line above the wheels.
     */
    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /**
     * The platform wheel draws all its items in one colour (from Android 10 on), the picked
     * one's colour.
     */
    public void setTextColor(int selectedColor, int normalColor) {
        textColor = selectedColor;
    }

    /**
     * In sp; the platform wheel takes it from Android 10 on.
     */
    public void setTextSize(int sizeSp) {
        textSizeSp = sizeSp;
    }

    /**
     * In dp, around the wheels.
     */
    public void setContentPadding(int leftAndRight, int topAndBottom) {
        paddingHorizontalDp = leftAndRight;
        paddingVerticalDp = topAndBottom;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void show() {
        final boolean onlyTwo = provider.isOnlyTwo();
        final NumberPicker[] wheels = new NumberPicker[onlyTwo ? 2 : 3];
        final Paint dividerPaint = new Paint();
        LinearLayout row = new LinearLayout(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (dividerVisible) {
                    dividerPaint.setColor(dividerConfig.getColor());
                    // The wheels show three rows, the picked one in the middle.
                    float rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
                    float top = getPaddingTop() + rowHeight;
                    canvas.drawLine(0, top, getWidth(), top, dividerPaint);
                    canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, dividerPaint);
                }
            }
        };
        int padH = dp(paddingHorizontalDp);
        int padV = dp(paddingVerticalDp);
        row.setPadding(padH, padV, padH, padV);
        for (int i = 0; i < wheels.length; i++) {
            final int column = i;
            wheels[i] = new NumberPicker(activity);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (textColor != 0) {
                    wheels[i].setTextColor(textColor);
                }
                if (textSizeSp > 0) {
                    wheels[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                            activity.getResources().getDisplayMetrics()));
                }
            }
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (column == 0) {
                        firstIndex = newVal;
                        secondIndex = 0;
                        thirdIndex = 0;
                    } else if (column == 1) {
                        secondIndex = newVal;
                        thirdIndex = 0;
                    } else {
                        thirdIndex = newVal;
                    }
                    load(wheels, column + 1);
                }
            });
            LinearLayout.LayoutParams lp = useWeight
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, columnWeights[i])
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            row.addView(wheels[i], lp);
        }
        load(wheels, 0);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        View topLine = new View(activity);
        topLine.setBackgroundColor(topLineColor);
        content.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit(firstIndex, secondIndex, onlyTwo ? -1 : thirdIndex);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        if (submitTextColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitTextColor);
        }
        if (cancelTextColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelTextColor);
        }
    }

    /**
     * Fills the wheels from the given column on with the provider's items for the picked indexes.
     */
    private void load(NumberPicker[] wheels, int fromColumn) {
        if (fromColumn <= 0) {
            firstItems = items(provider.provideFirstData());
            firstIndex = fill(wheels[0], firstItems, firstIndex);
        }
        if (fromColumn <= 1) {
            secondItems = items(provider.provideSecondData(firstIndex));
            secondIndex = fill(wheels[1], secondItems, secondIndex);
        }
        if (fromColumn <= 2 && wheels.length > 2) {
            thirdItems = items(provider.provideThirdData(firstIndex, secondIndex));
            thirdIndex = fill(wheels[2], thirdItems, thirdIndex);
        }
    }

    private static String[] items(List<String> list) {
        return list == null || list.isEmpty() ? NONE : list.toArray(new String[list.size()]);
    }

    private int fill(NumberPicker wheel, String[] items, int index) {
        int picked = index >= 0 && index < items.length ? index : 0;
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(items);
        wheel.setValue(picked);
        wheel.setWrapSelectorWheel(!cycleDisable);
        return picked;
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Hands the picked items on; third is -1 with two wheels.
     */
    protected void onSubmit(int first, int second, int third) {
        if (onStringPickListener != null) {
            onStringPickListener.onPicked(firstItems[first], secondItems[second], third < 0 ? null : thirdItems[third]);
        }
    }

    public interface DataProvider {
        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    public interface OnStringPickListener {
        void onPicked(String first, String second, String third);
    }
}
