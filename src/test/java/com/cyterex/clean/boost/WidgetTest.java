/*
 * Checks the home-screen boost widgets against a faked device with two running apps, each holding
 * a tenth of memory, and with a quarter of memory free. Both widgets created through
 * ShadowAppWidgetManager must first show 75 % used. A tap on the Speedy widget's boost must then
 * stop both apps, bring the figure to 55 % and toast the freed amount. The tap works whether
 * MainService is already running or is started after the tap. Static tap-throttling state in
 * BoostWidgetProvider is reset after each test.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.view.OneBoostWidgetProvider;
import com.cyterex.clean.widget.BoostWidgetProvider;
import com.cyterex.clean.widget.SpeedyWidgetProvider;
import com.cyterex.util.MemoryUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.ShadowPss.class, Device.ShadowWidgets.class})
public class WidgetTest {
    // Started by each test through AppStart and destroyed in close(); in the second test it is
    // only started after the tap.
    private ServiceController<MainService> service;

    @After
    public void close() {
        AppStart.closeAll();
        service.destroy();
        // the last accepted tap's time is static: the next test's tap may come within its 2 s
        ReflectionHelpers.setStaticField(BoostWidgetProvider.class, "lastClickTime", 0L);
    }

    @Test
    public void addedWidgetShowsMemoryAndItsBoostFreesMemory() throws Exception {
        long total = MemoryUtil.getTotalMemory();
        // Total bytes / 10 / 1024 gives KB per app; with 2 GiB total each app holds 209715 KB.
        int appKb = (int) (total / 10 / 1024); // each app holds a tenth of the memory
        Device.running(new Object[] {"com.example.books", "Books", appKb},
                new Object[] {"com.example.chess", "Chess", appKb});
        Device.memory(total, total / 4);
        service = AppStart.mainService();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Device.app()));
        // Two widgets with different providers and layouts; both are expected to show the same
        // used-memory percentage.
        final int id = widgets.createWidget(SpeedyWidgetProvider.class, R.layout.ga);
        final int circle = widgets.createWidget(OneBoostWidgetProvider.class, R.layout.es);
        assertTrue(Device.await(() -> "75%".equals(percent(widgets, id))
                && "75%".equals(((TextView) widgets.getViewFor(circle).findViewById(R.id.ps)).getText().toString())));

        widgets.getViewFor(id).findViewById(R.id.a61).performClick();
        // Free memory rises from 25 % by two tenths to 45 %, so the widget shows 100 - 45 = 55 %
        // used.
        assertTrue(Device.await(() -> "55%".equals(percent(widgets, id)))); // both apps' memory freed
        // Freed MB is 2 * appKb / 1024 with integer division, for example 419430 / 1024 = 409 with
        // the 2 GiB example.
        assertEquals("Stopped 2 apps, freed " + (2 * appKb / 1024) + " MB", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boostTappedWhileTheServiceIsDownIsDoneOnceTheServiceRuns() throws Exception {
        long total = MemoryUtil.getTotalMemory();
        int appKb = (int) (total / 10 / 1024);
        Device.running(new Object[] {"com.example.books", "Books", appKb},
                new Object[] {"com.example.chess", "Chess", appKb});
        Device.memory(total, total / 4);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Device.app()));
        final int id = widgets.createWidget(SpeedyWidgetProvider.class, R.layout.ga);

        // the tap's broadcast asks for the service and sends the boost again; the system then starts the service
        widgets.getViewFor(id).findViewById(R.id.a61).performClick();
        // Runs the single main-looper task posted by the tap, which must ask for MainService;
        // Robolectric only records that request, so the test starts the service itself on the next
        // lines.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(MainService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
        service = AppStart.mainService();
        assertTrue(Device.await(() -> "55%".equals(percent(widgets, id))));
        assertEquals("Stopped 2 apps, freed " + (2 * appKb / 1024) + " MB", ShadowToast.getTextOfLatestToast());
    }

    // Reads the used-memory text (view a64) from the widget's current view.
    private static String percent(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.a64)).getText().toString();
    }
}
