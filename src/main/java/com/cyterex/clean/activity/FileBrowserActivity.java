/*
 * Lists files for browsing and lets the user delete checked entries. onCreate reads the start path
 * and the section, position and subPosition extras, fills FileListAdapter2 through listItems and
 * adds a first breadcrumb. Row taps go deeper through openDirectory and back walks up; each step
 * swaps the adapter's list and pushes or pops a crumb in pathContainer. In regex or game_data mode
 * the top level is not a real folder listing but the include or exclude paths of the application's
 * PathFilter. Deletion runs on a worker thread that posts a ScanResult to EventBus for each
 * removed item, then signals the handler to close the dialog and redraw the list.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.FileListAdapter2;
import com.cyterex.clean.model.bean.FileSelection;
import com.cyterex.clean.model.bean.PathFilter;
import com.cyterex.clean.model.event.ScanResult;
import com.cyterex.clean.view.dialog.LoadingDialog;
import com.cyterex.util.DensityUtil;
import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileBrowserActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Starts as the path extra; onCreate replaces it with that path's parent once the path is
     * found to be absolute, and listItems, addPathView and onBackPressed compare paths against it
     * to spot the top level.
     */
    private String rootPath = "";
    private LinearLayout pathContainer = null;
    /**
     * Breadcrumb views in the order they were added; removePathView takes off the last one, and a
     * size of one means the user is at the first level.
     */
    private List<View> pathViews = null;
    /**
     * Folder whose children the adapter shows; onBackPressed steps up from it with getParentFile.
     */
    private File currentFile = null;
    private FileListAdapter2 adapter;
    /**
     * Row coordinates from the caller, copied into every ScanResult so subscribers can tell which
     * entry the freed sizes belong to.
     */
    private int section = -1;
    private int position = -1;
    private int subPosition = -1;
    private boolean regexMode = false;
    private boolean gameDataMode = false;
    /**
     * Set only in regex or game_data mode; its includes and excludes lists supply the virtual top
     * level and are pruned as their paths are deleted.
     */
    private PathFilter dataSource = null;
    private LoadingDialog progressDialog = null;
    /**
     * Created on the UI thread, so handleMessage runs there even though the deletion thread sends
     * the message; it does nothing once the activity is finishing.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            if(progressDialog != null) {
                progressDialog.cancel();
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        AQuery vf = new AQuery(this);
        ((AQuery)vf.id(R.id.cn)).text("File Browser");
        rootPath = getIntent().getStringExtra("path");
        section = getIntent().getIntExtra("section", -1);
        position = getIntent().getIntExtra("position", -1);
        subPosition = getIntent().getIntExtra("subPosition", -1);
        regexMode = getIntent().getBooleanExtra("regex", false);
        gameDataMode = getIntent().getBooleanExtra("game_data", false);
        // With neither mode set, dataSource stays null, and every read of it in this class sits
        // behind a regexMode or gameDataMode check.
        if(regexMode || gameDataMode) {
            dataSource = ((ApplicationEx)this.getApplication()).getPathFilter();
        }

        pathViews =  new ArrayList<View>();
        File file = new File(rootPath);
        currentFile = file;

        pathContainer = (LinearLayout)findViewById(R.id.g_);
        ListView fileList = (ListView)findViewById(R.id.id);
        // Built while rootPath still holds the path extra, so in regex or game_data mode the first
        // listing is the virtual top level.
        adapter = new FileListAdapter2(this, listItems(file));
        adapter.setCheckable(true);
        fileList.setAdapter(adapter);

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the tapped row, not the field of the same name. Folders open in
                // place; other files go to whatever intent DensityUtil.getOpenFileIntent builds
                // for the path.
                FileSelection f = (FileSelection)adapter.getItem(position);
                if (f.getFile().isDirectory()) {
                    openDirectory(FileBrowserActivity.this, f.getFile());
                } else {
                    FileBrowserActivity.this.startActivity(DensityUtil.getOpenFileIntent(f.getFile().getPath()));
                }
            }

        });

        // Runs before rootPath changes below, so in regex or game_data mode the first crumb shows
        // dataSource.title rather than the folder name.
        addPathView(file.getName());
        // Example: a path extra of "/sdcard/Download" is absolute, so rootPath becomes "/sdcard";
        // from then on the top-level checks match the starting folder's parent, which is the
        // folder onBackPressed rebuilds with new File(rootPath).
        if(file.getAbsolutePath().equals(rootPath)) {
            rootPath = file.getParentFile().getAbsolutePath();
        }
        ((AQuery)vf.id(R.id.cn)).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileBrowserActivity.this.finish();
            }
        });
        findViewById(R.id.ie).setOnClickListener(this);
    }
    /**
     * Returns fresh, unselected FileSelection entries. At the top level, regex mode takes them
     * from dataSource.includes and game_data mode from dataSource.excludes; anywhere else they are
     * the children of file, and a folder whose listFiles returns null gives an empty list.
     */
    private List<FileSelection> listItems(File file) {
        List<FileSelection> list;
        if(regexMode && file.getPath().equals(rootPath)) {
            list = new ArrayList<FileSelection>();
            for(String f : dataSource.includes) {
                File ff = new File(f);
                FileSelection s = new FileSelection();
                s.setSelected(false);
                s.setFile(ff);
                list.add(s);
            }
        } else if(gameDataMode && file.getPath().equals(rootPath)) {
            list = new ArrayList<FileSelection>();
            for(String f : dataSource.excludes) {
                File ff = new File(f);
                FileSelection s = new FileSelection();
                s.setSelected(false);
                s.setFile(ff);
                list.add(s);
            }
        } else {
            File[] listFiles = file.listFiles();
            list = new ArrayList<FileSelection>();
            if (listFiles != null) {
                for (File f : listFiles) {
                    FileSelection fi = new FileSelection();
                    fi.setSelected(false);
                    fi.setFile(f);
                    list.add(fi);
                }
            }
        }
        return list;
    }
    private void removePathView() {
        // The first crumb is never removed.
        if(pathViews.size()<=1) {
            return;
        }
        pathContainer.removeView(pathViews.remove(pathViews.size()-1));
        HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.ic);
        // The scroll is posted so it runs after the container has laid out again without the
        // removed crumb.
        hs.post(new Runnable() {

            @Override
            public void run() {
                HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.ic);
                hs.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

            }
        });
    }
    /**
     * open a directory, and generate its children items to
     * the list view
     */
    static void openDirectory(FileBrowserActivity browser, File file) {
        // currentFile changes before the crumb is added, so addPathView's top-level check sees the
        // newly opened folder.
        browser.adapter.setFiles(browser.listItems(file));
        browser.adapter.notifyDataSetChanged();
        browser.currentFile = file;
        browser.addPathView(file.getName());
    }

    /**
     * add a path segment view for the newly opened directory name
     */
    @SuppressLint("InflateParams")
    private void addPathView(String realPath) {
        if(isFinishing()) {
            return;
        }
        View pathView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dh, null);
        TextView pathName = (TextView) pathView.findViewById(R.id.sd);
        // Only a crumb for the top-level folder itself gets the PathFilter title; deeper folders
        // show realPath, which callers pass as the folder's name.
        if((regexMode || gameDataMode) && currentFile.getPath().equals(rootPath)) {
            pathName.setText(dataSource.title);
        } else {
            pathName.setText(realPath);
        }
        pathContainer.addView(pathView);
        pathViews.add(pathView);

        HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.ic);

        hs.post(new Runnable() {

            @Override
            public void run() {
                HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.ic);
                hs.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

            }
        });
    }

    public void onBackPressed() {
        // With one crumb or none the user is at the first level, so back leaves the activity.
        if(pathViews == null || pathViews.size()<=1) {
            super.onBackPressed();
            return;
        }
        File f = currentFile;
        if(regexMode) {
            File parent = f.getParentFile();
            // A directory that is itself an include path sits directly under the virtual top
            // level, so back returns to the list of include paths.
            if(dataSource.includes.contains(currentFile.getPath())) {
                currentFile = new File(rootPath);
                adapter.setFiles(listItems(currentFile));
                adapter.notifyDataSetChanged();
                removePathView();
            } else {
                // Otherwise back lists the real parent; currentFile is updated after the listing,
                // which listItems builds from its argument alone.
                adapter.setFiles(listItems(parent));
                adapter.notifyDataSetChanged();
                removePathView();
                currentFile = parent;
            }
        } else if(gameDataMode) {
            File parent = f.getParentFile();
            if(dataSource.excludes.contains(currentFile.getPath())) {
                currentFile = new File(rootPath);
                adapter.setFiles(listItems(currentFile));
                adapter.notifyDataSetChanged();
                removePathView();
            } else {
                adapter.setFiles(listItems(parent));
                adapter.notifyDataSetChanged();
                removePathView();
                currentFile = parent;
            }
        } else {
            // In plain browsing mode back always goes to the real parent folder.
            File parent = f.getParentFile();
            adapter.setFiles(listItems(parent));
            adapter.notifyDataSetChanged();
            removePathView();
            currentFile = parent;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.ie:
            final List<FileSelection> removeChecked = adapter.removeChecked();
            if(removeChecked.size()==0) {
                Toast.makeText(this, R.string.qm, Toast.LENGTH_LONG).show();
                return;
            }
            if(!isFinishing()) {
                // Not cancelable, so it stays until the handler cancels it after the worker
                // finishes.
                progressDialog = new LoadingDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            new Thread(){
                @Override
                public void run() {
                    for(FileSelection f : removeChecked) {
                        File file = f.getFile();
                        // Breadth-first walk: plain files are deleted as soon as they are listed,
                        // while each folder is queued, later listed, and recorded in dirs in the
                        // order it was reached.
                        final LinkedList<File> queue = new LinkedList<File>();
                        File[] list = null;
                        try {
                            list = file.listFiles();
                            if (list != null) {
                                for (int j = 0; j < list.length; j++) {
                                    if (list[j].isDirectory()) {
                                        queue.add(list[j]);
                                    } else {
                                        deleteFile(list[j]);
                                    }
                                }
                                final List<File> dirs = new LinkedList<File>();
                                while (!queue.isEmpty()) {
                                    File temp = queue.removeFirst();
                                    if (temp.isDirectory()) {
                                        dirs.add(temp);
                                        try {
                                            list = temp.listFiles();
                                            if (list != null) {
                                                for (int j = 0; j < list.length; j++) {
                                                    if (list[j].isDirectory()) {
                                                        queue.add(list[j]);
                                                    } else {
                                                        deleteFile(list[j]);
                                                    }
                                                }
                                            }
                                        } catch (OutOfMemoryError e) {
                                            // A listing that runs out of memory is skipped,
                                            // leaving that folder's contents in place, and the
                                            // walk goes on with the rest of the queue.
                                            continue;
                                        }
                                    } else {
                                        deleteFile(temp);
                                    }
                                }
                                // directories are removed deepest first, once their files are gone
                                for (int i = dirs.size(); i > 0; i--) {
                                    // A child folder is always recorded after its parent, so
                                    // reading dirs backwards reaches it first; for a/b/c below the
                                    // selection, dirs is [a, a/b, a/b/c] and deletion runs a/b/c,
                                    // a/b, a.
                                    dirs.get(i - 1).delete();
                                    dirs.get(i - 1).length();
                                }
                                queue.clear();
                                dirs.clear();
                            }
                            // Carries the length of the selected entry itself, read just before
                            // file.delete(); for a plain-file selection listFiles returns null, so
                            // the walk is skipped and only this part runs.
                            ScanResult result = new ScanResult();
                            result.first = section;
                            result.second = position;
                            result.third = subPosition;
                            result.size = file.length();
                            EventBus.getDefault().post(result);
                            // Dropping the path keeps the virtual top level from listing an entry
                            // that is gone.
                            if(regexMode) {
                                if(dataSource.includes.contains(file.getPath())) {
                                    dataSource.includes.remove(file.getPath());
                                }
                            } else if(gameDataMode) {
                                if(dataSource.excludes.contains(file.getPath())) {
                                    dataSource.excludes.remove(file.getPath());
                                }
                            }
                            file.delete();
                        } catch (OutOfMemoryError e) {
                        }
                    }
                    // The handler is signalled after a half-second pause whether or not every
                    // delete succeeded.
                    SystemClock.sleep(500);
                    handler.sendEmptyMessage(0);
                }

            }.start();
            break;
        }
    }

    private void deleteFile(File file) {
        // The size is read before deleting because length() reports 0 for a file that no longer
        // exists; the event and the PathFilter cleanup happen only when delete returns true.
        ScanResult result = new ScanResult();
        result.first = section;
        result.second = position;
        result.third = subPosition;
        result.size = file.length();
        if(file.delete()) {
            if(regexMode) {
                if(dataSource.includes.contains(file.getPath())) {
                    dataSource.includes.remove(file.getPath());
                }
            } else if(gameDataMode) {
                if(dataSource.excludes.contains(file.getPath())) {
                    dataSource.excludes.remove(file.getPath());
                }
            }

            EventBus.getDefault().post(result);
        }
    }
}
