/*
 * Static helpers that pause the calling thread for a time span and return how many milliseconds
 * actually passed.
 */
package de.lanvibex.mybib.el.util;

public class Sleeper {
    public static long sleepElapsed(long timeout, boolean forceEnd) {
        long start = System.currentTimeMillis();

        long retry = timeout;
        while (true) {
            try {
                if (retry > 0) {
                    Thread.sleep(retry);
                }
                break;
            } catch (InterruptedException x) {
                // continue with wait if not explicitly stopped
                if (!forceEnd) {
                    long now = System.currentTimeMillis();
                    long elapsed = (now - start);
                    // Resumes with the time remaining: with timeout 1000 and an interrupt after
                    // 300 ms, retry becomes 700. Once the time is used up, retry is zero or less
                    // and the loop ends. The exception clears the interrupt status, and nothing
                    // here sets it again.
                    retry = timeout - elapsed;
                    continue;
                }
                break;
            }
        }

        long end = System.currentTimeMillis();

        return (end - start);
    }

    /**
     * The caller must hold lock's monitor, or wait throws IllegalMonitorStateException. A notify
     * or a spurious wakeup ends the wait early, and a timeout of zero or less returns without
     * waiting.
     */
    public static long waitElapsed(Object lock, long timeout, boolean forceEnd) {
        long start = System.currentTimeMillis();

        long retry = timeout;
        while (true) {
            try {
                if (retry > 0) {
                    lock.wait(retry);
                    break;
                }
                break;
            } catch (InterruptedException x) {
                // continue with wait if not explicitly stopped
                if (!forceEnd) {
                    long now = System.currentTimeMillis();
                    long elapsed = (now - start);
                    retry = timeout - elapsed;
                    continue;
                }
                break;
            }
        }

        long end = System.currentTimeMillis();

        return (end - start);
    }
}
