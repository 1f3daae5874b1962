/*
 * Turns an app's launcher icon into a fixed-size bitmap and keeps it in a shared in-memory cache.
 * loadIcon returns a cached bitmap at once; on a miss it returns null and queues an IconLoadTask
 * on a single worker thread. That task draws the icon, or the given default icon, into a bitmap,
 * posts it to an IconCallbackHandler and then stores it in the cache. The handler hands the bitmap
 * to the caller's BitmapCallback on the thread that called loadIcon, so that thread needs a
 * Looper.
 */
package com.cyterex.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppIconLoader2 {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static AppIconLoader2 instance = new AppIconLoader2();
    /**
     * With one thread, queued icon loads run one at a time in the order they were queued.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Checked by each task when it runs, not when it is queued; while false, queued tasks do
     * nothing and their callbacks never fire.
     */
    public boolean enabled = true;
    /**
     * Heap limit in bytes; it is declared before the cache field so it is already set when the
     * cache initializer divides it by 8.
     */
    int maxMemory = ((int) Runtime.getRuntime().maxMemory());

    final class IconLoadTask implements Runnable {
        final Handler handler;
        final int width;
        final int height;
        final Drawable defaultIcon;
        final String packageName;
        final AppIconLoader2 loader;
        final PackageInfo packageInfo;
        final PackageManager packageManager;

        IconLoadTask(AppIconLoader2 loader, PackageInfo packageInfo, PackageManager packageManager, Drawable defaultIcon, int width, int height, Handler handler, String packageName) {
            this.loader = loader;
            this.packageInfo = packageInfo;
            this.packageManager = packageManager;
            this.defaultIcon = defaultIcon;
            this.width = width;
            this.height = height;
            this.handler = handler;
            this.packageName = packageName;
        }

        @Override
        public final void run() {
            // A task that finds loading disabled exits without posting a message or caching
            // anything.
            if (this.loader.enabled) {
                Drawable drawable = null;
                try {
                    // If getPackageInfo failed in loadIcon, packageInfo is null and the resulting
                    // NullPointerException is caught here, so the default icon is drawn instead.
                    drawable = this.packageInfo.applicationInfo.loadIcon(this.packageManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap drawableToBitmap = AppIconLoader2.drawableToBitmap(drawable == null ? this.defaultIcon : drawable, this.width, this.height);
                Message obtainMessage = this.handler.obtainMessage();
                obtainMessage.obj = drawableToBitmap;
                // The handler delivers the message on its own Looper thread, so the callback does
                // not run on this worker thread.
                this.handler.sendMessage(obtainMessage);
                // Runs after the message is sent; cacheIcon keeps an existing entry, so when two
                // tasks load the same package, the first bitmap cached wins.
                this.loader.cacheIcon(this.packageName, drawableToBitmap);
            }
        }
    }

    /**
     * Measures entries in bytes, so the maxSize passed in is a byte budget; for example, a 256 MB
     * heap gives a 32 MB cache.
     */
    final class BitmapLruCache extends LruCache {
        final AppIconLoader2 loader;

        BitmapLruCache(AppIconLoader2 loader, int maxSize) {
            super(maxSize);
            this.loader = loader;
        }

        protected final int getBitmapSize(String str, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
            onEntryRemoved(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
        }

        /**
         * Passes straight to LruCache's own entryRemoved, so evicting or replacing an entry has no
         * extra effect.
         */
        protected final void onEntryRemoved(boolean evicted, String str, Bitmap bitmap, Bitmap bitmap2) {
            super.entryRemoved(evicted, str, bitmap, bitmap2);
        }

        @Override
        protected int sizeOf(Object key, Object value) {
            // Each bitmap counts as its byte count, so eviction starts once the total exceeds the
            // byte budget.
            return getBitmapSize((String) key, (Bitmap) value);
        }
    }

    final class IconCallbackHandler extends Handler {
        final BitmapCallback callback;
        final AppIconLoader2 loader;
        final String packageName;

        IconCallbackHandler(AppIconLoader2 loader, BitmapCallback bitmapCallback, String str) {
            this.loader = loader;
            this.callback = bitmapCallback;
            this.packageName = str;
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            this.callback.onBitmapLoaded((Bitmap) message.obj, this.packageName);
        }
    }

    static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // -1 is PixelFormat.OPAQUE: opaque drawables get the smaller RGB_565 format, and any
        // drawable with transparency gets ARGB_8888.
        Bitmap createBitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        // Stretches the drawable to fill the whole width × height bitmap, whatever its own size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return createBitmap;
    }

    public static AppIconLoader2 getInstance() {
        return instance;
    }

    // Uses an eighth of the maximum heap for cached icons.
    LruCache<String, Bitmap> cache = new BitmapLruCache(this, this.maxMemory / 8);

    public final Bitmap getCachedBitmap(String str) {
        return cache.get(str);
    }

    public final Bitmap loadIcon(String str, int width, int height, PackageManager packageManager, Drawable drawable, BitmapCallback bitmapCallback) {
        Bitmap cachedBitmap = getCachedBitmap(str);
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(str, 8192);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Handler() binds to the calling thread's Looper, which is where the callback later runs;
        // the handler is built even on a cache hit, when it is not used.
        Handler iconCallbackHandler = new IconCallbackHandler(this, bitmapCallback, str);
        // Each miss queues its own task, so two calls for the same uncached package before the
        // first finishes give two loads and two callbacks.
        if (cachedBitmap == null) {
            this.executor.execute(new IconLoadTask(this, packageInfo, packageManager, drawable, width, height, iconCallbackHandler, str));
        }
        return cachedBitmap;
    }

    public final void cacheIcon(String str, Bitmap bitmap) {
        // The lookup also marks an existing entry as recently used; an existing entry is never
        // overwritten.
        if (getCachedBitmap(str) == null) {
            cache.put(str, bitmap);
        }
    }
}
