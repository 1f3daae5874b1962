/*
 * Progress callbacks: one call sets the min and max of a range, the other reports a position with
 * a speed.
 */
package com.cyterex.util;

public interface ProgressListener {
    void onRange(long min, long max);

    void onStep(int pos, long speedBps);
}
