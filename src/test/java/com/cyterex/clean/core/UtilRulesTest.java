package com.cyterex.clean.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyterex.util.CommandResult;
import com.cyterex.util.ImageHasher;
import com.cyterex.util.ShellUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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

    @Test
    public void shellCommandWithMoreErrorOutputThanAPipeHoldsReturns() throws Exception {
        // 80000 bytes of error output, over the 64 KiB a pipe holds, come before the output
        final String command = "yes e | head -n 40000 >&2; echo done";
        CommandResult result = within10s(() -> ShellUtils.execCommand(command, false));
        assertEquals(0, result.exitCode);
        assertEquals("done", result.output);
        assertEquals(40000, result.error.length());

        result = within10s(() -> ShellUtils.execCommandsChecked(new String[]{command}, false, true));
        assertEquals(0, result.exitCode);
        assertEquals("done\n", result.output);
        assertEquals(40000, result.error.length());
    }

    @Test
    public void shellDeletesRunOneAfterAnother() throws Exception {
        File first = Files.createTempDirectory("first").toFile();
        File second = Files.createTempDirectory("second").toFile();
        new File(first, "a").createNewFile();
        new File(second, "b").createNewFile();
        ShellUtils.runShellAsync("rm -r " + first.getPath());
        ShellUtils.runShellAsync("rm -r " + second.getPath());
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    /** Runs the call on a thread of its own, so that a call stuck on a full pipe fails instead of hanging. */
    private static <T> T within10s(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return task.get(10, TimeUnit.SECONDS);
    }
}
