/*
 * Checks that a new day prunes the recycle bin: dated folders under the Recycle backup directory
 * are deleted once older than a week. The test creates four batches at 10, 8, 2 and 0 days back
 * and starts the service. It waits until something subscribes to NewDayEvent, then opens the main
 * screen and waits for the two oldest batches to disappear.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertTrue;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.model.event.NewDayEvent;
import com.cyterex.util.AppLists;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** Recycle-bin pruning on the first start of a day. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    @Before
    public void setUp() throws Exception {
        JunkTests.reset();
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
    }

    /** A recycled batch of the day that lies the given number of days back. */
    private static File batch(int daysAgo) throws Exception {
        // The folder name is the date daysAgo days back, in yyyyMMdd form.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // Locale.ENGLISH fixes the digits the formatter writes, whatever the default locale.
        File dir = new File(AppLists.onetapBackupDir + "Recycle", new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(day.getTime()));
        dir.mkdirs();
        // An empty dat_0 file gives each batch folder some content.
        new FileOutputStream(new File(dir, "dat_0")).close();
        return dir;
    }

    @Test
    public void batchesOlderThanAWeekAreDeletedAndNewerOnesKept() throws Exception {
        final File old = batch(10);
        final File weekOld = batch(8);
        File recent = batch(2);
        File today = batch(0);
        JunkTests.startService();
        // Waiting for a NewDayEvent subscriber makes the service ready before the main screen
        // opens.
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EventBus.getDefault().hasSubscriberForEvent(NewDayEvent.class);
            }
        });

        AppStart.main();
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !old.exists() && !weekOld.exists();
            }
        });
        // At 2 and 0 days back both batches are within the week and must stay.
        assertTrue(recent.exists());
        assertTrue(today.exists());
    }
}
