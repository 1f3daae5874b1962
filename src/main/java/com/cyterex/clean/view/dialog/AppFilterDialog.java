/*
 * Lets the user pick apps in a grid, then stores the choice as a preference. JunkListAdapter2
 * shows items, and grid item clicks go to a SelectionItemClickListener that receives this dialog,
 * so it can reach the package-visible items and selectedItems lists. The confirm button joins the
 * command of every selected TaskInfo into the "notification_filter_app" preference, dismisses the
 * dialog and asks the callback to refresh. The scroll listener pauses icon loading while the grid
 * moves.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.JunkListAdapter2;
import com.cyterex.clean.model.bean.TaskInfo;
import com.cyterex.util.AppIconLoader2;

import java.util.List;

public final class AppFilterDialog extends Dialog {

    private Context context;

    /**
     * All entries shown in the grid, handed directly to the adapter.
     */
    List items;

    /**
     * The current selection. Each element must be a TaskInfo, because the confirm handler casts
     * every element.
     */
    List selectedItems;

    private GridView gridView;

    private JunkListAdapter2 adapter;

    /**
     * Called after the selection is saved. It is used without a null check, so the constructor
     * must receive a non-null callback.
     */
    private RefreshCallback callback;

    private ApplicationEx application;

    public AppFilterDialog(Context context, List items, List selectedItems, RefreshCallback callback) {
        super(context, R.style.ex);

        this.context = context;

        // Casting to ApplicationEx requires the app's Application class to be ApplicationEx,
        // otherwise the constructor throws.
        application = (ApplicationEx) context.getApplicationContext();

        this.items = items;

        this.selectedItems = selectedItems;

        this.callback = callback;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.co);

        // Junk list view
        gridView = findViewById(R.id.du);
        adapter = new JunkListAdapter2(context, items);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new SelectionItemClickListener(this));

        ((TextView) findViewById(R.id.nr))
                .setOnClickListener(new View.OnClickListener() {

                    final AppFilterDialog dialog = AppFilterDialog.this;

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        ((TextView) findViewById(R.id.ns))
                .setOnClickListener(new View.OnClickListener() {

                    final AppFilterDialog dialog = AppFilterDialog.this;

                    @Override
                    public void onClick(View view) {
                        // Builds a comma-terminated list. For example, commands "a" and "b" give
                        // "a,b," and an empty selection gives "".
                        StringBuilder sb = new StringBuilder("");
                        for (int i = 0; i < dialog.selectedItems.size(); i++) {
                            TaskInfo processMgrModel = (TaskInfo) dialog.selectedItems.get(i);
                            sb.append(processMgrModel.command).append(",");
                        }

                        ApplicationEx.getPrefs(
                                dialog.context)
                                .edit().putString("notification_filter_app", sb.toString()).apply();
                        // The dialog is dismissed before refresh, so the caller sees the saved
                        // preference once refresh runs.
                        dialog.dismiss();

                        dialog.callback.refresh();
                    }
                });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            final AppFilterDialog dialog = AppFilterDialog.this;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the grid is touched or flinging, the shared AppIconLoader2 is switched off
                // and the adapter uses cached icons. On idle, loading resumes and
                // notifyDataSetChanged redraws visible rows with fresh icons. The flag is a
                // singleton, so it also affects other users of the loader.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        AppIconLoader2.getInstance().enabled = false;
                        dialog.adapter.setLoadFromCache(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        AppIconLoader2.getInstance().enabled = true;
                        dialog.adapter.setLoadFromCache(false);
                        dialog.adapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        AppIconLoader2.getInstance().enabled = false;
                        dialog.adapter.setLoadFromCache(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

    }
}
