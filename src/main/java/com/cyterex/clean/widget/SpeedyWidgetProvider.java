/*
 * Provides the widget with three buttons whose taps come back to this provider as
 * ACTION_START_TASK, ACTION_START_MAIN and ACTION_BOOST broadcasts. onReceive runs the base
 * handling first, so taps also start MainService when needed and boosts go through the base class,
 * then opens TaskActivity or MainActivity for the other two.
 */
package com.cyterex.clean.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.TaskActivity;

public class SpeedyWidgetProvider extends BoostWidgetProvider
{

	public SpeedyWidgetProvider( )
	{}
	
	@SuppressLint( "InlinedApi" )
	private static void startTargetActivity( Context context, Class<?> clazz )
	{
		Intent intent = new Intent( );
		intent.setClass( context, clazz );
		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK needs
		// API 11, so older systems fall back to CLEAR_TOP, and the lint check is suppressed
		// because the constant is only used behind that check.
		intent.setFlags( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
				( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK )
				: ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
		context.startActivity( intent );
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		super.onReceive( context, intent );
		String action = intent.getAction( );
		if ( BoostWidgetManager.ACTION_START_MAIN.equals( action ) )
		{
			startTargetActivity( context, MainActivity.class );
		}
		else if ( BoostWidgetManager.ACTION_START_TASK.equals( action ) )
		{
			startTargetActivity( context, TaskActivity.class );
		}
	}

	@Override
	public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[ ] appWidgetIds )
	{
		// The base class first redraws all enabled widgets; each id then gets click intents
		// carrying its own widget id.
		super.onUpdate( context, appWidgetManager, appWidgetIds );
		for ( int i : appWidgetIds )
		{
			RemoteViews remoteViews = new RemoteViews(
					context.getPackageName( ), R.layout.ga );
			remoteViews.setOnClickPendingIntent( R.id.a63,
					buildPendingIntent( context, i, BoostWidgetManager.ACTION_START_TASK ) );
			remoteViews.setOnClickPendingIntent( R.id.a62,
					buildPendingIntent( context, i,
							BoostWidgetManager.ACTION_START_MAIN ) );
			remoteViews.setOnClickPendingIntent( R.id.a61,
					buildPendingIntent( context, i,
							BoostWidgetManager.ACTION_BOOST ) );
			appWidgetManager.updateAppWidget( i, remoteViews );
		}
	}
}
