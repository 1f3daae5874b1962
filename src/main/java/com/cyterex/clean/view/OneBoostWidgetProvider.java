/*
 * An app widget provider that, after the base class update, builds a fresh RemoteViews from
 * R.layout.es for each widget id. It binds taps on R.id.a2a to the base class's pending intent for
 * the "com.cyterex.clean.widget.BOOST" action and that id, then pushes the views to the
 * AppWidgetManager.
 */
package com.cyterex.clean.view;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.cyterex.clean.R;
import com.cyterex.clean.widget.BoostWidgetProvider;

/**
 * Widget for Widgetize Boost.
 */
public class OneBoostWidgetProvider extends BoostWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.es);

            views.setOnClickPendingIntent(R.id.a2a,
                    buildPendingIntent(context, widgetId, "com.cyterex.clean.widget.BOOST"));

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

}
