package com.cyterex.clean.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyterex.util.ImageHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void photosTakenWithinFiveMinutesMayDifferInMoreCells() {
        ImageHasher hasher = new ImageHasher();
        int[] hash = new int[64];
        int[] other = new int[64];
        // six cells two levels apart, the others one level apart
        for (int i = 0; i < 64; i++) {
            hash[i] = i % 8;
            other[i] = i < 6 ? hash[i] + 2 : hash[i] + 1;
        }
        assertTrue(hasher.isSimilar(hash, other, -5 * 60 * 1000L));
        assertFalse(hasher.isSimilar(hash, other, 5 * 60 * 1000L + 1));

        // four far cells are allowed at any time gap, five are not
        other[4] = hash[4] + 1;
        other[5] = hash[5] + 1;
        assertTrue(hasher.isSimilar(hash, other, 86400000L));
        other[4] = hash[4] + 2;
        assertFalse(hasher.isSimilar(hash, other, 86400000L));
        assertFalse(hasher.isSimilar(hash, new int[16], 0L));
    }
}
