/*
 * Shows the recycle bin as date-grouped batches and lets the user act on flagged items. A
 * background thread in loadRecycleBin reads one batch per dated subfolder and posts each to
 * uiHandler, which adds it to groups, so groups only changes on the UI thread; a final message
 * sorts newest first and sets the empty or filled layout. The two action buttons collect flagged
 * items and pass them on a worker thread to FileUtils.restoreFiles or, after a confirmation
 * dialog, FileUtils.deleteFiles; the worker's completion message prunes those items and refreshes
 * the views. Leaving through back or the title icon reopens MainActivity on tab 2 after the
 * restore button ran or when the theme changed.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.DateGroupAdapter;
import com.cyterex.clean.model.entry.FileRecycle;
import com.cyterex.clean.model.entry.RecycleBatch;
import com.cyterex.clean.model.event.FlagSetter;
import com.cyterex.clean.view.dialog.ConfirmCheckDialog;
import com.cyterex.clean.view.dialog.ConfirmListener3;
import com.cyterex.clean.view.dialog.ProgressCountDialog;
import com.cyterex.util.AppLists;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileUtils;
import com.cyterex.util.PhotoUtils;
import com.cyterex.util.ShellUtils;
import com.cyterex.util.DrawableLoader;
import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FileRecycleActivity extends BaseActivity implements View.OnClickListener {

    private DateGroupAdapter adapter;
    private List<RecycleBatch> groups;
    private ListView listView;
    private int fromSource;
    private FlagSetter flagSetter;
    /**
     * Set when the ig action starts; with themeChanged it makes leaving reopen MainActivity
     * instead of only finishing.
     */
    private boolean cleaned = false;
    private boolean themeChanged = false;
    /**
     * Created only for the ig action; refreshView dismisses it when the worker reports back.
     */
    ProgressCountDialog progressDialog;
    private View emptyView;
    /**
     * True while loadRecycleBin runs; onResume skips updateEmptyView meanwhile, and
     * updateEmptyView clears it when the load-finished message arrives.
     */
    boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        fromSource = getIntent().getIntExtra("from_to_recycle", 0);
        themeChanged = getIntent().getBooleanExtra("changeTheme", false);
        listView = (ListView) findViewById(R.id.id);
        // emptyView starts hidden and is shown by uiHandler once groups holds any batch; dm is
        // visible while loading and dn is the panel shown when there is nothing.
        emptyView = findViewById(2131558738);
        groups = new ArrayList<RecycleBatch>();
        adapter = new DateGroupAdapter(this, groups, listView);
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.dm).setVisibility(View.VISIBLE);
        findViewById(R.id.dn).setVisibility(View.GONE);
        findViewById(R.id.dn).findViewById(R.id.vu).setVisibility(View.GONE);

        AQuery vf = new AQuery(this);
        ((AQuery)vf.id(R.id.cn)).text(R.string.pm);
        ((AQuery)vf.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE))).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(cleaned || themeChanged) {
                    Intent intent = new Intent(FileRecycleActivity.this,MainActivity.class);
                    // CLEAR_TOP brings back an existing MainActivity and closes the activities
                    // above it; the extras pick tab 2 without animation.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("mainpageTab",2);
                    intent.putExtra("animator", false);
                    startActivity(intent);
                }
                FileRecycleActivity.this.finish();

            }
        });

        // Loading runs off the UI thread, and its results come back only through uiHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadRecycleBin(FileRecycleActivity.this);
            }
        }).start();
        findViewById(R.id.ig).setOnClickListener(this);
        findViewById(R.id.ih).setOnClickListener(this);
        flagSetter = new FlagSetter();

    }
    /**
     * Each subfolder of onetapBackupDir + "Recycle" is one batch. A folder whose name
     * DensityUtil.parseDate cannot turn into a date is skipped.
     */
    static void loadRecycleBin(FileRecycleActivity activity) {
        activity.loading = true;
        File f = new File(AppLists.onetapBackupDir+"Recycle");
        if(f.exists()) {
            try {
                List<FileRecycle> files;
                for (File file : f.listFiles()) {
                    RecycleBatch found = null;
                    String name = file.getName();
                    Date date = DensityUtil.parseDate(name);
                    if(date!=null) {
                        RecycleBatch group = new RecycleBatch();
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        group.setDate(c);
                        try {
                            File[] listFiles = file.listFiles();
                            // A batch is produced only for a dated folder with at least one entry
                            // that has a stored value; otherwise found stays null and the message
                            // carries nothing.
                            if(listFiles.length>0) {
                                files = new ArrayList<FileRecycle>();
                                for (File f2 : listFiles) {
                                    // The key for FileUtils.getStringPref is the text after the
                                    // last underscore in the entry's full path, looked up under
                                    // the batch folder's name; for a path ending "photo_42" the
                                    // key is "42", and an empty result leaves the entry out.
                                    String[] split = f2.getPath().split("_");
                                    String v = FileUtils.getStringPref(activity,name, split[split.length-1]);
                                    if(!v.equals("")) {
                                        FileRecycle recycleFile = new FileRecycle();
                                        recycleFile.setRecycled(false);
                                        recycleFile.setPath(f2.getPath());
                                        recycleFile.setName(name);
                                        try {
                                            ExifInterface exif = new ExifInterface(f2.getPath());
                                            // Only images whose EXIF orientation is a 90, 180 or
                                            // 270 degree rotation store that code via setCount and
                                            // get a PhotoUtils thumbnail; any exception here is
                                            // ignored and the entry is still added.
                                            int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                                            if(result==ExifInterface.ORIENTATION_ROTATE_90 || result==ExifInterface.ORIENTATION_ROTATE_180 || result==ExifInterface.ORIENTATION_ROTATE_270) {
                                                recycleFile.setCount(result);
                                                recycleFile.setThumbnail(PhotoUtils.decodeScaledBitmap(f2.getPath(), 140, 0));
                                            }
                                        } catch (Exception e) {
                                        }
                                        files.add(recycleFile);
                                    }

                                }
                                if(files.size()>0) {
                                    group.setItems(files);
                                    found = group;
                                }

                            }
                        } catch (OutOfMemoryError e) {
                        }
                    }

                    // Sent once per top-level entry, dated or not, so the list fills in while
                    // loading continues. A new batch rides along and is added to groups on the UI
                    // thread, where the list reads it.
                    activity.uiHandler.obtainMessage(2, found).sendToTarget();
                }
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError ends the load here without the load-finished message, so
                // sorting and updateEmptyView do not run from this path.
                return;
            }

        }
        // Message 0 tells uiHandler the walk is over; it sorts groups and clears loading.
        activity.uiHandler.sendEmptyMessage(0);
    }

    /** Newest batch first. Runs on the UI thread once loading ends. */
    private void sortGroups() {
        // Batches with later dates come first and equal dates compare as 0; three batches from
        // different days end up latest, middle, earliest.
        Collections.sort(groups, new Comparator<RecycleBatch>() {

            @Override
            public int compare(RecycleBatch g1, RecycleBatch g2) {
                if (g1.getDate().after(g2.getDate())) {
                    return -1;
                } else if(g1.getDate().before(g2.getDate())) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        adapter.notifyDataSetChanged();
    }
    /**
     * Returns, in group order, every item whose isRecycled flag is true; loadRecycleBin starts
     * each item at false.
     */
    private List collectSelected() {
        List<FileRecycle> lists = new ArrayList<FileRecycle>();
        for(RecycleBatch g : groups) {

            List<FileRecycle> items = g.getItems();

            for(FileRecycle f : items) {

                if(f.isRecycled()) {

                    lists.add(f);
                }
            }
        }
        return lists;
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.ig:
        {

            // The ig button acts without asking, and cleaned is set before the worker starts.
            final List selected = collectSelected();
            if(selected.size()>0) {

                this.cleaned = true;
                this.startAction(selected,1);
            } else {
                Toast.makeText(this, R.string.qm, Toast.LENGTH_LONG).show();
            }
        }
        break;
        case R.id.ih:
        {
            final List selected = collectSelected();
            if(selected.size()>0) {
                // The ih button asks first; the list the dialog passes to onConfirm, not selected,
                // is what gets processed.
                ConfirmCheckDialog dialog = new ConfirmCheckDialog(this, selected);
                dialog.setListener(new ConfirmListener3() {

                    @Override
                    public void onConfirm(List selectedList) {
                        startAction(selectedList,2);

                    }
                });

                dialog.show();
            } else {
                Toast.makeText(this, R.string.qm, Toast.LENGTH_LONG).show();
            }
        }
        break;
        }

    }
    /**
     * Action 1 shows a non-cancelable progress dialog and runs DeleteAllTask; action 2 shows none,
     * takes flagged items out of groups at once, then runs DeleteSelectedTask. Both tasks end by
     * sending message 1, which calls refreshView.
     */
    private void startAction(List list, int what) {
        switch(what) {
        case 1:
            progressDialog= new ProgressCountDialog(this, what);
            progressDialog.setCancelable(false);
            if(!isFinishing()) {
                progressDialog.show();
            }
            Thread t = new Thread(new DeleteAllTask(this,list));
            t.start();
            break;
        case 2:
            // Items leave the list before their files are processed, so the UI updates right away;
            // refreshView's second pass then finds none left to remove.
            removeSelectedItems();
            Thread t1 = new Thread(new DeleteSelectedTask(this,list));
            t1.start();
            break;
        }
    }

    private void removeSelectedItems() {
        try {
            // Iterators let the lists shrink during the loop, and a batch left with no items is
            // dropped entirely; any exception ends the pass silently.
            for(Iterator<RecycleBatch> it = groups.iterator();it.hasNext();) {

                RecycleBatch vg = it.next();

                for(Iterator<FileRecycle> its = vg.getItems().iterator();its.hasNext();) {
                    FileRecycle f = its.next();
                    if(f.isRecycled()) {
                        its.remove();
                    }
                }
                if(vg.getItems().size()==0) {
                    it.remove();
                }
            }
        } catch(Exception e) {
        }
    }
    /**
     * Message 0 means loading finished, 1 means a worker finished with its items, and 2 means one
     * folder was read, carrying a batch or null.
     */
    Handler uiHandler = new Handler(){
        final FileRecycleActivity activity = FileRecycleActivity.this;
        public void handleMessage(android.os.Message msg) {
            if(isFinishing()) {
                return;
            }
            switch(msg.what) {
            case 0:
                sortGroups();
                updateEmptyView();
                break;
            case 1:
                refreshView(activity);
                break;
            case 2:
                if(msg.obj != null) {
                    groups.add((RecycleBatch) msg.obj);
                }
                // The first batch switches from the loading layout to the list by showing
                // emptyView and hiding fl, dm and dn; later batches only redraw.
                if(groups.size() > 0) {
                    if(emptyView.getVisibility()!=View.VISIBLE) {
                        emptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.fl).setVisibility(View.GONE);
                        findViewById(R.id.dm).setVisibility(View.GONE);
                        findViewById(R.id.dn).setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    };

    final class DeleteAllTask implements Runnable {
        final FileRecycleActivity activity;
        final List items;
        DeleteAllTask(FileRecycleActivity activity, List items) {
            this.activity = activity;
            this.items = items;
        }
        @Override
        public void run() {
            // Sets the FlagSetter flag after FileUtils.restoreFiles returns, then asks the UI
            // thread to refresh.
            FileUtils.restoreFiles(activity, items);
            activity.flagSetter.setFlag(true);
            activity.uiHandler.sendEmptyMessage(1);
        }

    }
    final class DeleteSelectedTask implements Runnable {
        final FileRecycleActivity activity;
        final List items;
        DeleteSelectedTask(FileRecycleActivity activity, List items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public void run() {
            FileUtils.deleteFiles(activity, items);
            activity.uiHandler.sendEmptyMessage(1);

        }
    }
    /**
     * Prunes flagged items, then shows the list if any batch is left or the dn panel with message
     * mq if not, and dismisses any progress dialog still held.
     */
    static void refreshView(FileRecycleActivity activity) {
        activity.removeSelectedItems();
        activity.adapter.notifyDataSetChanged();
        if(activity.groups.size() > 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.dm).setVisibility(View.GONE);
            activity.findViewById(R.id.dn).setVisibility(View.GONE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.findViewById(R.id.dm).setVisibility(View.GONE);
            activity.findViewById(R.id.dn).setVisibility(View.VISIBLE);
            ((AQuery) new AQuery(activity).id(R.id.vx)).text(R.string.mq);
        }
        if(activity.progressDialog!=null && !activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        // Destroys the shared ShellUtils process, if one is held, and clears the reference so
        // later code sees none.
        if(ShellUtils.shellProcess != null) {
            try {
                ShellUtils.shellProcess.destroy();
                ShellUtils.shellProcess = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        if(cleaned || themeChanged) {
            Intent intent = new Intent(FileRecycleActivity.this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mainpageTab",2);
            intent.putExtra("animator", false);
            startActivity(intent);
        }
        this.finish();

    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            // While loading is true the empty-state check waits for the load-finished message
            // instead.
            if(!loading) {
                updateEmptyView();
            }
        } catch(Exception e) {}
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }
    private void updateEmptyView() {
        this.loading = false;
        if(groups.size() > 0) {

            findViewById(R.id.fl).setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            findViewById(R.id.dm).setVisibility(View.GONE);
            findViewById(R.id.dn).setVisibility(View.VISIBLE);
            AQuery vf = new AQuery(this);
            ((AQuery) vf.id(R.id.vx)).text(R.string.mq);
            ((AQuery)((AQuery) vf.id(R.id.vz)).visibility(View.GONE)).clicked((View.OnClickListener)null);
            // With the "recycle_bin" preference off, the empty message gets the pr text appended
            // and the vz link appears, opening MainSettingActivity with fromRecycle set; with it
            // on, the link stays hidden.
            if(ApplicationEx.getPrefs((Context)this).getBoolean("recycle_bin", false)) {
                ((AQuery) vf.id(R.id.vx)).text(R.string.mq);
                ((AQuery)((AQuery) vf.id(R.id.vz)).visibility(View.GONE)).clicked((View.OnClickListener)null);
            } else {
                ((AQuery) vf.id(R.id.vx)).text(this.getString(R.string.mq)+this.getString(R.string.pr));
                ((AQuery)((AQuery) vf.id(R.id.vz)).visibility(View.VISIBLE)).text(Html.fromHtml(this.getString(R.string.ps)));
                ((AQuery) vf.id(R.id.vz)).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FileRecycleActivity.this, MainSettingActivity.class);
                        intent.putExtra("fromRecycle", true);
                        FileRecycleActivity.this.startActivity(intent);
                    }
                });
            }
        }
    }

}
