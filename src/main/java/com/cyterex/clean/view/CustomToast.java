/*
 * Shows any view as a floating window through the system WindowManager and hides it after a set
 * time, the way a toast does. The constructor fills the shared layout params through setupWindow.
 * Callers or subclasses then set view, duration and gravity. show posts a show runnable and a
 * delayed hide runnable to a Handler, so adding and removing the window happen on that handler's
 * thread. currentView records what is actually attached, which lets showView and removeView skip
 * repeated window operations.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class CustomToast {

    /**
     * The handler is bound to the looper of the thread that constructs the toast, so the toast
     * must be built on a thread that has a looper.
     */
    private final Handler handler = new Handler();

    /**
     * Milliseconds before the toast hides itself; zero or a negative value keeps the window until
     * hide is called.
     */
    public int duration = 2000;
    public View view;
    /**
     * The view that is currently attached to the window manager, or null. view is only what the
     * next show will display.
     */
    private View currentView;
    public int gravity = Gravity.TOP;
    private float horizontalMargin;
    private float verticalMargin;
    private int xOffset;
    private int yOffset;

    private WindowManager windowManager;

    /**
     * Shared by every show of this instance; subclasses adjust it in their setupWindow override.
     */
    protected final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    /**
     * Calls the overridable setupWindow from the constructor, so a subclass override runs before
     * the subclass's own fields are initialised.
     */
    public CustomToast(Context context) {
        setupWindow(context);
    }

    /**
     * Detaches the view only while it still has a parent, then clears currentView either way, so
     * repeated calls do nothing.
     */
    protected void removeView() {
        if (currentView != null) {
            if (currentView.getParent() != null) {
                windowManager.removeView(currentView);
            }
            currentView = null;
        }
    }

    /**
     * Sets up a full-width, content-height, non-focusable window that keeps the screen on. The
     * WindowManager is looked up from the application context rather than from the passed context.
     */
    protected void setupWindow(Context context) {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");

        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    protected void showView() {
        // Showing the view that is already attached does nothing; a different view replaces the
        // attached one.
        if (currentView != view) {
            removeView();
            currentView = view;

            int gravity = this.gravity;
            params.gravity = gravity;
            // Fill gravity along an axis is expressed through that axis's weight field. Example:
            // Gravity.BOTTOM has no horizontal or vertical fill bits, so only params.gravity is
            // set.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                params.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                params.verticalWeight = 1.0f;
            }
            params.x = xOffset;
            params.y = yOffset;
            params.verticalMargin = verticalMargin;
            params.horizontalMargin = horizontalMargin;
            // A view can have only one parent, so it is detached from any earlier window before
            // addView.
            if (currentView.getParent() != null) {
                windowManager.removeView(currentView);
            }
            windowManager.addView(currentView, params);
        }
    }

    /**
     * Both runnables are kept in fields so the same instances can be posted and later cancelled
     * with removeCallbacks.
     */
    protected final Runnable showRunnable = new Runnable() {
        final CustomToast outer = CustomToast.this;

        public final void run() {
            outer.showView();
        }
    };
    protected final Runnable hideRunnable = new Runnable() {
        final CustomToast outer = CustomToast.this;

        public final void run() {
            outer.removeView();
        }
    };

    /**
     * Posts the removal instead of removing at once, so it runs after any show already queued on
     * the same handler.
     */
    public void hide() {
        handler.post(hideRunnable);
    }

    public void show() {
        // Cancels the auto-hide left over from an earlier show, so it cannot cut the new display
        // short. Example: with duration 2000, a show at t=0 and another at t=1500 hides the toast
        // at t=3500.
        handler.removeCallbacks(hideRunnable);
        handler.post(showRunnable);

        if (duration > 0)
            handler.postDelayed(hideRunnable, duration);
    }
}
