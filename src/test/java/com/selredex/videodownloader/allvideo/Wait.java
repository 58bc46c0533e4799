/*
 * One static helper for tests whose data arrives from other threads: each failed check is followed
 * by 500 ms of looper clock and a 10 ms real sleep.
 */
package com.selredex.videodownloader.allvideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the paused main looper (and its clock) until a condition holds; real threads may answer. */
public final class Wait {
    public static void until(BooleanSupplier condition) {
        // The deadline counts wall-clock time, not the looper clock, so a stuck condition fails
        // after about 20 real seconds.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
