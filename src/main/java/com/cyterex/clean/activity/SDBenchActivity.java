/*
 * Screen that names the SD card type from the "sdType" extra and offers a button that opens
 * SDOptimizeActivity. onSDOptimize forwards the type and the "has_external_storage" flag, then
 * closes this screen. If the extra is missing or empty, the activity is told to finish.
 */
package com.cyterex.clean.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.util.DrawableLoader;
import com.cyterex.util.MemoryUtil;

import java.util.Locale;

public class SDBenchActivity extends BaseActivity {
    private String sdType;

    private AQuery viewFinder;

    private TextView summaryView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b_);

        sdType = getIntent().getStringExtra("sdType");

        if (TextUtils.isEmpty(sdType)) {
            // finish() does not return from onCreate, so the views below are still set up with the
            // null or empty type.
            finish();
        }

        viewFinder = new AQuery(this);

        ((AQuery) viewFinder.id(R.id.oy)).clicked(this, "onSDOptimize");
        ((Button) findViewById(R.id.oy)).setText(getString(R.string.ee).toUpperCase(Locale.ENGLISH));

        ((AQuery) viewFinder.id(R.id.ov)).text(getString(R.string.ee) + " & " + getString(R.string.ei));

        summaryView = (TextView) findViewById(R.id.cn);
        String language = MemoryUtil.getLanguage(this);

        // For Chinese the type and label are joined with no space, while every other language gets
        // one space, for example "External" plus a space plus the label.
        if ("zh".equalsIgnoreCase(language) || "中文".equalsIgnoreCase(language)) {
            summaryView.setText(sdType + getResources().getString(R.string.ee));
        } else {
            summaryView.setText(sdType + " " + getResources().getString(R.string.ee));

        }

        ((AQuery) viewFinder.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)))
                .clicked(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The back icon goes through onBackPressed, so it behaves the same as the
                        // hardware Back key.
                        onBackPressed();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onSDOptimize(View view) {
        Intent sdOpt = new Intent(this, SDOptimizeActivity.class);
        // With CLEAR_TOP, an SDOptimizeActivity already in the task is brought forward and the
        // activities above it are cleared.
        sdOpt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sdOpt.putExtra("sdType", sdType);
        // The flag is read from this screen's own intent and defaults to false when absent.
        sdOpt.putExtra("has_external_storage", getIntent().getBooleanExtra("has_external_storage", false));
        startActivity(sdOpt);
        finish();
    }
}
