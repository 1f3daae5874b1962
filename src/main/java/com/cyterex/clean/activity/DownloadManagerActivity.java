/*
 * Lists downloaded files in five tabbed categories and deletes the selected ones one at a time.
 * onCreate starts a StorageScanner, whose EventBus events are forwarded as messages to handler on
 * the main thread. Message 0 collects each AppInfo into items, and message 1 builds the tab
 * fragments over that shared list. Cleaning starts in startClean(), which sends message 3 for the
 * first entry; a worker thread deletes the path and replies with 2 on success or drops the node
 * from selectedItems on failure. Either way message 4 runs cleanNext(), which moves to the next
 * entry or calls onCleanFinished().
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.StorageScanner;
import com.cyterex.clean.apkmanager.CategoryListFragment;
import com.cyterex.clean.model.adapter.FileListAdapter;
import com.cyterex.clean.model.adapter.GroupedFileAdapter;
import com.cyterex.clean.model.adapter.TabFragmentAdapter;
import com.cyterex.clean.model.bean.AppInfo;
import com.cyterex.clean.model.event.AppInfoHolder;
import com.cyterex.clean.model.event.ScanFinishedEvent;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.OnPageChangedListener;
import com.cyterex.clean.view.TabPageIndicator;
import com.cyterex.clean.view.dialog.ConfirmCallback;
import com.cyterex.clean.view.dialog.HtmlMessageDialog;
import com.cyterex.clean.view.dialog.StorageInfoDialog;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载管理列表界面，支持多个分类并分页展示
 */
public class DownloadManagerActivity extends FragmentActivity {
    /**
     * Filled by message 0 during the scan, passed to every fragment by initFragments, and shrunk
     * by message 2 after each successful delete.
     */
    private List<TreeNode> items = null;

    private Button cleanButton = null;
    private ListView listView = null;
    private ViewPager viewPager = null;
    private TabPageIndicator tabIndicator = null;
    private FileListAdapter itemAdapter = null;
    private CategoryListFragment currentFragment = null;
    private TabFragmentAdapter pagerAdapter = null;

    /**
     * Tab页标题
     */
    private int[] tabTitleIds = {R.string.bw, R.string.le, R.string.hx, R.string.dm, R.string.nh};

    /**
     * Called by a fragment after the user acts on it. Tab 0 holds every item and tabs 1 to 4 each
     * hold one category, so a change on tab 0 refreshes all category tabs, and a change on a
     * category tab only needs tab 0 refreshed.
     */
    private ActionCallback fragmentListener = new ActionCallback() {
        @Override
        public void onAction() {
            refreshSize();
            if (currentFragment.getIndex() == 0) {
                //同步刷新
                pagerAdapter.getFragment(1).refreshView();
                pagerAdapter.getFragment(2).refreshView();
                pagerAdapter.getFragment(3).refreshView();
                pagerAdapter.getFragment(4).refreshView();
            } else {
                pagerAdapter.getFragment(0).refreshView();
            }
        }
    };
    private List<TreeNode> selectedItems = null;
    /**
     * Created as a field while the activity is built, so it handles messages on the main thread.
     * Codes: 0 adds a scanned item, 1 builds the tabs, 2 removes a deleted item, 3 deletes one
     * item, 4 advances to the next.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case 0: {
                        AppInfo i = (AppInfo) msg.obj;
                        TreeNode item = new TreeNode();
                        item.setData(i);
                        //重复的路径仍会被加入
                        for (TreeNode t : items) {
                            if (((AppInfo) t.getData()).path.equalsIgnoreCase(i.path)) {
                            }
                        }
                        items.add(item);

                    }
                    break;
                    // The scan has finished, so items is complete and the tabs can be built over
                    // it.
                    case 1:
                        if (!isFinishing()) {
                            initFragments();
                        }
                        break;
                    // The delete succeeded. The node leaves the shared list, and then the tab not
                    // on screen is told too: from tab 0 it is the category tab at category + 1
                    // (category 2 goes to tab 3), otherwise tab 0. Message 4 follows 100 ms later.
                    case 2: {
                        TreeNode item = (TreeNode) msg.obj;
                        items.remove(item);
                        if (currentFragment.getIndex() == 0) {
                            pagerAdapter.getFragment(((AppInfo) item.getData()).category + 1).removeItem(item);
                        } else {
                            pagerAdapter.getFragment(0).removeItem(item);
                        }
                        currentFragment.refreshView();
                        handler.sendEmptyMessageDelayed(4, 100);
                    }
                    break;
                    // File deletion runs on its own thread so disk work never blocks the main
                    // thread; the result comes back through handler.
                    case 3: {
                        final TreeNode treeNode = (TreeNode) msg.obj;
                        Thread thread = new Thread() {

                            private TreeNode node = treeNode;

                            private boolean shouldNotify = true;

                            // Deletes breadth-first without recursion. Files are deleted as they
                            // are found and directories are queued; each dequeued directory is
                            // recorded in dirsToClear in the order it was reached, so a parent
                            // always comes before its children. If rootFile is a plain file,
                            // listFiles() returns null and only rootFile.delete() runs.
                            private void deleteRecursive(File rootFile) {
                                File file = null;
                                LinkedList<File> dirs = new LinkedList<File>();
                                try {
                                    File files[] = rootFile.listFiles();
                                    if (files != null) {
                                        for (int i = 0; i < files.length; i++) {
                                            file = files[i];
                                            if (file.isDirectory()) {
                                                dirs.add(file);
                                            } else {
                                                deleteFile(file);
                                            }
                                        }
                                        List<File> dirsToClear = new LinkedList<File>();
                                        while (!dirs.isEmpty()) {
                                            file = dirs.removeFirst();
                                            if (file.isDirectory()) {
                                                dirsToClear.add(file);
                                                try {
                                                    files = file.listFiles();
                                                    if (files != null) {
                                                        for (int i = 0; i < files.length; i++) {
                                                            file = files[i];
                                                            if (file.isDirectory()) {
                                                                dirs.add(file);
                                                            } else {
                                                                deleteFile(file);
                                                            }
                                                        }
                                                    }
                                                } catch (OutOfMemoryError e) {

                                                }
                                            } else {
                                                deleteFile(file);
                                            }
                                        }
                                        // Walking dirsToClear backwards removes children before
                                        // parents, because File.delete() fails on a directory that
                                        // is not empty. For a, a/b and a/b/c the order is a/b/c,
                                        // a/b, a.
                                        for (int i = dirsToClear.size(); i > 0; i--) {
                                            dirsToClear.get(i - 1).delete();
                                        }
                                        dirs.clear();
                                        dirsToClear.clear();
                                    }
                                    rootFile.delete();
                                } catch (OutOfMemoryError e) {

                                }
                            }

                            // The result is ignored; whether the whole delete worked is judged
                            // afterwards only by whether the root path still exists.
                            private void deleteFile(File file) {
                                if (!file.delete()) {
                                }
                            }

                            @Override
                            public void run() {
                                File root = new File(((AppInfo) node.getData()).path);
                                deleteRecursive(root);
                                // A root that is still present counts as a failure even if some of
                                // its contents were removed.
                                shouldNotify = !root.exists();
                                if (shouldNotify) {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    msg.obj = node;
                                    handler.sendMessage(msg);
                                } else {
                                    // On failure the node stays in items and in the tabs. Taking
                                    // it out of selectedItems on the main thread keeps its size
                                    // out of the total that onCleanFinished reports, and message 4
                                    // still moves on.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectedItems.remove(node);
                                            handler.sendEmptyMessage(4);
                                        }
                                    });
                                }
                            }
                        };
                        thread.start();
                    }
                    break;
                    // Message 4 follows both outcomes of message 3, so cleaning continues past an
                    // item that could not be deleted.
                    case 4: {
                        cleanNext();
                    }
                    break;
                    default:
                        break;
                }

            }
        }
    };

    /**
     * 更新按钮，显示当前可清理的大小
     */
    private void updateCleanButton(long size) {
        // The button is looked up lazily so this works even if it is called before onCreate has
        // stored it.
        if (cleanButton == null) {
            cleanButton = (Button) findViewById(R.id.is);
        }
        if (cleanButton != null) {
            String clean = getString(R.string.o4);
            // A size of 0 shows only the label, so the button shows no size before anything is
            // selected.
            if (size == 0) {
                cleanButton.setText(clean);
            } else {
                cleanButton.setText(clean + " " + FileSizeFormatter.formatSizeOrZero(size));
            }
            cleanButton.setTextColor(getResources().getColor(R.color.f3));
            // Theme values "0" to "3" each pick a background and anything else uses the last one.
            // A preference that is not a number makes parseInt throw.
            int type = Integer.parseInt(ApplicationEx.getPrefs(this).getString("theme", "0"));
            if (type == 0) {
                cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.e1));
            } else if (type == 1) {
                cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.e5));
            } else if (type == 2) {
                cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.e9));
            } else if (type == 3) {
                cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.e_));
            } else {
                cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ea));
            }
        }
    }


    /**
     * 刷新应用占用空间
     */
    private void refreshSize() {
        //统计当前选中选项
        if (currentFragment != null && currentFragment.getAdapter() != null) {
            // The size is taken from the adapter of the tab on screen, so switching tabs changes
            // what the button shows.
            updateCleanButton(currentFragment.getAdapter().getSelectedSize());
        }
    }

    /**
     * Puts the pager and the button back in place of the progress list. The dialog total covers
     * only the nodes still in selectedItems, which are the ones deleted successfully. With 10, 20
     * and 30 MB selected and the 20 MB item failing, it reports 40 MB.
     */
    private void onCleanFinished() {
        viewPager.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        cleanButton.setVisibility(View.VISIBLE);
        if (selectedItems != null && !isFinishing()) {
            long cleanedSize = 0;
            for (TreeNode t : selectedItems) {
                cleanedSize += ((AppInfo) t.getData()).size;
            }
            StorageInfoDialog dialog = new StorageInfoDialog(this, cleanedSize);
            if (!isFinishing()) {
                dialog.show();
            }
        }
        refreshSize();
        //通知ActionBar停止屏闪
        tabIndicator.setCleaning(false);
    }


    /**
     * Runs after the scan ends (message 1). All five fragments are given the same items list. An
     * offscreen limit of 5 keeps every tab alive, so getFragment(n).refreshView() reaches a live
     * fragment. Any failure here closes the activity.
     */
    private void initFragments() {
        try {
            List<Fragment> fragments = new ArrayList<Fragment>();
            for (int i = 0; i < tabTitleIds.length; i++) {
                CategoryListFragment fragment = CategoryListFragment.newInstance(i, getString(tabTitleIds[i]), items);
                fragment.setActionCallback(fragmentListener);
                fragments.add(fragment);
            }
            pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
            // Tab 0 is shown first, so currentFragment must point at it before any page change,
            // click or callback reads it.
            currentFragment = pagerAdapter.getFragment(0);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(5);
            viewPager.setVisibility(View.VISIBLE);
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setVisibility(View.VISIBLE);
            updateCleanButton(0);
            //结束加载界面
            findViewById(R.id.ib).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Index 0 of itemAdapter is always the item that was just processed. Removing it makes
     * getItem(0) the next one to send as message 3. The 100 ms delay paces the visible list; when
     * nothing is left, cleaning finishes.
     */
    private void cleanNext() {
        if (itemAdapter != null && itemAdapter.getCount() > 0) {
            itemAdapter.removeItem(0);
            itemAdapter.notifyDataSetChanged();
            if (itemAdapter.getCount() > 0) {
                // This runs from message 4 on the main thread, so the new Handler uses the main
                // looper.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        TreeNode item = (TreeNode) itemAdapter.getItem(0);
                        if (item != null) {
                            Message msg = Message.obtain();
                            msg.obj = item;
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            onCleanFinished();
                        }
                    }

                }, 100);
            } else {
                onCleanFinished();
            }
        } else {
            onCleanFinished();
        }
    }

    protected void startClean() {
        //启动Action栏的闪屏动画
        tabIndicator.setCleaning(true);
        // Only the tab on screen supplies the selection; selections on other tabs are not cleaned.
        List<TreeNode> selected = currentFragment.getAdapter().getSelectedItems();
        //保存当前被选中的项用于统计清理量
        selectedItems = new ArrayList<TreeNode>(selected);
        // selectedItems is a separate list, so whatever itemAdapter does with selected as items
        // are removed, the set used for the final total is kept.
        itemAdapter = new FileListAdapter(this, selected);
        viewPager.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.GONE);
        listView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
        // If the adapter has no first item, cleaning ends at once and the pager comes back.
        TreeNode item = (TreeNode) itemAdapter.getItem(0);
        if (item != null) {
            Message msg = Message.obtain();
            msg.obj = item;
            msg.what = 3;
            handler.sendMessage(msg);
        } else {
            onCleanFinished();
        }
    }

    @Override
    public void onBackPressed() {
        // Unregistering before leaving stops further scan events from reaching a closing activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<TreeNode>();

        SharedPreferences pref = ApplicationEx.getPrefs(this);
        // setTheme must come before setContentView to take effect. The accent colour resolved from
        // the chosen theme is then stored under "color" for other code to read.
        int type = Integer.parseInt(pref.getString("theme", "0"));
        if (type == 0) {
            setTheme(R.style.cz);
        } else if (type == 1) {
            setTheme(R.style.d0);
        } else if (type == 2) {
            setTheme(R.style.d1);
        } else if (type == 3) {
            setTheme(R.style.d2);
        } else {
            setTheme(R.style.d3);
        }
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.b, typedValue, true);
        pref.edit().putInt("color", typedValue.data).apply();
        setContentView(R.layout.af);

        viewPager = (ViewPager) findViewById(R.id.i_);
        tabIndicator = (TabPageIndicator) findViewById(R.id.i9);
        tabIndicator.setVisibility(View.GONE);
        // currentFragment follows the visible tab, which decides what refreshSize counts, what
        // startClean deletes, and which branch fragmentListener takes.
        tabIndicator.setmOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageChanged(int currentPosition) {
                currentFragment = pagerAdapter.getFragment(currentPosition);
                currentFragment.refreshView();
                refreshSize();
            }
        });
        listView = (ListView) findViewById(R.id.ia);
        cleanButton = (Button) findViewById(R.id.is);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment != null) {
                    GroupedFileAdapter adapter = currentFragment.getAdapter();
                    // Without a selection the user gets a toast; otherwise deletion starts only
                    // after the dialog is confirmed.
                    if (adapter == null || !adapter.hasSelectedChild()) {
                        Toast.makeText(DownloadManagerActivity.this, R.string.qm, Toast.LENGTH_LONG).show();
                    } else {
                        //删除前弹出对话框确认
                        HtmlMessageDialog dialog = new HtmlMessageDialog(DownloadManagerActivity.this);
                        dialog.setListener(new ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                startClean();
                            }
                        });
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                }
            }
        });
        //设置ActionBar
        AQuery cb = new AQuery(this);
        cb.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(-1)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //注册事件监听
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registering before the scanner starts ensures no AppInfoHolder or ScanFinishedEvent
            // is posted before this activity can receive it.
            EventBus.getDefault().register(this);
        }
        //显示加载界面
        findViewById(R.id.ib).setVisibility(View.VISIBLE);
        //启动扫描线程
        new StorageScanner(this).start();
    }

    /**
     * Both event handlers only forward to handler. They run on the scan thread that posts the
     * events, so the messages are sent, and items is touched, in the order the scan posts them.
     */
    public void onEventBackgroundThread(ScanFinishedEvent e) {
        handler.sendEmptyMessage(1);
    }

    public void onEventBackgroundThread(AppInfoHolder e) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = e.appInfo;
        handler.sendMessage(message);
    }

    /**
     * Nothing is saved: a restored CategoryListFragment would have neither its index nor its
     * items, and the pager would show it in place of the ones initFragments makes after the new
     * scan.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared flag is cleared on pause and set on resume, so it is true only while this
        // screen is in the foreground.
        ApplicationEx.inForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationEx.inForeground = true;
        // Logs one count event per resume, keyed by the class's simple name.
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Unregistering here covers every way of leaving other than the back button, so the
        // EventBus does not keep a reference to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
