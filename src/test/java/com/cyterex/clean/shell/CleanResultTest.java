/*
 * Opens CleanResultActivity with the extras a tool passes when it finishes: a mode name, a result
 * figure, and optionally an overHeat flag or a tomain flag. assertPage builds one page per case,
 * checks its title and headline, and destroys it before the next case. The second test checks the
 * cards list, which offers the other tools, and the path back to MainActivity when the page was
 * opened from outside the main screen.
 */
package com.cyterex.clean.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.TaskActivity;
import com.cyterex.clean.activity.ToolType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The result page, opened with the extras each tool sends at its end (TaskActivity:420,
 * PowerBoostActivity:243, CPUBoostActivity:93, SDOptimizeActivity:368, JunkClearActivity:1847).
 */
@RunWith(RobolectricTestRunner.class)
public class CleanResultTest {

    @Test
    public void eachToolShowsItsTitleAndOutcome() {
        // Memory results are bytes: 300 × 1024 × 1024 shows as 300MB. PowerBoost's figure is a
        // count of apps. The two coolers take their headline from overHeat, with 1 giving cooled
        // down and 0 giving normal.
        assertPage(ToolType.MemoryBoost, 300L * 1024 * 1024, 0, "Memory boost", "300MB freed");
        assertPage(ToolType.PowerBoost, 3L, 0, "Power boost", "3 apps stopped");
        assertPage(ToolType.CpuCooler, 0L, 1, "Cooler", "Cooled down");
        assertPage(ToolType.DeviceCooler, 0L, 0, "Cooler", "Temperature is normal");
        assertPage(ToolType.SDRestore, 0L, 0, "Storage speed", "Restored");
    }

    @Test
    public void cardsOpenTheOtherToolsAndBackReturnsToMain() {
        // 1536 × 1024 bytes is 1.5 MB, shown with two decimals as 1.50MB.
        Intent intent = result(ToolType.JunkClean, 1536L * 1024);
        // tomain marks the page as opened from outside the main screen, so leaving it starts
        // MainActivity.
        intent.putExtra("tomain", 1);
        ActivityController<CleanResultActivity> controller = Robolectric.buildActivity(CleanResultActivity.class, intent).setup();
        CleanResultActivity page = controller.get();
        // Idling lets the list lay out its rows, so getChildAt returns views and not null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.50MB freed", text(page, R.id.result_headline));

        // junk was just cleaned, so its own card is left out
        ListView cards = (ListView) page.findViewById(R.id.result_cards);
        // Three cards remain once the just-run tool is left out.
        assertEquals(3, cards.getAdapter().getCount());
        assertEquals("Memory boost", ((TextView) cards.getChildAt(0).findViewById(R.id.zb)).getText().toString());
        // A card click starts its tool and finishes the result page.
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        assertEquals(TaskActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // opened from outside the main screen: leaving goes back to it
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(CleanResultActivity.class, intent).setup();
        page = controller.get();
        // Back with tomain set starts MainActivity.
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    private static Intent result(ToolType mode, long results) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanResultActivity.class);
        intent.putExtra("result_mode", mode.toString());
        intent.putExtra("results", results);
        return intent;
    }

    /**
     * Each page is destroyed after its checks, so the five cases don't leave five live activities
     * behind.
     */
    private static void assertPage(ToolType mode, long results, int overHeat, String title, String headline) {
        Intent intent = result(mode, results);
        intent.putExtra("overHeat", overHeat);
        ActivityController<CleanResultActivity> controller = Robolectric.buildActivity(CleanResultActivity.class, intent).setup();
        assertEquals(title, text(controller.get(), R.id.cn));
        assertEquals(headline, text(controller.get(), R.id.result_headline));
        controller.pause().stop().destroy();
    }

    private static String text(CleanResultActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
