/*
 * Turns a timestamp string into a short chat-style label: a date prefix chosen by how far the time
 * lies from now, followed by a period-of-day word and HH:mm. Parsing and formatting go through
 * CommonMethod, with each label format passed to it as the pattern.
 */
package com.dradebex.hailiaosdk.util;

import java.util.Calendar;

public class TimeUtil {

    //时间比较
    public static String CompareTime(String p_dtimBegin) {
        // A null input yields an empty label rather than throwing.
        if(p_dtimBegin == null) return "";
        Calendar beginCalendar = CommonMethod.StringToCalendar(p_dtimBegin);
        Calendar endCalendar = Calendar.getInstance();
        //先比较月份，相同月份再比较具体日期
        String dateStr = "";
        // Months are counted across years, then days are compared. When both match the current
        // date, dateStr stays empty and only the time part is returned.
        long monthDiff = (endCalendar.get(Calendar.YEAR) - beginCalendar.get(Calendar.YEAR)) * 12
                + endCalendar.get(Calendar.MONTH) - beginCalendar.get(Calendar.MONTH);
        long dayDiff = endCalendar.get(Calendar.DAY_OF_MONTH) - beginCalendar.get(Calendar.DAY_OF_MONTH);
        if(monthDiff != 0) {
            // Across a month boundary the day-of-month fields can't be subtracted, so elapsed
            // whole days decide instead: begin Jan 31 23:00 and now Feb 1 08:00 gives monthDiff 1
            // and 0 days, so the prefix is 昨天.
            long diffMillionsLong = endCalendar.getTimeInMillis() - beginCalendar.getTimeInMillis();
            long diffDays = diffMillionsLong / 1000 / 60 / 60 / 24;
            if(diffDays < 2) {
                dateStr = CommonMethod.CalendarToString(beginCalendar, "昨天 ");
            }
            else {
                dateStr = CommonMethod.CalendarToString(beginCalendar, "MM月dd日 ");
            }
        }
        else if(dayDiff != 0) {
            //相隔天数小于2的格式为昨天
            if(dayDiff < 2) {
                dateStr = CommonMethod.CalendarToString(beginCalendar, "昨天 ");
            }
            else {
                dateStr = CommonMethod.CalendarToString(beginCalendar, "MM月dd日 ");
            }
        }
        String hourStr = "";
        // Hours 0–3 are labelled 凌晨, 4–11 上午 and 12–23 下午; for example 09:15 on March 3, read on
        // March 5, gives dayDiff 2 and "03月03日 上午 09:15".
        int hour = beginCalendar.get(Calendar.HOUR_OF_DAY);
        if(hour >= 0 && hour < 4) {
            hourStr = CommonMethod.CalendarToString(beginCalendar, "凌晨 HH:mm");
        }
        else if(hour >= 4 && hour < 12) {
            hourStr = CommonMethod.CalendarToString(beginCalendar, "上午 HH:mm");
        }
        else if(hour >= 12 && hour <= 24) {
            hourStr = CommonMethod.CalendarToString(beginCalendar, "下午 HH:mm");
        }
        else {
            hourStr = CommonMethod.CalendarToString(beginCalendar, "HH:mm");
        }
        return dateStr + hourStr;
    }
}
