/*
 * Backs a single-choice list in which each row shows a title, an optional summary and a marker
 * image that differs on the selected row. The caller passes parallel title and summary lists plus
 * the selected position. setSelectedIndex only stores the new index, so the marker moves when rows
 * are next bound by getView.
 */
package com.cyterex.clean.view.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;

import java.util.List;

public final class RadioListAdapter extends BaseAdapter
{

	public RadioListAdapter( Context ctx, List titles, List summaries,
			int selectedIndex )
	{
		this.ctx = ctx;
		this.titles = titles;
		this.summaries = summaries;
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedIndex( int selectedIndex )
	{
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount( )
	{
		// The row count comes from titles alone, so titles must be non-null here even though
		// getView tolerates a null list.
		return titles.size( );
	}

	@Override
	public Object getItem( int arg0 )
	{
		return null;
	}

	@Override
	public long getItemId( int arg0 )
	{
		return 0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		// A list that is null or shorter than position yields null, which hides that text view;
		// entries are cast, so they must be CharSequence.
		CharSequence title = titles != null && titles.size( ) > position ? (CharSequence) titles.get( position ) : null;
		CharSequence summary = summaries != null && summaries.size( ) > position ? (CharSequence) summaries.get( position ) : null;
		
		// Recycled rows are reused as they are, so each view below is set again for the current
		// position.
		if ( convertView == null )
		{
			convertView = ( (LayoutInflater) ctx
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.fs,
					null );
		}
		TextView titleView = (TextView) convertView.findViewById( R.id.a15 );
		if ( title == null )
		{
			titleView.setVisibility( View.GONE );
		}
		else {
			titleView.setText( title );
		}
		TextView summaryView = (TextView) convertView.findViewById( R.id.a16 );
		if ( summary == null )
		{
			summaryView.setVisibility( View.GONE );
		}
		else {
			// Visibility is restored because a recycled row may have had its summary hidden for an
			// earlier position.
			summaryView.setVisibility( View.VISIBLE );
			summaryView.setText( summary );
		}
		ImageView imageView = (ImageView ) convertView.findViewById( R.id.a17 );
		// With selectedIndex 2, only row 2 gets the hd image and every other row gets he.
		if ( position == selectedIndex )
		{
			imageView.setImageResource( R.drawable.hd );
		}
		else {
			imageView.setImageResource( R.drawable.he );
		}
		return convertView;
	}
	
	private Context ctx;
	private List titles, summaries;
	private int selectedIndex = 0;
}
