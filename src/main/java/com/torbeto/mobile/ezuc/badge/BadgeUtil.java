package com.torbeto.mobile.ezuc.badge;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbeto.mobile.ezuc.notice.NoticeService;

/**
 * Keeps the unread count of the app-icon badge. Android has no general badge call: launchers badge
 * the icon from the app's notifications, so the unread notifications carry this count
 * (NoticeService: setNumber(getBadgeCount(ctx)) when posted, and the shown ones take each new count).
 */
public class BadgeUtil {
    private static final String KEY_COUNT = "count";

    public static void setBadgeCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_COUNT, count).apply();
        NoticeService.setUnreadNumber(context, count);
    }

    public static void resetBadgeCount(Context context) {
        prefs(context).edit().remove(KEY_COUNT).apply();
        NoticeService.setUnreadNumber(context, 0);
    }

    public static int getBadgeCount(Context context) {
        return prefs(context).getInt(KEY_COUNT, 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("badge", Context.MODE_PRIVATE);
    }
}
