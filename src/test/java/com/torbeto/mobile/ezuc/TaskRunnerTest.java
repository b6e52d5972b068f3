/*
 * Checks TaskRunner.executeAsync: the callable runs on a worker thread and its result is posted to
 * the main looper, where the callback runs. The tests first wait with awaitPosted until the post
 * has arrived, then idle the looper to deliver it. Calling onDestroy between those two steps must
 * drop the queued result.
 */
package com.torbeto.mobile.ezuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    /** Waits until the worker has posted the result to the main looper. */
    private static void awaitPosted() throws InterruptedException {
        // The loop ends when the main looper has a pending task or after 5 s; a timeout does not
        // fail here, so the assertions that follow report it.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Test
    public void runsOffTheMainThreadAndDeliversOnIt() throws Exception {
        Thread main = Thread.currentThread();
        List<Thread> threads = new ArrayList<>();
        List<String> results = new ArrayList<>();
        TaskRunner runner = new TaskRunner();
        runner.executeAsync(() -> {
            threads.add(Thread.currentThread());
            return "done";
        }, result -> {
            threads.add(Thread.currentThread());
            results.add(result);
        });
        awaitPosted();
        // Idling on the test thread runs the posted callback, and Robolectric treats this thread
        // as the main one.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("done"), results);
        // The callable adds first, so index 0 is the worker thread and index 1 is the thread that
        // ran the callback.
        assertNotSame(main, threads.get(0));
        assertEquals(main, threads.get(1));
    }

    @Test
    public void deliversNothingAfterOnDestroy() throws Exception {
        List<String> results = new ArrayList<>();
        TaskRunner runner = new TaskRunner();
        runner.executeAsync(() -> "done", results::add);
        awaitPosted();
        // The result is already queued at this point, so a callback that still arrived would show
        // up in results.
        runner.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(results.isEmpty());
    }
}
