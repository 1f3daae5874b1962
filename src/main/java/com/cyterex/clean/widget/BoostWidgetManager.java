/*
 * Keeps the home-screen boost widgets showing the share of memory in use, and runs memory cleaning
 * when a widget asks. One process-wide instance holds the context, the set of enabled provider
 * classes (stored as a "|"-joined string in the "onetap_widget" preferences) and two values:
 * percent, the last computed reading, and displayedPercent, the last one drawn. register hooks up
 * the update broadcast and EventBus, and release undoes that. Every change of the shown value goes
 * through animateProgress, which redraws step by step on the calling thread, while cleaning runs
 * on a single background thread and reports back through a main-looper Handler.
 */
package com.cyterex.clean.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.event.IntRecord;
import com.cyterex.clean.model.event.SizePair;
import com.cyterex.clean.view.CircleProgressBar;
import com.cyterex.clean.view.OneBoostWidgetProvider;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.Preferences;
import com.cyterex.util.ProgressListener;
import com.cyterex.util.ToastUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class BoostWidgetManager
{
	private static BoostWidgetManager getInstance( )
	{
		return instance;
	}
	
	/**
	 * Double-checked locking sets appContext only from the first caller's application context;
	 * later callers get the same instance unchanged, though register and release replace the
	 * field.
	 */
	public static BoostWidgetManager getInstance( Context context )
	{
		if ( getInstance( ).appContext == null )
		{
			synchronized ( getInstance( ) )
			{
				if ( getInstance( ).appContext == null )
				{
					getInstance( ).appContext = context.getApplicationContext( );
				}
			}
		}
		return getInstance( );
	}

	private static BoostWidgetManager instance = new BoostWidgetManager( );

	private Context appContext;

	private Set<Class<?>> enabledProviders = new HashSet<Class<?>>( );

	private Executor executor = Executors.newSingleThreadExecutor( );

	private int percent = 0;
	private int displayedPercent = 0;

	/**
	 * Fires on ACTION_UPDATE only while registered, animating from the last drawn value to a fresh
	 * reading.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver( )
	{
		
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if ( BoostWidgetManager.ACTION_UPDATE.equals( intent.getAction( ) ) )
			{
				long total = MemoryUtil.getTotalMemory( );
				long free = MemoryUtil.getAvailableMemory( appContext );
				int p = computePercent( total, free );
				animateProgress( displayedPercent, p );
			}
		}

	};

	/**
	 * Returns the used share as a whole percent and also stores it in percent; total 2000 and free
	 * 500 give round(1500/2000*100) = 75.
	 */
	public int computePercent( long total, long free )
	{
		percent = (int) Math.round( (float) ( total - free ) / total * 1.0 * 100 );
		return percent;
	}
	
	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means intents differ only by target class and
	 * action, so each button action gets its own PendingIntent.
	 */
	protected PendingIntent createPendingIntent( Context context, Class<?> providerClass, String action )
	{
		Intent intent = new Intent( );
		intent.setClass( context, providerClass );
		intent.setAction( action );
		return PendingIntent.getBroadcast( context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT );
	}
	
	public void updateWidgets( int percent )
	{
		// Stored first, so the next animation starts from whatever was last passed here, even if
		// nothing is drawn.
		this.displayedPercent = percent;
		if ( enabledProviders.size( ) == 0 )
		{
			// The set is filled lazily from preferences; with nothing stored the method draws
			// nothing.
			loadEnabledProviders( appContext );
			if ( enabledProviders.size( ) == 0 )
			{
				return;
			}
		}

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance( appContext );

		if ( enabledProviders.contains( SpeedyWidgetProvider.class ) )
		{
			RemoteViews remoteViews = new RemoteViews( appContext
					.getPackageName( ), R.layout.ga );
			remoteViews.setProgressBar( 2131493026, 100, percent, false );
			remoteViews.setTextViewText( R.id.a64, "" + percent + "%" );
			remoteViews.setTextColor( R.id.a64,
					appContext.getResources( ).getColor( R.color.du ) );
			remoteViews.setOnClickPendingIntent( R.id.a63,
					createPendingIntent( appContext, SpeedyWidgetProvider.class, ACTION_START_TASK ) );
			remoteViews.setOnClickPendingIntent( R.id.a62,
					createPendingIntent( appContext, SpeedyWidgetProvider.class, ACTION_START_MAIN ) );
			remoteViews.setOnClickPendingIntent( R.id.a61,
					createPendingIntent( appContext, SpeedyWidgetProvider.class, ACTION_BOOST ) );
			appWidgetManager.updateAppWidget( new ComponentName( appContext,
					SpeedyWidgetProvider.class ), remoteViews );
		}

		if ( enabledProviders.contains( OneBoostWidgetProvider.class )  )
		{
			// render the circular progress layout off-screen into a bitmap for the RemoteViews
			ViewGroup v = new RelativeLayout( appContext );
			((LayoutInflater) appContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) )
					.inflate( R.layout.g_, v, true );
			v.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT ) );
			// UNSPECIFIED lets the inflated layout report its natural size, and w and h then fix
			// the bitmap size.
			v.measure( View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ),
					View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
			int w = v.getMeasuredWidth( );
			int h = v.getMeasuredHeight( );

			TextView progressTextView = (TextView) v.findViewById( R.id.a33 );
			progressTextView.setText( percent + "%" );
			CircleProgressBar circleProgressBar = (CircleProgressBar) v.findViewById( R.id.n4 );
			circleProgressBar.setProgress( percent );
			v.requestLayout( );
			// Layout uses the size measured before the texts were set, so a longer text does not
			// grow the bitmap.
			v.layout( 0, 0, w, h );
			
			Bitmap bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_4444 );
			Canvas canvas = new Canvas( bmp );
			v.draw( canvas );
			
			RemoteViews remoteViews = new RemoteViews( appContext.getPackageName( ), R.layout.es );
			remoteViews.setImageViewBitmap( R.id.rq, bmp );
			remoteViews.setTextViewText( R.id.ps, "" + percent + "%" );
			remoteViews.setOnClickPendingIntent( R.id.a2a,
					createPendingIntent( appContext, OneBoostWidgetProvider.class, ACTION_BOOST ) );
			appWidgetManager.updateAppWidget( new ComponentName( appContext,
					OneBoostWidgetProvider.class ), remoteViews );
		}
	}

	public void setProviderEnabled( Context context, String classname,
			boolean enabled )
	{
		Preferences preferences = new Preferences( context,
				"onetap_widget" );
		String enableClasses = preferences.getString( "enable_widget",
				"" );
		// An empty stored string splits to one empty name, which loadProviderClass turns into
		// null, so it is never saved back.
		String[ ] classes = enableClasses.split( "\\|" );
		Set<String> classList = new HashSet<String>( Arrays.asList( classes ) );
		if ( enabled )
		{
			classList.add( classname );
		}
		else
		{
			classList.remove( classname );
			enabledProviders.remove( loadProviderClass( classname ) );
		}

		// Only names that resolve to a class are re-saved and added to the live set; stored "A|B"
		// plus enabling C writes all three in HashSet order, not insertion order.
		StringBuilder sb = new StringBuilder( classList.size( ) * 16 );
		for ( String c : classList )
		{
			Class<?> clazz = loadProviderClass( c );
			if ( clazz != null )
			{
				enabledProviders.add( clazz );
				sb.append( c ).append( "|" );
			}
		}
		if ( sb.indexOf( "|" ) != -1 )
		{// 移除末尾的分割符
			sb.deleteCharAt( sb.length( ) - 1 );
		}
		preferences.putString( "enable_widget", sb.toString( ) );
	}

	private static Class<?> loadProviderClass( String classname )
	{
		Class<?> clazz = null;
		// Null or blank names give null, and an unknown name prints its stack trace and also gives
		// null.
		if ( classname != null && !classname.trim( ).isEmpty( ) )
		{
			try
			{
				clazz = Class.forName( classname );
			}
			catch ( ClassNotFoundException e )
			{
				e.printStackTrace( );
			}
			catch ( ClassCastException e )
			{
				e.printStackTrace( );
			}
		}
		return clazz;
	}

	public void boost( )
	{
		// runBoost is queued on the single-thread executor, so boosts run one after another, while
		// the drop animation runs here and blocks the caller until it ends.
		if ( ApplicationEx.isBoostEnabled( ) )
		{
			ApplicationEx.boostStartTime = System.currentTimeMillis( );
			executor.execute( new Runnable( ) {
				@Override
				public void run( )
				{
					runBoost( );
				}
			} );
			int old = percent;
			// A stored value below 20 is replaced by a live reading before animating down to 0.
			if ( percent < 20 )
			{
				long total = MemoryUtil.getTotalMemory( );
				long free = MemoryUtil.getAvailableMemory( appContext );
				old = computePercent( total, free );
			}
			animateProgress( old, 0 );
		}
		else
		{
			ToastUtil.show( appContext, appContext.getString( R.string.ji ) );
			int old = displayedPercent;
			int old2 = percent;
			if ( percent < 20 )
			{
				long total = MemoryUtil.getTotalMemory( );
				long free = MemoryUtil.getAvailableMemory( appContext );
				old2 = computePercent( total, free );
			}
			// Both animations block, so the widget drops from the live reading to 0 and only then
			// climbs back to the value shown before.
			animateProgress( old2, 0 );
			animateProgress( 0, old );
		}
	}

	private long animateProgress( int start, int end )
	{
		long startTime = System.currentTimeMillis( );
		// Each pass draws value i through throttle and advances by the step it returns; the rising
		// branch adds one more to that step.
		if ( start > end )
		{
			for ( int i = start; i >= end; i -= throttle( i ) );
		}
		else
		{
			for ( int i = start; i <= end; i += throttle( i ) + 1 );
		}
		// The loop can step past end, so end is drawn once more to make sure it is shown.
		updateWidgets( end );
		return System.currentTimeMillis( ) - startTime;
	}

	private int throttle( int intervel )
	{
		int step = 1;
		long time = System.currentTimeMillis( );
		updateWidgets( intervel );
		// Each drawn value is given 5 ms; a faster draw sleeps for the rest, a slower one skips
		// values instead.
		long delay = 5 - ( System.currentTimeMillis( ) - time );
		if ( delay != 0 )
		{
			if ( delay > 0 )
			{
				SystemClock.sleep( delay );
			}
			else
			{
				// This works out to elapsed time divided by 5: a 12 ms draw gives delay -7 and
				// step (5+7)/5 = 2, while a 7 ms draw still gives 1.
				step = (int) ( ( 5 - delay ) / 5 ); // 向上取整
			}
		}
		return step;
	}

	private void runBoost( )
	{
		// isBoosting stays true until onRange, which makes onEventMainThread(IntRecord) ignore
		// live readings in the meantime.
		ApplicationEx.isBoosting = true;
		ToastUtil.getInstance( ).cleanMemory( appContext, new ProgressListener( ) {

			@Override
			public void onStep( int progress, long time )
			{
				// Runs on the cleaning thread, so the result goes to the main-looper handler with
				// progress in arg1 and time in obj.
				handler.obtainMessage(
						MSG_SHOW_BOOST_RESULT, progress, -1, time ).sendToTarget( );
			}

			@Override
			public void onRange( long start, long end )
			{
				// Posts used and total memory; the SizePair handler below turns them into the new
				// percent on the main thread.
				EventBus.getDefault( ).post(
						new SizePair( MemoryUtil.getTotalMemory( ) - MemoryUtil.getAvailableMemory( appContext ),
								MemoryUtil.getTotalMemory( ) ) );
				ApplicationEx.isBoosting = false;
			}
		} );
	}

	private void showBoostResult( long free, int killes )
	{
		// With percent 70 and free 400 MB of 2000 MB, realPercent is 20 and the widget animates
		// from 0 to 50.
		int realPercent = (int) Math.round( (float) free
				/ MemoryUtil.getTotalMemory( ) * 1.0 * 100 );
		animateProgress( 0, percent - realPercent );
		ToastUtil.show( appContext, Html.fromHtml( appContext.getString(
				R.string.v7, killes,
				(int) ( (double) free / 1024 / 1024 ) ) ) );
	}

	private static final int MSG_ANIMATE_PROGRESS = 0;
	private static final int MSG_SHOW_BOOST_RESULT = 1;

	/**
	 * Bound to the main looper, so boost results are drawn and toasted on the UI thread; onStep's
	 * time arrives as free and its progress as killes.
	 */
	private Handler handler = new Handler( Looper.getMainLooper( ), new Handler.Callback( ) {
		@Override
		public boolean handleMessage( Message msg )
		{
			switch ( msg.what )
			{
				case MSG_ANIMATE_PROGRESS:
					animateProgress( msg.arg1, msg.arg2 );
					break;
				case MSG_SHOW_BOOST_RESULT:
					showBoostResult( (Long) msg.obj, msg.arg1 );
					break;
			}
			return true;
		}
	} );

	public void loadEnabledProviders( Context context )
	{
		Preferences preferences = new Preferences( context,
				"onetap_widget" );
		String enableClasses = preferences.getString( "enable_widget",
				"" );
		String[ ] classes = enableClasses.split( "\\|" );
		for ( String c : classes )
		{
			Class<?> clazz = loadProviderClass( c );
			if ( clazz != null )
			{
				enabledProviders.add( clazz );
			}
		}
	}

	public static boolean isRunning( )
	{
		return running;
	}

	/**
	 * Read by the providers' broadcast handling to decide whether MainService must be started;
	 * volatile so the flag written by register and release is seen there.
	 */
	private volatile static boolean running = false;

	public static final String ACTION_UPDATE = "com.cyterex.clean.widget.UPDATE";
	public static final String ACTION_START_MAIN = "com.cyterex.clean.widget.START_MAIN_ACTIVITY";
	public static final String ACTION_START_TASK = "com.cyterex.clean.widget.START_BOOST_ACTIVITY";
	public static final String ACTION_BOOST = "com.cyterex.clean.widget.BOOST";

	public void release( )
	{
		running = false;
		// Unregisters from the same context passed to register, so release must follow a matching
		// register.
		appContext.unregisterReceiver( updateReceiver );
		// Swaps the stored context for its application context once unregistered.
		appContext = appContext.getApplicationContext( );
		if ( EventBus.getDefault( ).isRegistered( this ) )
		{
			EventBus.getDefault( ).unregister( this );
		}
	}

	public void register( Context serviceContext )
	{
		// The service context is kept and used for the receiver and later memory readings until
		// release.
		appContext = serviceContext;
		running = true;
		IntentFilter intentFilter = new IntentFilter( );
		intentFilter.addAction( ACTION_UPDATE );
		appContext.registerReceiver( updateReceiver, intentFilter );
		// Guarded because EventBus rejects registering the same subscriber twice.
		if ( !EventBus.getDefault( ).isRegistered( this ) )
		{
			EventBus.getDefault( ).register( this );
		}
	}

	public void onEventMainThread( SizePair sm )
	{
		int from = displayedPercent;
		// first is used and second is total memory, so used 1500 of total 2000 becomes
		// computePercent(2000, 500) = 75.
		percent = computePercent( sm.getSecond( ), sm.getSecond( ) - sm.getFirst( ) );
		animateProgress( from, percent );
	}

	public void onEventMainThread( IntRecord ir )
	{
		if ( !ApplicationEx.isBoosting )
		{
			int from = displayedPercent;
			long total = MemoryUtil.getTotalMemory( );
			long free = MemoryUtil.getAvailableMemory( appContext );
			int to = computePercent( total, free );
			animateProgress( from, to );
		}
	}

	private static final int[ ] progressColors = new int[ ] { R.color.dn, 2131493026, R.color.dq, R.color.dp };
}
