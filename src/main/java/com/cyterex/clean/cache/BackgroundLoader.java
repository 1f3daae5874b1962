/*
 * Creates one shared CacheManager and runs its load on a new thread at construction, so callers
 * poll isReady before relying on getTaskRunner; reset only drops the static reference.
 */
package com.cyterex.clean.cache;

import com.cyterex.clean.service.MainService;
import com.cyterex.util.CacheManager;

public class BackgroundLoader {
    private static BackgroundLoader instance = null;
    private MainService service;
    private CacheManager taskRunner;
    /**
     * Volatile so a true written by the loader thread is seen by isReady callers; the constructor
     * sets it false before the thread starts.
     */
    private volatile boolean ready = true;

    private BackgroundLoader(MainService service) {
        this.service = service;
        this.ready = false;
        this.taskRunner = new CacheManager();

        new Thread(new Runnable() {

            @Override
            public void run() {
                loadInBackground();
            }

        }).start();
    }

    public static BackgroundLoader getInstance(MainService service) {
        if (BackgroundLoader.instance != null) {
            return BackgroundLoader.instance;
        }

        BackgroundLoader.instance = new BackgroundLoader(service);
        return BackgroundLoader.instance;
    }

    private void loadInBackground() {
        try {
            this.ready = false;

            taskRunner.load(this.service);

            // Reached only when load returns normally; after an exception the flag stays false for
            // this instance.
            this.ready = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CacheManager getTaskRunner() {
        return taskRunner;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void reset() {
        BackgroundLoader.instance = null;
    }
}
