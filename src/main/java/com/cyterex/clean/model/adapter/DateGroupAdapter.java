/*
 * Shows recycle batches as list rows, each with a day number derived from the batch date, a group
 * check mark and a grid of thumbnails backed by a ThumbnailGridAdapter. Every grid shares this
 * adapter's callback. Taps on a thumbnail or on a row's mask therefore come back here, where the
 * RecycleBatch and FileRecycle flags are updated and the on-screen row views are repainted
 * directly instead of being rebound. The ListView passed in is used only to find those visible
 * rows.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.FileRecycle;
import com.cyterex.clean.model.entry.RecycleBatch;
import com.cyterex.clean.view.MyGridView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class DateGroupAdapter
  extends BaseAdapter
{
  private List<RecycleBatch> groups = null;
  
  private Context context = null;
  
  private ListView listView = null;
  
  public DateGroupAdapter(Context context, List groups, ListView listView)
  {
    this.context = context;
    this.groups = groups;
    this.listView = listView;
  }
  
  public final RecycleBatch getGroup(int position)
  {
    return (RecycleBatch)this.groups.get(position);
  }
  
  @Override
  public final int getCount()
  {
    return this.groups.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    return getGroup(position);
  }
  
  @Override
  public final long getItemId(int position)
  {
    return 0L;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    RecycleBatch group = getGroup(position);
    if (convertView == null)
      convertView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.fl, null);
    Calendar date = group.getDate();
    Calendar today = Calendar.getInstance();
    // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so today becomes the
    // current date at midnight; leftover milliseconds vanish in the division by 1000 below.
    today.set(11, 0);
    today.set(12, 0);
    today.set(13, 0);
    // The difference is taken in whole seconds, then truncated toward zero into days. A date 36
    // hours after midnight gives 129600 s, day 1, and shows 8; one 12 hours before midnight gives
    // -43200 s, day 0, and shows 7.
    long dates = (int)(date.getTime().getTime() / 1000L) - 
      (int)(today.getTime().getTime() / 1000L);
    int day = (int)(dates / 3600L / 24L);
    ((TextView)convertView.findViewById(R.id.a3u)).setText(String.valueOf(day + 7));
    TextView dayView = (TextView)convertView.findViewById(R.id.a3v);
    if (day + 7 > 1) {
      dayView.setText(R.string.h2);
    } else {
      dayView.setText(R.string.h1);
    }
    TextView selected = (TextView)convertView.findViewById(R.id.js);
    if (group.isChecked()) {
      selected.setBackgroundResource(R.drawable.i3);
    } else {
      selected.setBackgroundResource(R.drawable.mf);
    }
    View mask = convertView.findViewById(R.id.a3t);
    mask.setTag(Integer.valueOf(position));
    mask.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        DateGroupAdapter.this.callback.onGroupToggled(
          ((Integer)v.getTag()).intValue());
      }
    });
    MyGridView gridView = (MyGridView)convertView.findViewById(R.id.a3w);
    // A new grid adapter is built on every bind, carrying the row position so that its taps name
    // this group.
    ThumbnailGridAdapter tga = new ThumbnailGridAdapter(this.context, group
      .getItems(), position, this.callback);
    gridView.setAdapter(tga);
    return convertView;
  }
  
  /**
   * Shared by every thumbnail grid and by the row masks; it edits the model and repaints visible
   * views in place.
   */
  GridEventListener callback = new GridEventListener()
  {
    @Override
    public final void onGroupToggled(int position)
    {
      RecycleBatch group = DateGroupAdapter.this.getGroup(position);
      // Maps the adapter position to a child of the ListView, so the row must be on screen, since
      // getChildAt counts only visible rows.
      View groupView = 
        DateGroupAdapter.this.listView.getChildAt(
        position - DateGroupAdapter.this.listView.getFirstVisiblePosition());
      GridView gridView = (GridView)groupView.findViewById(R.id.a3w);
      // Only the grid's current child views are repainted here. Every item's flag is still set
      // below, so other cells take the new state from isRecycled when they are next bound.
      int childCount = gridView.getChildCount();
      // Toggles the whole batch: a checked group clears every item and every mark, while an
      // unchecked one sets them all.
      if (group.isChecked())
      {
        
        groupView.findViewById(R.id.js).setBackgroundResource(R.drawable.mf);
        Iterator items = group.getItems().iterator();
        while (items.hasNext())
        {
          FileRecycle fu = (FileRecycle)items.next();
          fu.setRecycled(false);
        }
        group.setChecked(false);
        for (int i = 0; i < childCount; i++)
        {
          View view = gridView.getChildAt(i);
          if (view != null) {
            view.findViewById(R.id.gl).setBackgroundResource(R.drawable.mf);
          }
        }
      }
      else
      {
        
        groupView.findViewById(R.id.js).setBackgroundResource(R.drawable.i3);
        Iterator items = group.getItems().iterator();
        while (items.hasNext())
        {
          FileRecycle fu = (FileRecycle)items.next();
          fu.setRecycled(true);
        }
        group.setChecked(true);
        for (int i = 0; i < childCount; i++)
        {
          View view = gridView.getChildAt(i);
          if (view != null) {
            view.findViewById(R.id.gl).setBackgroundResource(R.drawable.i3);
          }
        }
      }
    }
    
    // position is the group index the grid was built with. The group flag and its mark simply take
    // the value the last item toggle passed, without looking at the other items.
    @Override
    public final void onItemToggled(int position, boolean checked)
    {
      
      View groupView = 
        DateGroupAdapter.this.listView.getChildAt(
        position - DateGroupAdapter.this.listView.getFirstVisiblePosition());
      TextView selected = (TextView)groupView.findViewById(R.id.js);
      RecycleBatch group = DateGroupAdapter.this.getGroup(position);
      group.setChecked(checked);
      if (checked) {
        selected.setBackgroundResource(R.drawable.i3);
      } else {
        selected.setBackgroundResource(R.drawable.mf);
      }
    }
  };
}
