package com.torbeto.mobile.ezuc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts and stops MainService, which holds the app's singletons and its notifications. The screens
 * check it each time they come back, since the system may have stopped it.
 */
public class ServiceHelper {

    /** Starts MainService unless it is running; caller only goes to the log. */
    public static void checkServiceStatus(Context context, String caller) {
        if (isRunning(context)) {
            return;
        }
        Log.i("ServiceHelper", "MainService not running, started by " + caller);
        context.startService(new Intent(context, MainService.class));
    }

    public static void stopAllService(Context context) {
        context.stopService(new Intent(context, MainService.class));
    }

    /** The app's own services are still listed by getRunningServices. */
    @SuppressWarnings("deprecation")
    private static boolean isRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (MainService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
