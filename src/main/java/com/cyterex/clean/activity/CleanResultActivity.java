/*
 * Shows the end page of a tool: the intent's "result_mode" picks a title and a headline, and a
 * list of cards offers the other tools. addCard fills two parallel lists, cards for the adapter
 * and cardTargets for the click handler, so a card's position in one is its intent's position in
 * the other. Tapping a card starts that intent and closes this page. Back returns to MainActivity
 * only when the intent asks for it.
 */
package com.cyterex.clean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.ResultCardAdapter;
import com.cyterex.clean.model.bean.ItemDetails;
import com.cyterex.util.DrawableLoader;
import com.cyterex.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The page every tool opens when it ends. Extras: "result_mode" (a ToolType name), "results" (bytes
 * freed, or the number of apps stopped for PowerBoost), "overHeat" (coolers: 0 = the temperature
 * was normal), "tomain" and "fromWarning" (opened from outside the main screen, so leaving goes to
 * MainActivity). Shows the tool's title and result, and cards that open the other tools.
 */
public class CleanResultActivity extends BaseActivity {
    /**
     * Parallel to cardTargets: entry i of each belongs to the same card, because only addCard adds
     * to them and it adds to both.
     */
    private final List<ItemDetails> cards = new ArrayList<ItemDetails>();
    private final List<Intent> cardTargets = new ArrayList<Intent>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_result);

        // The mode decides which card is left out. For example, PowerBoost or MemoryBoost hides
        // the boost card, leaving the junk, cool and photo cards.
        ToolType mode = ToolType.valueOf(getIntent().getStringExtra("result_mode"));
        long results = getIntent().getLongExtra("results", 0L);

        ((TextView) findViewById(R.id.cn)).setText(getTitle(mode));
        ImageView backView = (ImageView) findViewById(R.id.d0);
        backView.setImageDrawable(DrawableLoader.load(this, R.xml.o).tint(-1));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.result_headline)).setText(getHeadline(mode, results));

        // Each card is skipped for the tool just finished. The two cooler modes share one card, as
        // do the two boost modes.
        if (mode != ToolType.JunkClean) {
            addCard(R.string.result_card_junk, R.string.result_card_junk_desc, R.drawable.result_card_junk,
                    new Intent(this, JunkClearActivity.class));
        }
        if (mode != ToolType.MemoryBoost && mode != ToolType.PowerBoost) {
            addCard(R.string.result_card_boost, R.string.result_card_boost_desc, R.drawable.result_card_boost,
                    new Intent(this, TaskActivity.class));
        }
        if (mode != ToolType.CpuCooler && mode != ToolType.DeviceCooler) {
            Intent cooler = new Intent(this, CPUBoostActivity.class);
            cooler.putExtra("isOverHeat", 0);
            cooler.putExtra("coolType", 1);
            addCard(R.string.result_card_cool, R.string.result_card_cool_desc, R.drawable.result_card_cool, cooler);
        }
        if (mode != ToolType.PicSimilar) {
            ItemDetails photos = addCard(R.string.result_card_photo, R.string.result_card_photo_desc,
                    R.drawable.result_card_photo, new Intent(this, PicSimilarActivity.class));
            // Type 9 shows the thumbnails that PhotoUtils keeps of the last similar photos found.
            if (!TextUtils.isEmpty(ApplicationEx.getPrefs(this).getString("image_path_result_card0", null))) {
                photos.setVersionCode(9);
            }
        }

        ListView cardList = (ListView) findViewById(R.id.result_cards);
        cardList.setAdapter(new ResultCardAdapter(this, cards));
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cardTargets directly, which holds because the list adapter gets
                // cards in the same order.
                startActivity(cardTargets.get(position));
                finish();
            }
        });
    }

    /**
     * Every card gets type 2. The description goes into the filePath field and the drawable id
     * into userId, so the card reuses ItemDetails fields. Returns the card so the caller can
     * change its type, as the photo card does.
     */
    private ItemDetails addCard(int label, int description, int icon, Intent target) {
        ItemDetails card = new ItemDetails();
        card.setVersionCode(2);
        card.setLabel(getString(label));
        card.setFilePath(getString(description));
        card.setUserId(icon);
        cards.add(card);
        cardTargets.add(target);
        return card;
    }

    private String getTitle(ToolType mode) {
        switch (mode) {
            case MemoryBoost:
                return getString(R.string.result_title_boost);
            case PowerBoost:
                return getString(R.string.result_title_power);
            case CpuCooler:
            case DeviceCooler:
                return getString(R.string.result_title_cool);
            case SDOptimize:
            case SDRestore:
                return getString(R.string.result_title_sd);
            case CpuOptimize:
            case CpuRestore:
                return getString(R.string.result_title_cpu);
            case PicSimilar:
                return getString(R.string.result_title_photo);
            case Uninstall:
                return getString(R.string.result_title_uninstall);
            case CleanSysCache:
                return getString(R.string.result_title_cache);
            // JunkClean and any mode without its own case get the junk title.
            default:
                return getString(R.string.result_title_junk);
        }
    }

    /**
     * PowerBoost treats results as a count of apps, and the coolers ignore results and read
     * "overHeat". Every other mode, including MemoryBoost and Uninstall, formats results as a byte
     * size through FileSizeFormatter.
     */
    private String getHeadline(ToolType mode, long results) {
        switch (mode) {
            case PowerBoost:
                return getString(R.string.result_apps_stopped, results);
            case CpuCooler:
            case DeviceCooler:
                // overHeat 0, which is also the default when the extra is absent, gives the
                // normal-temperature headline. Any other value gives the cooled one.
                return getString(getIntent().getIntExtra("overHeat", 0) == 0 ? R.string.result_temp_normal : R.string.result_cooled);
            case SDOptimize:
            case CpuOptimize:
                return getString(R.string.result_optimized);
            case SDRestore:
            case CpuRestore:
                return getString(R.string.result_restored);
            default:
                return getString(R.string.result_freed, FileSizeFormatter.formatSizeOrZero(results));
        }
    }

    @Override
    public void onBackPressed() {
        // Either flag clears the stack above MainActivity before this page finishes. Otherwise
        // finishing just returns to whatever opened it.
        if (getIntent().getIntExtra("tomain", 0) == 1 || getIntent().getIntExtra("fromWarning", 0) != 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs one count event per resume under the class's simple name.
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }
}
