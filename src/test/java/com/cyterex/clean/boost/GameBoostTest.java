/*
 * Walks the game boost feature from the main screen's drawer row. Opening it sends a launcher
 * INSTALL_SHORTCUT broadcast aimed at the shortcut activity. The add-games list shows Racer, and
 * adding it puts Racer in the game grid. Tapping the game starts PowerBoostActivity in game mode,
 * which opens App info for the running chat app, and once a DONE broadcast reports the stop, the
 * racer is launched. The accessibility service is marked enabled in secure settings so the boost
 * goes straight to stopping apps.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.GameBoostActivity;
import com.cyterex.clean.activity.GameBoostListActivity;
import com.cyterex.clean.activity.GameBoostShortcutActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.PowerBoostActivity;
import com.cyterex.clean.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPss.class)
public class GameBoostTest {
    private ServiceController<MainService> service;

    @After
    public void close() {
        AppStart.closeAll();
        service.destroy();
    }

    @Test
    public void addedGameIsListedAndTappingItBoostsThenLaunchesIt() throws Exception {
        // Racer gets a launcher activity, and the launch checked at the end targets its package.
        Device.launchable("com.example.racer", "Racer");
        // Chat is the only running process, so it is the app the boost opens App info for.
        Device.running(new Object[] {"com.example.chat", "Chat", 102400});
        // 4 GiB of total memory with 1 GiB available.
        Device.memory(4L << 30, 1L << 30);
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Device.app().getPackageName() + "/com.cyterex.clean.service.accessibility.PowerAccessibilityService");
        service = AppStart.mainService();
        MainActivity main = AppStart.main();
        main.findViewById(R.id.a1a).performClick(); // drawer row
        GameBoostActivity games = AppStart.follow(main);

        List<Intent> broadcasts = shadowOf(Device.app()).getBroadcastIntents();
        // The shortcut request is expected to be the last broadcast sent when the game boost page
        // opened.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameBoostShortcutActivity.class.getName(), target.getComponent().getClassName());

        // add games: the installed apps are listed, the racer is added
        games.findViewById(R.id.iz).performClick();
        GameBoostListActivity list = AppStart.follow(games);
        final ListView ordinary = (ListView) list.findViewById(R.id.jo);
        assertTrue(Device.await(() -> ordinary.getAdapter().getCount() == 1));
        View row = ordinary.getAdapter().getView(0, null, ordinary);
        assertEquals("Racer", ((TextView) row.findViewById(R.id.y9)).getText().toString());
        row.findViewById(R.id.yc).performClick();
        final GridView grid = (GridView) games.findViewById(R.id.iy);
        // The game boost page's grid updates after the add, so the test waits for its single cell.
        assertTrue(Device.await(() -> grid.getAdapter().getCount() == 1));

        // tapping the game boosts in game mode, then launches the game
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Racer", ((TextView) cell.findViewById(R.id.y9)).getText().toString());
        cell.findViewById(R.id.y_).performClick();
        Intent started = shadowOf(games).getNextStartedActivity();
        // The boost_game extra is what marks this boost as game mode.
        assertTrue(started.getBooleanExtra("boost_game", false));
        PowerBoostActivity boost = AppStart.start(games, started);
        assertTrue(Device.await(() -> shadowOf(boost).peekNextStartedActivity() != null)); // after the 2 s scan
        Intent details = shadowOf(boost).getNextStartedActivity();
        // App info pages carry a package URI whose scheme-specific part is the package name.
        assertEquals("com.example.chat", details.getData().getSchemeSpecificPart());
        // Stands in for the accessibility service reporting, with result 1, that it stopped the
        // app.
        boost.sendBroadcast(new Intent(boost.getPackageName() + ".accessibility.DONE").putExtra("result", 1));
        // Two seconds of looper time let the boost finish and start the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent game = shadowOf(boost).getNextStartedActivity();
        assertEquals("com.example.racer", game.getComponent().getPackageName());
    }
}
