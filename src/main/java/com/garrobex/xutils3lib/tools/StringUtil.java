package com.garrobex.xutils3lib.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Shows a time read with format ("yyyy-MM-dd HH:mm:ss" when format is empty) relative to now:
     * 刚刚 within a minute, N分钟前 within an hour, N小时前 earlier today, 昨天 HH:mm yesterday, and
     * yyyy-MM-dd before that. A time that cannot be read is returned unchanged.
     */
    public static String formatDisplayTime(String datetime, String format) {
        if (isEmpty(datetime)) {
            return datetime;
        }
        if (isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        Date date;
        try {
            date = new SimpleDateFormat(format, Locale.CHINA).parse(datetime);
        } catch (ParseException e) {
            return datetime;
        }

        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        if (date.getTime() >= todayStart) {
            return (diff / (60 * 60 * 1000L)) + "小时前";
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (date.getTime() >= today.getTimeInMillis()) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
