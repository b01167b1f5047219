package com.evdevan.makerspace.util;

import com.evdevan.makerspace.vo.CommonBean;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds a copy of the time list and the day after today; computeNextDay must run before the
 * getters, or they return null or zero.
 */
public class DeliveryDateUtil {

    private ArrayList<CommonBean> timedatas;
    private Calendar strDay;
    private ArrayList<CommonBean> temps;
    private int todayM;
    private int todayD;
    private String week;

    public DeliveryDateUtil(ArrayList<CommonBean> timedatas, Calendar strDay) {
        this.timedatas = timedatas;
        this.strDay = strDay;
    }

    /**
     * Null until computeNextDay or invoke1 has run.
     */
    public ArrayList<CommonBean> getTemps() {
        return temps;
    }

    public boolean isEmpty() {
        // Throws NullPointerException if called before computeNextDay.
        return getTemps().isEmpty();
    }

    public int getTodayM() {
        return todayM;
    }

    public int getTodayD() {
        return todayD;
    }

    public String getWeek() {
        return week;
    }

    public DeliveryDateUtil computeNextDay() {
        Calendar today = Calendar.getInstance();//今天
        temps = new ArrayList<>();
        temps.addAll(timedatas);
        today.add(Calendar.DATE, 1);//+1天
        // Calendar.MONTH is zero-based, so January gives 0.
        todayM = today.get(Calendar.MONTH);
        todayD = today.get(Calendar.DATE);
        week = getWeekByCal(today);
        return this;
    }

    /**
     * Same steps as computeNextDay.
     */
    public DeliveryDateUtil invoke1() {
        Calendar today = Calendar.getInstance();//今天
        temps = new ArrayList<>();
        temps.addAll(timedatas);
        today.add(Calendar.DATE, 1);//+1天
        todayM = today.get(Calendar.MONTH);
        todayD = today.get(Calendar.DATE);
        week = getWeekByCal(today);
        return this;
    }

    public static String getWeekByCal(Calendar cal) {
        String[] weeks = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 indexes weeks; Saturday 7 gives index
        // 6.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return weeks[week_index];
    }
}
