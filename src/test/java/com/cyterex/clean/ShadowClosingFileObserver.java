package com.cyterex.clean;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;

/**
 * FileObserver for the tests. Robolectric's own gives every observer an inotify instance that it
 * never closes, and a user gets 128 of them. The app's leftover watcher makes one observer per
 * folder each time MainService starts, so a test run would use them all up, and later watchers
 * would fail. {@link #closeAll} closes them when a test ends.
 */
@Implements(FileObserver.class)
public class ShadowClosingFileObserver extends ShadowFileObserver {

    private static final List<ShadowClosingFileObserver> made = new ArrayList<ShadowClosingFileObserver>();

    /** Every FileObserver constructor ends in this one. */
    @Override
    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        super.__constructor__(files, mask);
        synchronized (made) {
            made.add(this);
        }
    }

    /** Stops every observer made so far and closes its inotify instance. */
    static void closeAll() {
        synchronized (made) {
            try {
                Field service = ShadowFileObserver.class.getDeclaredField("watchService");
                service.setAccessible(true);
                for (ShadowClosingFileObserver observer : made) {
                    observer.stopWatching();
                    ((WatchService) service.get(observer)).close();
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            made.clear();
        }
    }
}
