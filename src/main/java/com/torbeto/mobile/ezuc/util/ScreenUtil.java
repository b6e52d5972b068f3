package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.os.PowerManager;

public class ScreenUtil {

    /** True while the device is interactive (screen on). */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }
}
