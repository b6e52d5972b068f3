package com.torbeto.mobile.ezuc.util;

import android.content.Context;

/**
 * Checks of the API level the server supports for mobile devices: the login reply's "api", an
 * integer such as "28" (stored by PreferencesUtil.setApi). isApiNLater is true from level N on;
 * a missing or unreadable level counts as 0.
 */
public class ApiVersion {

    private static int getApi(Context context) {
        String api = PreferencesUtil.getString(context, "API", "").trim();
        int end = 0;
        while (end < api.length() && Character.isDigit(api.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(api.substring(0, end));
    }

    public static boolean isApi7Later(Context context) {
        return getApi(context) >= 7;
    }

    public static boolean isApi11Later(Context context) {
        return getApi(context) >= 11;
    }

    public static boolean isApi14Later(Context context) {
        return getApi(context) >= 14;
    }

    public static boolean isApi22Later(Context context) {
        return getApi(context) >= 22;
    }

    public static boolean isApi25Later(Context context) {
        return getApi(context) >= 25;
    }

    public static boolean isApi28Later(Context context) {
        return getApi(context) >= 28;
    }
}
