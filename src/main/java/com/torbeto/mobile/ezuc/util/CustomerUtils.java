package com.torbeto.mobile.ezuc.util;

import android.content.Context;

import com.torbeto.mobile.ezuc.R;

/**
 * Texts of the customer (messaging-service) rooms.
 */
public class CustomerUtils {

    /** The time left of a service session, e.g. "5 h 3 min left" for 5 h 3 min 20 s; 0 when it is over. */
    public static String getExpireTime(Context ctx, long remainingMs) {
        long minutes = Math.max(0, remainingMs) / 60000;
        return ctx.getString(R.string.customer_expire_time_format, minutes / 60, minutes % 60);
    }
}
