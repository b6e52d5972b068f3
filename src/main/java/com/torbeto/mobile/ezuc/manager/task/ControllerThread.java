package com.torbeto.mobile.ezuc.manager.task;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * The worker of a background controller: work() runs once for any number of wake() calls made
 * since its last run, and never while the controller is suspended (a wake() made then waits for
 * the resume). stop() ends the worker and drops the controller's EventBus subscription.
 */
abstract class ControllerThread {
    private final Thread mThread;
    private boolean mSuspended;
    private boolean mPending;
    private boolean mStopped;

    ControllerThread(String name, boolean suspended) {
        mSuspended = suspended;
        mThread = new Thread(this::loop, name);
    }

    /** Starts the worker; called last by the subclass constructor. */
    final void start() {
        mThread.start();
    }

    final synchronized boolean isSuspended() {
        return mSuspended;
    }

    /** Suspends or resumes the worker; resuming also asks for a run. */
    final synchronized void setSuspended(boolean suspended) {
        mSuspended = suspended;
        mPending |= !suspended;
        notifyAll();
    }

    final synchronized void wake() {
        mPending = true;
        notifyAll();
    }

    final void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        synchronized (this) {
            mStopped = true;
            notifyAll();
        }
        mThread.interrupt();
    }

    private void loop() {
        try {
            while (true) {
                synchronized (this) {
                    while (!mStopped && (mSuspended || !mPending)) {
                        wait();
                    }
                    if (mStopped) {
                        return;
                    }
                    mPending = false;
                }
                try {
                    work();
                }
                catch (RuntimeException e) {
                    Log.e(mThread.getName(), "failed: " + e, e);
                }
            }
        }
        catch (InterruptedException e) {
            // stopped
        }
    }

    abstract void work() throws InterruptedException;
}
