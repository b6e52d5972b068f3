package com.torbeto.mobile.view;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * The times the screens show, in the user's locale and 12/24-hour setting.
 */
public class DateTimeUtil {

    /**
     * A message's time in the chat history and message rows: the time of day for today,
     * "Yesterday" for yesterday, otherwise the date (with the year only when it is not this year).
     * withTime adds the time of day to the last two.
     */
    public static String getTimeStr(Context context, long time, boolean withTime) {
        String clock = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (time >= day.getTimeInMillis()) {
            return clock;
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        String date;
        if (time >= day.getTimeInMillis()) {
            date = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }
        else {
            date = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
        }
        return withTime ? date + " " + clock : date;
    }

    /**
     * A bulletin's start: full date with year, and time.
     */
    public static String getBulletinTimeStr(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * The start of a recorded call: as getTimeStr, always with the time of day.
     */
    public static String getVoicemailTimeStr(Context context, long time) {
        return getTimeStr(context, time, true);
    }
}
