package com.torbeto.mobile.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: they are always shown on the main thread.
 */
public class ToastUtil {

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Context appCtx = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appCtx, text, duration).show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appCtx, text, duration).show());
        }
    }

    /**
     * A developer's notice: shown only by a debuggable build.
     */
    public static void debug(Context context, CharSequence text, int duration) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            show(context, text, duration);
        }
    }
}
