/*
 * Checks the time texts under an en-US locale on a 12-hour clock. A time from today shows as the
 * time alone, yesterday as "Yesterday", and older dates as M/d/yyyy. The voicemail and bulletin
 * formats add the time to these. The expected strings use U+202F, a narrow no-break space, before
 * AM, so a plain space there would not match.
 */
package com.torbeto.mobile.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The times the chat rows, recordings and bulletins show (en-US, 12-hour clock).
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilTest {

    /**
     * Robolectric's application context, whose resources give the localized texts such as
     * "Yesterday".
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** 9:05 in the morning, daysAgo days before today. */
    private static long morning(int daysAgo) {
        // Starts from now, so the seconds and milliseconds of the current time remain. Only hours
        // and minutes are shown, so they do not change the text.
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so morning(1) on the 1st gives the
        // previous month's last day.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        return c.getTimeInMillis();
    }

    private static long march4th2020() {
        Calendar c = Calendar.getInstance();
        // Sets year, month, day, hour and minute only, and Calendar.MARCH is month 2 counted from
        // zero. The result formats as "3/4/2020", month first.
        c.set(2020, Calendar.MARCH, 4, 9, 5);
        return c.getTimeInMillis();
    }

    @Test
    public void chatRowsShowTimeTodayYesterdayThenDate() {
        assertEquals("9:05\u202FAM", DateTimeUtil.getTimeStr(mContext, morning(0), false));
        assertEquals("Yesterday", DateTimeUtil.getTimeStr(mContext, morning(1), false));
        assertEquals("3/4/2020", DateTimeUtil.getTimeStr(mContext, march4th2020(), false));
    }

    @Test
    public void recordingsAndBulletinsAddTheTime() {
        // The voicemail form is the day word and the time joined by a space, while the bulletin
        // form below joins the date and the time with ", ".
        assertEquals("Yesterday 9:05\u202FAM", DateTimeUtil.getVoicemailTimeStr(mContext, morning(1)));
        assertEquals("3/4/2020, 9:05\u202FAM", DateTimeUtil.getBulletinTimeStr(mContext, march4th2020()));
    }
}
