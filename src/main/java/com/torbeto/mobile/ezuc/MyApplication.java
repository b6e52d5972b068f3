package com.torbeto.mobile.ezuc;

import android.app.Application;

/**
 * The app's Application: it lets CustomActivityManager follow the app's activities.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(CustomActivityManager.getInstance());
    }

    public static TaskRunner newTaskRunner() {
        return new TaskRunner();
    }
}
