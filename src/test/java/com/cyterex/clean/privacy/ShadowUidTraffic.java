/*
 * Answers TrafficStats' per-uid receive and send counters from a static map that a test fills by
 * uid, and -1 for any uid not put there.
 */
package com.cyterex.clean.privacy;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

/** TrafficStats with per-uid byte counts a test can seed (Robolectric's answers -1 for every uid). */
@Implements(TrafficStats.class)
public class ShadowUidTraffic extends ShadowTrafficStats {

    /**
     * Shared by every test in the process and never emptied here, so seeded counts outlive the
     * test that set them; slot 0 holds received bytes and slot 1 sent bytes.
     */
    static final Map<Integer, long[]> UIDS = new HashMap<Integer, long[]>();

    static void setUidBytes(int uid, long rx, long tx) {
        UIDS.put(uid, new long[]{rx, tx});
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        long[] bytes = UIDS.get(uid);
        return bytes == null ? -1 : bytes[0];
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        long[] bytes = UIDS.get(uid);
        return bytes == null ? -1 : bytes[1];
    }
}
