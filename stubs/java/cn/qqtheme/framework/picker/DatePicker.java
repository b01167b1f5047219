/*
 * Stand-in for the AndroidPicker library: a LinkagePicker of year, month and day (the days follow
 * the picked year and month), opening on today, with the years from 50 before to 50 after this
 * one. It hands the pick on as "yyyy", "MM", "dd".
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatePicker extends LinkagePicker<String, String, String> {
    private static final int YEARS_AROUND = 50;

    private OnYearMonthDayPickListener onDatePickListener;

    public DatePicker(Activity activity) {
        this(activity, Calendar.getInstance());
    }

    private DatePicker(Activity activity, Calendar today) {
        super(activity, provider(today.get(Calendar.YEAR) - YEARS_AROUND));
        firstIndex = YEARS_AROUND;
        secondIndex = today.get(Calendar.MONTH);
        thirdIndex = today.get(Calendar.DAY_OF_MONTH) - 1;
    }

    private static DataProvider provider(final int firstYear) {
        return new DataProvider() {
            @Override
            public boolean isOnlyTwo() {
                return false;
            }

            @Override
            public List<String> provideFirstData() {
                return numbers(firstYear, firstYear + 2 * YEARS_AROUND, "%d");
            }

            @Override
            public List<String> provideSecondData(int firstIndex) {
                return numbers(1, 12, "%02d");
            }

            @Override
            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(firstYear + firstIndex, secondIndex, 1);
                return numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
            }
        };
    }

    private static List<String> numbers(int from, int to, String format) {
        List<String> numbers = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            numbers.add(String.format(Locale.US, format, i));
        }
        return numbers;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onDatePickListener = listener;
    }

    @Override
    protected void onSubmit(int first, int second, int third) {
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(firstItems[first], secondItems[second], thirdItems[third]);
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
