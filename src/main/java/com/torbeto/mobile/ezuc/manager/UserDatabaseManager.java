package com.torbeto.mobile.ezuc.manager;

import android.content.Context;
import android.provider.Settings;

import com.torbeto.mobile.ezuc.db.UserDatabase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed access to the logged-in user's settings in UserDatabase. Unsent drafts are kept as
 * "pending:&lt;jid&gt;", rooms with notification off as "notify_off:&lt;jid&gt;".
 */
public class UserDatabaseManager {
    private static final String AUTO_LIGHT_UP = "AUTO_LIGHT_UP";
    private static final String RING_VIBRATION = "RING_VIBRATION";
    private static final String RING_SOUND = "RING_SOUND";
    private static final String NOTIFY_MESSAGE = "NOTIFY_MESSAGE";
    private static final String SHOW_CONTENT = "SHOW_CONTENT";
    private static final String ORG_SCREEN_BRIGHTNESS_MODE = "ORG_SCREEN_BRIGHTNESS_MODE";
    private static final String ORG_SCREEN_BRIGHTNESS = "ORG_SCREEN_BRIGHTNESS";
    private static final String PENDING = "pending:";
    private static final String NOTIFY_OFF = "notify_off:";

    /** Screen full bright during video calls; off by default. */
    public static boolean isAutoLightUpOn(Context ctx) {
        return getBoolean(ctx, AUTO_LIGHT_UP, false);
    }

    public static void setAutoLightUpOn(Context ctx, boolean on) {
        db(ctx).putString(AUTO_LIGHT_UP, String.valueOf(on));
    }

    /** Vibrate on an incoming call; on by default. */
    public static boolean isRingVibrationOn(Context ctx) {
        return getBoolean(ctx, RING_VIBRATION, true);
    }

    public static void setRingVibrationOn(Context ctx, boolean on) {
        db(ctx).putString(RING_VIBRATION, String.valueOf(on));
    }

    /** The ringtone URI, or null for the system default. */
    public static String getRingSound(Context ctx) {
        return db(ctx).getString(RING_SOUND, null);
    }

    public static void updateRingSound(Context ctx, String uri) {
        db(ctx).putString(RING_SOUND, uri);
    }

    /** Notify new messages; on by default. */
    public static boolean isNotifyMessageOn(Context ctx) {
        return getBoolean(ctx, NOTIFY_MESSAGE, true);
    }

    /** Show the message text in notifications; on by default. */
    public static boolean isShowContent(Context ctx) {
        return getBoolean(ctx, SHOW_CONTENT, true);
    }

    /** The brightness mode saved before a video call lit the screen; automatic when none is saved. */
    public static int getOrgScreenBrightnessMode(Context ctx) {
        return Integer.parseInt(db(ctx).getString(ORG_SCREEN_BRIGHTNESS_MODE,
                String.valueOf(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)));
    }

    public static void setOrgScreenBrightnessMode(Context ctx, int mode) {
        db(ctx).putString(ORG_SCREEN_BRIGHTNESS_MODE, String.valueOf(mode));
    }

    /** The brightness saved before a video call lit the screen; 200 when none is saved. */
    public static int getOrgScreenBrightness(Context ctx) {
        return Integer.parseInt(db(ctx).getString(ORG_SCREEN_BRIGHTNESS, "200"));
    }

    public static void setOrgScreenBrightness(Context ctx, int brightness) {
        db(ctx).putString(ORG_SCREEN_BRIGHTNESS, String.valueOf(brightness));
    }

    /** The unsent draft of each of the rooms that has one, keyed by room jid. */
    public static Map<String, String> getPendingMessage(Context ctx, Collection<String> jids) {
        Map<String, String> map = new HashMap<>();
        for (String jid : jids) {
            String text = db(ctx).getString(PENDING + jid, null);
            if (text != null) {
                map.put(jid, text);
            }
        }
        return map;
    }

    public static void disableNotification(Context ctx, String roomJid) {
        db(ctx).putString(NOTIFY_OFF + roomJid, "true");
    }

    /** Turns notification back on for every room. */
    public static void clearDisableNotificationData(Context ctx) {
        db(ctx).removeByPrefix(NOTIFY_OFF);
    }

    private static boolean getBoolean(Context ctx, String name, boolean defValue) {
        return Boolean.parseBoolean(db(ctx).getString(name, String.valueOf(defValue)));
    }

    private static UserDatabase db(Context ctx) {
        return UserDatabase.getInstance(ctx);
    }
}
