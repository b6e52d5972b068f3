package com.torbeto.mobile.ezuc.contacthistory;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.torbeto.mobile.ezuc.R;

import java.util.ArrayDeque;

/**
 * Room rows of the conversation list (contact_history_item) inflated ahead of need, one each time
 * the main thread goes idle, up to a screenful. A row taken from here has no layout params yet.
 */
public class HistoryViewCache {
    private static final int SIZE = 12;

    private static HistoryViewCache sInstance;

    private final Activity mActivity;
    private final ArrayDeque<View> mViews = new ArrayDeque<>();
    private boolean mFilling;

    private HistoryViewCache(Activity activity) {
        mActivity = activity;
    }

    /** The cache of the activity; the rows of an earlier activity are dropped. Main thread only. */
    public static HistoryViewCache getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new HistoryViewCache(activity);
        }
        sInstance.fill();
        return sInstance;
    }

    /** A ready row, or null when none is left. */
    public View getView() {
        return mViews.poll();
    }

    private void fill() {
        if (mFilling) {
            return;
        }
        mFilling = true;
        Looper.myQueue().addIdleHandler(() -> {
            if (mActivity.isDestroyed() || sInstance != this) {
                mViews.clear();
                mFilling = false;
                return false;
            }
            mViews.add(LayoutInflater.from(mActivity).inflate(R.layout.contact_history_item, null, false));
            mFilling = mViews.size() < SIZE;
            return mFilling;
        });
    }
}
