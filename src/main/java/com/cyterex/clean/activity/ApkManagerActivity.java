/*
 * Manages a four-page pager inherited from ApkManagerFragmentActivity plus a single header button,
 * R.id.d1, that opens a popup of choices for the current page. initPages builds one label list per
 * page and the popup; sortOrders keeps the chosen entry for each page, seeded from preferences in
 * onCreate. selectTab runs on every page change to refresh the header text, popup items and button
 * visibility, while pages call setSortVisible, setFilterVisible and the listener setters to
 * control that button. Back handling refreshes registered pages and, when opened from a
 * notification (fromWarning 1), returns to MainActivity.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.apkmanager.ApkFileFragment;
import com.cyterex.clean.apkmanager.ApkManagerFragmentActivity;
import com.cyterex.clean.apkmanager.ApkMoveFragment;
import com.cyterex.clean.apkmanager.CategoryFragment;
import com.cyterex.clean.apkmanager.PreinstallFragment;
import com.cyterex.clean.apkmanager.UninstallFragment;
import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.model.entry.LabelHolder;
import com.cyterex.clean.model.event.IndexHolder;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.view.OnItemSelectedListener;
import com.cyterex.clean.view.SortPopupView;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ApkManagerActivity extends ApkManagerFragmentActivity
{
    /**
     * One list of popup labels per page, indexed by page number 0 to 3.
     */
    private List<List<LabelHolder>> sectionItems;
    private int selectedIndex = 0;
    private String selectedTitle = "";
    /**
     * Chosen popup position per page; created in onCreate before super.onCreate is called.
     */
    private int[] sortOrders = null;
    private SortPopupView sortPopup;
    private AQuery query = new AQuery(this);
    /**
     * Indexed by page; filled by registerBackHandler and refreshed on back.
     */
    private Refreshable[] backHandlers;
    /**
     * Indexed by page; only slots 1 and 3 get set here, so choices on pages 0 and 2 reach no
     * listener but are still stored in sortOrders.
     */
    private OnItemSelectedListener[] itemListeners = new OnItemSelectedListener[4];
    private boolean selectionMode = false;
    private boolean filterEnabled = false;
    private boolean sortEnabled = false;
    private int fromWarning;

    public static boolean isRunning = false;

    /**
     * Takes page i's stored position, shows its label on the header button and loads page i's
     * labels into the popup. Pages 0 and 2 hide the button entirely; page 1 follows sortEnabled
     * and page 3 follows filterEnabled, hiding with INVISIBLE so the header keeps its layout. Any
     * exception, such as a stored position past the end of the page's list, is printed and leaves
     * the header text as it was.
     */
    private void selectTab(int i)
    {
        try
        {
            this.selectedIndex = this.sortOrders[i];
            // Nothing is shown until initPages has filled sectionItems.
            if (this.sectionItems.size() > 0)
            {
                this.selectedTitle = this.sectionItems.get(i).get(this.selectedIndex).getLabel();
                this.query.id(R.id.d1).text(this.selectedTitle);
                this.sortPopup.reset();
                this.sortPopup.setItems(this.sectionItems.get(i));

                if (i == 3)
                {
                    if (filterEnabled)
                    {
                        this.query.id(R.id.d1).visibility(View.VISIBLE);
                    }
                    else
                    {
                        this.query.id(R.id.d1).visibility(View.INVISIBLE);
                    }
                }
                else if (i == 2)
                {
                    this.query.id(R.id.d1).visibility(View.GONE);
                }
                else if (i == 1)
                {
                    if (sortEnabled)
                    {
                        this.query.id(R.id.d1).visibility(View.VISIBLE);
                    }
                    else
                    {
                        this.query.id(R.id.d1).visibility(View.INVISIBLE);
                    }
                }
                else if (i == 0)
                {
                    this.query.id(R.id.d1).visibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void registerBackHandler(Refreshable r, int pos)
    {
        // pos must be 0 to 3, and onCreate must already have created the array.
        this.backHandlers[pos] = r;
    }

    public void setSortListener(OnItemSelectedListener l)
    {
        this.itemListeners[1] = l;
    }

    public void setSizeListener(OnItemSelectedListener l)
    {
        this.itemListeners[3] = l;
    }

    // 隐藏排序选项对应的按钮
    public void setSortVisible(boolean value)
    {
        // Stored so selectTab can apply it again when page 1 is reselected; the button changes
        // right away only if page 1 is showing.
        sortEnabled = value;

        if (ApkManagerFragmentActivity.currentPage == 1)
        {
            if (value)
            {
                this.query.id(R.id.d1).visibility(View.VISIBLE);
            }
            else
            {
                this.query.id(R.id.d1).visibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void selectPage(int pos)
    {
        super.selectPage(pos);
        selectTab(pos);
    }

    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;
    }

    public void setFilterVisible(boolean value)
    {
        // Same as setSortVisible, but for page 3 and filterEnabled.
        filterEnabled = value;

        if (ApkManagerFragmentActivity.currentPage == 3)
        {
            if (value)
            {
                this.query.id(R.id.d1).visibility(View.VISIBLE);
            }
            else
            {
                this.query.id(R.id.d1).visibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public List<CategoryFragment> getPages()
    {
        List<CategoryFragment> pages = new ArrayList<CategoryFragment>();
        CategoryFragment page = UninstallFragment.newInstance(0);

        try
        {
            Bundle bundle = new Bundle();
            // Passes the launching intent's notification2activity extra, or -1 when absent, to the
            // first page as notification2fragment.
            bundle.putInt("notification2fragment", getIntent().getIntExtra("notification2activity", -1));
            page.setArguments(bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        pages.add(page);
        ApkFileFragment page2 = ApkFileFragment.newInstance(1);
        pages.add(page2);
        PreinstallFragment page3 = PreinstallFragment.newInstance(2);
        pages.add(page3);
        ApkMoveFragment page4 = ApkMoveFragment.newInstance(3);
        pages.add(page4);
        return pages;
    }

    @Override
    public List<String> getTitles()
    {
        List<String> pages = new ArrayList<String>();
        pages.add(getString(R.string.u3));
        pages.add(getString(R.string.c2));
        pages.add(getString(R.string.a0k));
        pages.add(getString(R.string.m4));
        return pages;
    }

    @Override
    public void initPages()
    {
        // Page 0 gets five choices and pages 1 and 3 three each, so stored positions must stay
        // below those counts; page 2 gets three entries, the second labelled by lock type and the
        // third left blank.
        this.sectionItems = new ArrayList<List<LabelHolder>>();
        List<LabelHolder> subItems = new ArrayList<LabelHolder>();
        LabelHolder labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s8));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s0));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s2));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s6));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s4));
        subItems.add(labelHolder);
        this.sectionItems.add(subItems);

        subItems = new ArrayList<LabelHolder>();
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s8));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s2));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s6));
        subItems.add(labelHolder);
        this.sectionItems.add(subItems);

        subItems = new ArrayList<LabelHolder>();
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.cj));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        AppLockManager alm = new AppLockManager(this);
        // For a lock type other than 1 or 2 the entry is added without a label.
        switch (alm.getLockType())
        {
            case 1:
                labelHolder.setLabel(getString(R.string.cl));
                break;

            case 2:
                labelHolder.setLabel(getString(R.string.ck));
                break;

            default:
                break;
        }

        subItems.add(labelHolder);
        subItems.add(new LabelHolder());
        this.sectionItems.add(subItems);

        subItems = new ArrayList<LabelHolder>();
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s8));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s2));
        subItems.add(labelHolder);
        labelHolder = new LabelHolder();
        labelHolder.setLabel(getString(R.string.s6));
        subItems.add(labelHolder);
        this.sectionItems.add(subItems);

        this.sortPopup = new SortPopupView(this, this.sectionItems.get(0));
        this.sortPopup.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int position)
            {
                // Forwards the position to the current page's listener, if one is set, then stores
                // it as that page's choice.
                if (itemListeners[ApkManagerFragmentActivity.currentPage] != null)
                {
                    itemListeners[ApkManagerFragmentActivity.currentPage].onItemSelected(position);
                }

                sortOrders[ApkManagerFragmentActivity.currentPage] = position;
                selectedIndex = position;
                selectedTitle = sectionItems.get(ApkManagerFragmentActivity.currentPage).get(selectedIndex).getLabel();

                // page 2 does not show the selected title
                if( ApkManagerFragmentActivity.currentPage != 2 )
                    query.id(R.id.d1).text(selectedTitle);
            }
        });

        // Shows page 0's settings first; onCreate may switch to another start page after a delay.
        selectTab(0);
        this.query.id(R.id.d1).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!isFinishing())
                {
                    sortPopup.show(view);
                }
            }
        });
    }

    public boolean getSelectionMode()
    {
        return this.selectionMode;
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            for( Refreshable back : backHandlers )
            {
                if( back != null )
                    back.refresh();
            }

            if (fromWarning == 1)
            {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Seeded before super.onCreate with defaults 4, 2 and 0 for pages 0, 1 and 3; page 2
        // always starts at 0.
        this.sortOrders = new int[4];
        this.sortOrders[0] = ApplicationEx.getPrefs(this).getInt("uninstall_def_sort_size", 4);
        this.sortOrders[1] = ApplicationEx.getPrefs(this).getInt("apkfiles_def_sort", 2);
        this.sortOrders[2] = 0;
        this.sortOrders[3] = ApplicationEx.getPrefs(this).getInt("move_def_sort", 0);

        Intent intent = getIntent();
        if (intent != null)
        {
            // Sets the inherited static page index from the "index" extra before super.onCreate
            // runs.
            currentPage = intent.getIntExtra("index", 0);
            super.onCreate(savedInstanceState);
            fromWarning = intent.getIntExtra("fromWarning", 0);

            if (fromWarning == 1)
            {
                int commandId = getIntent().getIntExtra("customCommand", 0);
                // For example customCommand 3 logs "Notification-ApkManagerActivity-3"; Locale.US
                // keeps the digits ASCII in any locale.
                Analytics.getInstance().logButtonClick(String.format(Locale.US, "Notification-ApkManagerActivity-%d", commandId));
            }
        }

        this.backHandlers = new Refreshable[4];
        this.selectionMode = false;
        this.query.id(R.id.cn).text(R.string.c8);
        this.query.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(-1)).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Analytics.getInstance().logButtonClick("AppManager-OnBack");

                if (fromWarning == 1)
                {
                    Intent intent = new Intent(ApkManagerActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                finish();
            }
        });

        // A start page other than 0 is selected after a 500 ms delay on the main thread.
        if (currentPage != 0)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    selectPage(currentPage);
                }
            }, 500L);
        }
    }

    public void onDestroy()
    {
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        isRunning = false;
        super.onDestroy();
    }

    /**
     * Acts only while page 2 is showing and the event's index is not -1. It goes back to the
     * previous page, or to the event's index when there was none (-1) or it was page 2 itself;
     * e.g. reaching 2 from 1 returns to 1. The switch is posted 500 ms later.
     */
    public void onEventMainThread(IndexHolder locationHolder)
    {
        if (locationHolder.index == -1 || ApkManagerFragmentActivity.currentPage != 2)
            return;

        if (ApkManagerFragmentActivity.previousPage == 2 || ApkManagerFragmentActivity.previousPage == -1)
        {
            ApkManagerFragmentActivity.currentPage = locationHolder.index;
        }
        else
        {
            ApkManagerFragmentActivity.currentPage = ApkManagerFragmentActivity.previousPage;
        }

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                selectPage(ApkManagerFragmentActivity.currentPage);
            }
        }, 500L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // instance state is intentionally not saved
    }

    @Override
    protected void onStart()
    {
        // Registered in onStart but unregistered only in onDestroy, so events still arrive while
        // stopped; the check avoids the exception EventBus throws on a second registration when
        // onStart repeats.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The popup is dismissed on pause so it does not stay over a window that is leaving the
        // screen.
        if (this.sortPopup != null && this.sortPopup.isShowing())
        {
            if (!isFinishing())
            {
                this.sortPopup.dismiss();
            }
        }

        // Cleared on every pause; onResume sets it again only if starting MainService does not
        // throw.
        ApplicationEx.inForeground = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            startService(new Intent(this, MainService.class));
            ApplicationEx.inForeground = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Counts each resume under the runtime class's simple name.
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }
}
