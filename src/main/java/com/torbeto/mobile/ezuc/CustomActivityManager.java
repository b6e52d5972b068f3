package com.torbeto.mobile.ezuc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities (MyApplication registers it): how many are visible and which one
 * the user last came to.
 */
public class CustomActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final CustomActivityManager sInstance = new CustomActivityManager();

    // activities not yet destroyed, the last resumed one last
    private final List<Activity> mActivities = new ArrayList<>();

    private volatile int mCount;

    public static CustomActivityManager getInstance() {
        return sInstance;
    }

    /**
     * Number of the app's activities that are started, that is visible.
     */
    public int getCount() {
        return mCount;
    }

    public boolean isInForeground() {
        return mCount > 0;
    }

    /**
     * The last resumed activity that is not destroyed, or null.
     */
    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCount++;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
