/*
 * Shows an album's images full-screen: the serialized ImageItem list is copied into ToggleItems
 * for PhotoPagerAdapter, and a title overlay on top of the pager tracks the current page. The
 * activity registers with EventBus after the views exist, so a PhotoTapEvent, handled on the main
 * thread, can flip the overlay's visibility. It unregisters in onDestroy.
 */
package com.cyterex.clean.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyterex.clean.model.adapter.PhotoPagerAdapter;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.bean.ToggleItem;
import com.cyterex.clean.model.event.PhotoTapEvent;
import com.cyterex.clean.view.ViewPagerFixed;
import com.cyterex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Full-screen pager over an album's images ("image_data"), opened at "image_position". The title
 * bar shows the album name and the page; tapping a photo shows or hides it.
 */
public class DetailImageActivity extends BaseActivity {

    private List<ToggleItem> photos = new ArrayList<ToggleItem>();
    private ViewPagerFixed pager;
    private TextView titleText;
    private String albumName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ImageItem> images = (List<ImageItem>) getIntent().getSerializableExtra("image_data");
        for (ImageItem image : images) {
            // Order is kept, so a pager position matches the caller's list index and
            // "image_position".
            photos.add(new ToggleItem(image.getPath(), image.isChecked()));
        }
        albumName = getIntent().getStringExtra("ablumName");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPagerFixed(this);
        pager.setAdapter(new PhotoPagerAdapter(this, photos));
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        titleText = new TextView(this);
        int pad = DensityUtil.dpToPx(this, 12);
        titleText.setPadding(pad, pad, pad, pad);
        titleText.setTextColor(Color.WHITE);
        // The background defaults to 0x99000000, a partly transparent black, when the caller gives
        // no theme color.
        titleText.setBackgroundColor(getIntent().getIntExtra("image_themeColor", 0x99000000));
        root.addView(titleText, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        setContentView(root);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // The direct updateTitle call below sets the title even when no page change is reported,
        // as when opening at page 0.
        pager.setCurrentItem(getIntent().getIntExtra("image_position", 0));
        updateTitle();
        EventBus.getDefault().register(this);
    }

    private void updateTitle() {
        // Shows a 1-based page number: for example, index 2 of 5 images gives "albumName  3/5".
        titleText.setText(albumName + "  " + (pager.getCurrentItem() + 1) + "/" + photos.size());
    }

    public void onEventMainThread(PhotoTapEvent event) {
        titleText.setVisibility(titleText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
