/*
 * Builds the About screen: a title, a back arrow that finishes the activity, and the installed
 * version name filled into a format string. Each resume logs a count event under the class's
 * simple name.
 */
package com.cyterex.clean.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.util.DrawableLoader;

/**
 * The navigation drawer's "About" row: the app's name and version under the usual title bar.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        ((TextView) findViewById(R.id.cn)).setText(R.string.about_title);
        ImageView backView = (ImageView) findViewById(R.id.d0);
        // -1 as a color int is opaque white, the same value as Color.WHITE.
        backView.setImageDrawable(DrawableLoader.load(this, R.xml.o).tint(-1));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Stays empty when the package lookup throws, so the format string then gets an empty
        // version instead of the screen failing.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }
}
