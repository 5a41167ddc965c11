/*
 * Lets Robolectric tests wait for work that finishes off the main thread: each pass runs the main
 * looper's queued tasks, then tests the condition.
 */
package com.dorderia.haotu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, while the app's background threads (Volley, the
 * image loader, the database writes) do their work.
 */
public final class Loopers {

    private Loopers() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        // The wait is capped at 20 seconds; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                // Sleeping 20 ms between passes gives other threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
