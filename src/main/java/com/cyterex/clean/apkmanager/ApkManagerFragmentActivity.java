/*
 * Base activity for a swipeable set of CategoryFragment pages with a row of title tabs and a
 * sliding indicator. Subclasses supply the pages and titles. onCreate splits the screen width
 * evenly among the titles, and that page width sets both the indicator's size and where it slides.
 * On each page change the indicator animates, the page left gets onUnloadData, the page entered
 * gets onLoadData, and the position is kept in the static currentPage.
 */
package com.cyterex.clean.apkmanager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ApkManagerViewPager;

import java.util.List;

public abstract class ApkManagerFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private FragmentPagerAdapter adapter;

    /**
     * Package-private and assigned in onCreate after buildTabs, so tab clicks only reach it once
     * creation has finished.
     */
    ApkManagerViewPager viewPager;

    private List<CategoryFragment> pages;

    private List<String> titles;

    private ImageView indicator;
    private int indicatorWidth;
    private int indicatorX;

    /**
     * Screen width divided by the number of titles, set by computePageWidth; it sizes the
     * indicator and sets where it moves.
     */
    private int pageWidth;

    /**
     * Static, so every instance shares it and it outlives the activity; onCreate reopens this
     * page, and onPageSelected uses it as the indicator's start offset.
     */
    public static int currentPage;
    /**
     * Index of the page whose data is currently loaded; onPageSelected unloads it before
     * switching.
     */
    protected int selectedPage = 0;
    public static int previousPage = -1;

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Called by onCreate after computePageWidth and before buildTabs.
     */
    public abstract void initPages();

    public abstract List<CategoryFragment> getPages();

    public abstract List<String> getTitles();

    /**
     * Returns 14, or 12 when the locale language is "ru"; buildTabs applies it in dip.
     */
    protected int getTextSize() {
        int mSize = 14;
        Configuration config = getResources().getConfiguration();
        if (config != null) {
            String locale = config.locale.getLanguage();
            if (locale.equals("ru"))
                mSize = 12;
        }
        return mSize;
    }

    protected void computePageWidth() {

        // These lists are fetched before onCreate calls initPages, so the references kept are
        // whatever the getters return at this point.
        pages = getPages();
        titles = getTitles();

        // Null or empty titles fall back to 1, so the whole width becomes one page and there is no
        // division by zero.
        int titleSize = 1;
        if (titles != null && !titles.isEmpty()) {
            titleSize = titles.size();
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, 1080 pixels and 3 titles give a pageWidth of 360.
        this.pageWidth = (dm.widthPixels / titleSize);
    }

    protected void buildTabs() {
        LinearLayout pageTitle = (LinearLayout) this.findViewById(R.id.d9);
        // -1 is MATCH_PARENT, and weight 1 makes every tab take an equal share of the row.
        LinearLayout.LayoutParams tlps = new LinearLayout.LayoutParams(-1, -1);
        tlps.setMargins(0, getResources().getDimensionPixelSize(R.dimen.el), 0, getResources().getDimensionPixelSize(R.dimen.el));
        tlps.weight = 1;
        tlps.gravity = Gravity.CENTER;
        if (titles != null) {

            int i = 0;
            // Shared by all tabs; it reads the position back from the tag, and a missing or
            // unparsable tag leaves -1 so the click is ignored.
            OnClickListener tabOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag(R.string.a12);
                    int pos = -1;
                    if (tag != null) {
                        try {
                            pos = Integer.parseInt(tag.toString());
                        } catch (Exception e) {
                        }
                    }
                    if (pos >= 0) {
                        viewPager.setCurrentItem(pos);
                    }
                }
            };

            for (String title : titles) {
                TextView tvTitle = new TextView(this);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setTextAppearance(ApkManagerFragmentActivity.this, R.style.ey);
                tvTitle.setText(title);
                // The index is stored as an Integer tag, and the listener parses it back through
                // toString().
                tvTitle.setTag(R.string.a12, i);
                tvTitle.setOnClickListener(tabOnClickListener);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
                if (!isFinishing()) {
                    pageTitle.addView(tvTitle, tlps);
                }
                i++;
            }
        }
    }

    /**
     * Process general UI, such as buttons, multiple pages
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-numeric "theme" preference throws here; values 0 to 3 pick their own style, and
        // anything else uses d3.
        int theme = Integer.parseInt(ApplicationEx.getPrefs((Context) this).getString("theme", "0"));
        if (theme == 0) {
            setTheme(R.style.cz);
        } else if (theme == 1) {
            setTheme(R.style.d0);
        } else if (theme == 2) {
            setTheme(R.style.d1);
        } else if (theme == 3) {
            setTheme(R.style.d2);
        } else {
            setTheme(R.style.d3);
        }
        // setTheme has to run before setContentView, or the inflated layout would not use the
        // chosen theme.
        setContentView(R.layout.a2);

        computePageWidth();

        initPages();

        buildTabs();

        viewPager = (ApkManagerViewPager) this.findViewById(R.id.da);
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(3);

        indicator = new ImageView(this);
        indicator.setImageResource(R.drawable.dg);
        indicator.setScaleType(ImageView.ScaleType.MATRIX);

        // The indicator is one page wide minus an ez margin on each side; with pageWidth 360 and a
        // margin of 20 it is 320.
        indicatorWidth = pageWidth - (getResources().getDimensionPixelSize(R.dimen.ez) * 2);

        // Scale factor that stretches the drawable to indicatorWidth; a 160-pixel-wide bitmap
        // gives 2.0.
        float bmpScaleX = (float) indicatorWidth / BitmapFactory.decodeResource(getResources(),
                R.drawable.dg).getWidth();

        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(indicatorWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        indicatorParams.gravity = Gravity.BOTTOM;
        indicator.setLayoutParams(indicatorParams);
        LinearLayout pageIndicator = (LinearLayout) this.findViewById(R.id.d8);
        if (!isFinishing()) {
            pageIndicator.addView(indicator, indicatorParams);
        }
        // Centres the indicator in its tab, for example (360 - 320) / 2 = 20.
        indicatorX = (pageWidth - indicatorWidth) / 2;
        if (indicatorX > 0) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(indicatorX, 0);
            // preScale runs before the translation, so the bitmap is stretched first and then
            // shifted by indicatorX.
            matrix.preScale(bmpScaleX, 1f);

            indicator.setImageMatrix(matrix);
        }

        adapter = new ApkManagerPagerAdapter(this, this.getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Reopens the page last recorded in the static currentPage.
        viewPager.setCurrentItem(currentPage);

        ImageView ivPageSearch = (ImageView) findViewById(R.id.d7);
        ivPageSearch.setImageDrawable(com.cyterex.util.DrawableLoader.load(this, R.xml.v));

        ImageView ivPageBack = (ImageView) findViewById(R.id.d3);
        ivPageBack.setImageDrawable(com.cyterex.util.DrawableLoader.load(this, R.xml.m));
    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    public void addTouchView(View view) {
    }

    public void selectPage(int pos) {
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageSelected(int i) {
        // Moving from page 0 to page 2 with a 360 pageWidth animates from 0 to 720.
        int oldPosition = currentPage * pageWidth;

        indicatorX = pageWidth * i;

        Animation animation = new TranslateAnimation(oldPosition, indicatorX, 0, 0);
        // currentPage only changes for an index within the page list.
        if (i < pages.size()) {
            currentPage = i;
        }
        animation.setFillAfter(true);
        animation.setDuration(300);
        indicator.startAnimation(animation);
        previousPage = selectedPage;
        // The old page is unloaded before the new one loads, and selectedPage is updated only
        // afterwards.
        pages.get(selectedPage).onUnloadData();
        pages.get(i).onLoadData();
        selectedPage = i;

        viewPager.setScrollable(true);
        selectPage(currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {

        // This is the same list the adapter holds, so the adapter's count drops to 0 as well.
        if (pages != null) {
            pages.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Runtime.getRuntime().gc();
    }
}
