/*
 * Shows one group of similar images full-screen and lets the user mark or unmark each one. The
 * ToggleItem list from the intent backs both the pager and the bar. A toggle changes the shown
 * item in place, redraws the bar and sends the item with the group's title time as a local
 * broadcast. A screen that wants these changes must be registered through registerPictureReceiver
 * while this page is open, because a LocalBroadcastManager broadcast with no receiver is lost. It
 * unregisters with unregisterPictureReceiver. A PhotoTapEvent from EventBus hides or shows the
 * bar.
 */
package com.cyterex.clean.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.PhotoPagerAdapter;
import com.cyterex.clean.model.bean.ToggleItem;
import com.cyterex.clean.model.event.PhotoTapEvent;
import com.cyterex.clean.view.ViewPagerFixed;
import com.cyterex.util.DensityUtil;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Full-screen pager over one group of similar images. The bar's check mark flips the current
 * image's checked state and broadcasts it ("image_intent", "image_title_time") to the receiver
 * registered with registerPictureReceiver. Tapping a photo shows or hides the bar.
 */
public class DetailSimilarImageActivity extends BaseActivity {

    /**
     * Outside this package the action is reached only through the two static helpers.
     */
    static final String ACTION_PICTURE_CHANGED = "com.cyterex.clean.action.PICTURE_CHANGED";

    private List<ToggleItem> items;
    private String titleTime;
    private ViewPagerFixed pager;
    private LinearLayout bar;
    private TextView titleText;
    private TextView checkView;

    public static void registerPictureReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_PICTURE_CHANGED));
    }

    public static void unregisterPictureReceiver(Context context, BroadcastReceiver receiver) {
        // Removes the receiver from every filter it was registered with in this
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = (List<ToggleItem>) getIntent().getSerializableExtra("image_data");
        titleTime = getIntent().getStringExtra("image_title_time");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPagerFixed(this);
        pager.setAdapter(new PhotoPagerAdapter(this, items));
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));

        int pad = DensityUtil.dpToPx(this, 12);
        bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(0x99000000);
        titleText = new TextView(this);
        titleText.setTextColor(Color.WHITE);
        // Weight 1 with zero width gives the title all the space the fixed 28 dp check view
        // leaves.
        bar.addView(titleText, new LinearLayout.LayoutParams(0, -2, 1));
        checkView = new TextView(this);
        int size = DensityUtil.dpToPx(this, 28);
        bar.addView(checkView, new LinearLayout.LayoutParams(size, size));
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleItem item = items.get(pager.getCurrentItem());
                // Flips the flag on the shared list entry itself, so the pager and updateBar see
                // the new state at once.
                item.setEnabled(!item.isEnabled());
                updateBar();
                Intent intent = new Intent(ACTION_PICTURE_CHANGED);
                // Each broadcast carries both the toggled item and the group's title time.
                intent.putExtra("image_intent", item);
                intent.putExtra("image_title_time", titleTime);
                LocalBroadcastManager.getInstance(DetailSimilarImageActivity.this).sendBroadcast(intent);
            }
        });
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        setContentView(root);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar();
            }
        });
        // As in the album pager, updateBar is called directly after this, so the bar is drawn even
        // when opening on page 0, where no page change is reported.
        pager.setCurrentItem(getIntent().getIntExtra("image_position", 0));
        updateBar();
        EventBus.getDefault().register(this);
    }

    private void updateBar() {
        int current = pager.getCurrentItem();
        // For example, the third of 4 items shows "titleTime  3/4". The check view's background
        // follows the current item's enabled flag.
        titleText.setText(titleTime + "  " + (current + 1) + "/" + items.size());
        checkView.setBackgroundResource(items.get(current).isEnabled() ? R.drawable.i3 : R.drawable.mg);
    }

    public void onEventMainThread(PhotoTapEvent event) {
        bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
