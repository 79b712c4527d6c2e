/*
 * Polls a condition while pumping Robolectric's main looper, so a test can wait for work that
 * background threads post back.
 */
package com.belmevel.android.child;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * The app answers from background threads through the main looper. This waits for such an answer
 * in the tests.
 */
public final class Waiting {

    private Waiting() {
    }

    /**
     * Runs the main looper until the condition holds, failing after 30 s. The condition is asked
     * once more only while it does not hold, so it may take what it looks at (a started intent).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // The deadline is checked only after a false answer, so a condition that holds at once
            // never fails, however late.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(10);
        }
    }
}
