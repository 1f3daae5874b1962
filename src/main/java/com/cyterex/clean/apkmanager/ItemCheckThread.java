package com.cyterex.clean.apkmanager;

/**
 * Calls refreshApkFiles(false) on the fragment from a separate thread; cancel only clears running.
 */
class ItemCheckThread extends Thread {
    ApkFileFragment item;

    ItemCheckThread(ApkFileFragment item) {
        this.item = item;
    }

    public void cancel() {
        item.running = false;
    }

    @Override
    public void run() {
        item.refreshApkFiles(false);
    }
}
