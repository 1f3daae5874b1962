/*
 * Base for the boost widgets: it records in BoostWidgetManager which provider classes currently
 * have instances, starts MainService when the manager is not running, and turns ACTION_BOOST taps
 * into a boost. onUpdate redraws all enabled widgets from a fresh memory reading and then
 * broadcasts ACTION_UPDATE. Subclasses add their own buttons and call super first so these steps
 * still run.
 */
package com.cyterex.clean.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.cyterex.clean.service.MainService;
import com.cyterex.util.MemoryUtil;

public abstract class BoostWidgetProvider extends AppWidgetProvider
{
	public BoostWidgetProvider( )
	{
		super( );
	}

	/**
	 * Extras are not part of PendingIntent matching, so with request code 0 and
	 * FLAG_UPDATE_CURRENT the latest call overwrites the widget id of the earlier one for the same
	 * action.
	 */
	public PendingIntent buildPendingIntent( Context context, int appWidgetId, String action )
	{
		Intent intent = new Intent( );
		intent.setClass( context, getClass( ) );
		intent.setAction( action );
		intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
		return PendingIntent.getBroadcast( context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT );
	}

	@Override
	public void onDeleted( Context context, int[ ] appWidgetIds )
	{
		super.onDeleted( context, appWidgetIds );
	}

	@Override
	public void onDisabled( Context context )
	{
		super.onDisabled( context );
		// Called when the last instance of this class is removed, so its name leaves the stored
		// set.
		BoostWidgetManager.getInstance( context ).setProviderEnabled( context,
				getClass( ).getName( ), false );
	}

	@Override
	public void onEnabled( Context context )
	{
		super.onEnabled( context );
		BoostWidgetManager.getInstance( context ).setProviderEnabled( context,
				getClass( ).getName( ), true );
	}

	/**
	 * Static in the base class, so one 2-second window covers taps on every widget of every
	 * subclass: taps at 10000 ms and 12100 ms boost, one at 11500 ms is ignored.
	 */
	private static long lastClickTime = 0;

	@Override
	public void onReceive( Context context, Intent intent )
	{
		super.onReceive( context, intent );
		String action = intent.getAction( );
		if ( !BoostWidgetManager.isRunning( ) )
		{
			try
			{
				// Runs for every broadcast while the manager is not registered; a failed start
				// only prints its stack trace.
				context.startService( new Intent( context, MainService.class ) );
			}
			catch ( Exception e )
			{
				e.printStackTrace( );
			}
		}

		if ( BoostWidgetManager.ACTION_BOOST.equals( action ) )
		{
			long curTime = System.currentTimeMillis( );
			if ( curTime - lastClickTime < 2000 )
			{
				return;
			}
			lastClickTime = curTime;
			// Without a registered manager the service is started and the same ACTION_BOOST is
			// re-sent for this widget id.
			if ( BoostWidgetManager.isRunning( ) )
			{
				BoostWidgetManager.getInstance( context ).boost( );
			}
			else
			{
				Intent mainService = new Intent( context, MainService.class );
				try
				{
					context.startService( mainService );
					// The boost is sent again for the started service; it is this click, not a new one.
					lastClickTime = 0;
					PendingIntent pendingIntent = buildPendingIntent( context,
							intent.getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID,
									-1 ),
							BoostWidgetManager.ACTION_BOOST );
					pendingIntent.send( );
				}
				catch ( PendingIntent.CanceledException e )
				{
					e.printStackTrace( );
				}
			}
		}

		// Launcher actions that carry a widget id trigger a redraw of just that id; -1 means no id
		// was supplied.
		int id = intent.getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID,
				-1 );
		if ( ("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE".equals( action ) ||
				"mobi.intuitit.android.hpp.ACTION_READY".equals( action )) && id != -1 )
		{
			onUpdate( context, AppWidgetManager.getInstance( context ), new int[ ] { id } );
		}
	}

	@Override
	public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[ ] appWidgetIds )
	{
		super.onUpdate( context, appWidgetManager, appWidgetIds );
		BoostWidgetManager wm = BoostWidgetManager.getInstance( context );
		long total = MemoryUtil.getTotalMemory( );
		long free = MemoryUtil.getAvailableMemory( context );
		int percent = wm.computePercent( total, free );
		wm.updateWidgets( percent );

		// Re-adds this class on every update, not only in onEnabled.
		wm.setProviderEnabled( context, getClass( ).getName( ), true );
		Intent intent = new Intent( );
		intent.setAction( BoostWidgetManager.ACTION_UPDATE );
		context.sendBroadcast( intent ); // 更新widget显示
	}

	protected boolean enabled = false;
}
