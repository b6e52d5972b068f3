package com.torbeto.mobile.ezuc.manager.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the one-off background tasks of the session (added before they are started) so that
 * destroy() can interrupt the ones still running when the service ends.
 */
public class TaskController {
    private static TaskController sInstance;
    private final List<Thread> mTasks = new ArrayList<>();

    public static synchronized TaskController getInstance() {
        if (sInstance == null) {
            sInstance = new TaskController();
        }
        return sInstance;
    }

    public synchronized void addTask(Thread task) {
        mTasks.removeIf(t -> t.getState() == Thread.State.TERMINATED);
        mTasks.add(task);
    }

    /** Interrupts every task still running; each stops at its next step. */
    public synchronized void destroy() {
        for (Thread task : mTasks) {
            task.interrupt();
        }
        mTasks.clear();
    }
}
