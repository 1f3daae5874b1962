/*
 * Lists FileSelection entries, showing a folder icon and child count for directories, or a file
 * icon and formatted length for files, plus the last-modified date. When checkable is set, each
 * row shows a tap target that flips the entry's selected flag and repaints its mark in place.
 * removeChecked then takes the selected entries out of the shared list and returns them.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.FileSelection;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileListAdapter2
  extends BaseAdapter
{
  private List<FileSelection> files = null;
  
  private Context context = null;
  
  private boolean checkable = false;
  
  public FileListAdapter2(Context context, List files)
  {
    this.files = files;
    this.context = context;
  }
  
  /**
   * Collects selected entries in a first pass and removes them in a second, since removing from
   * the list while iterating it would throw ConcurrentModificationException. The list given to the
   * constructor or setFiles is changed in place, and no notifyDataSetChanged is issued here, so
   * the caller refreshes the view. With nothing selected, an empty list is returned.
   */
  public final List<FileSelection> removeChecked()
  {
    ArrayList cache = new ArrayList();
    Iterator files = this.files.iterator();
    while (files.hasNext())
    {
      FileSelection file = (FileSelection)files.next();
      if (file.isSelected()) {
        cache.add(file);
      }
    }
    files = cache.iterator();
    while (files.hasNext())
    {
      FileSelection file = (FileSelection)files.next();
      this.files.remove(file);
    }
    return cache;
  }
  
  public final void setFiles(List files)
  {
    this.files = files;
  }
  
  public final void setCheckable(boolean checkable)
  {
    this.checkable = checkable;
  }
  
  @Override
  public final int getCount()
  {
    return this.files == null ? 0 : this.files.size();
  }
  
  @Override
  public final Object getItem(int position)
  {
    return this.files == null ? null : this.files.get(position);
  }
  
  @Override
  public final long getItemId(int position)
  {
    return 0L;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    final FileSelection item = (FileSelection)getItem(position);
    if (convertView == null)
      convertView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.di, null);
    ImageView icon = (ImageView)convertView.findViewById(R.id.wj);
    TextView size = (TextView)convertView.findViewById(R.id.wk);
    TextView name = (TextView)convertView.findViewById(R.id.vm);
    if (item.getFile().isDirectory())
    {
    	icon.setImageResource(R.drawable.ir);
      size.setVisibility(View.GONE);
      // listFiles gives null on an I/O error, which is counted as 0; a folder named photos with
      // three entries shows as "photos (3) ".
      File[] children = item.getFile().listFiles();
      name.setText(item.getFile().getName() + " (" + 
        (children == null ? 0 : children.length) + ") ");
    }
    else
    {
      icon.setImageResource(R.drawable.in);
      size.setVisibility(View.VISIBLE);
      size.setText(FileSizeFormatter.formatSizeOrZero(
        item.getFile().length()));
      name.setText(item.getFile().getName());
    }
    ((TextView)convertView.findViewById(R.id.vn)).setText(DensityUtil.formatDate(
      item.getFile().lastModified()));
    if (this.checkable)
    {
      TextView select = (TextView)convertView.findViewById(R.id.gl);
      if (item.isSelected()) {
        select.setBackgroundResource(R.drawable.i3);
      } else {
        select.setBackgroundResource(R.drawable.mf);
      }
      View checkbox = convertView.findViewById(R.id.gk);
      checkbox.setVisibility(View.VISIBLE);
      // The tag is reset on every bind so that a recycled row toggles the entry it now shows.
      checkbox.setTag(item);
      checkbox.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View v)
        {
          FileSelection file = (FileSelection)v.getTag();
          file.setSelected(!file.isSelected());
          // The mark is looked up inside the tapped view, so R.id.gl must sit within R.id.gk in
          // the row layout.
          TextView select = (TextView)v.findViewById(R.id.gl);
          if (file.isSelected()) {
            select.setBackgroundResource(R.drawable.i3);
          } else {
            select.setBackgroundResource(R.drawable.mf);
          }
        }
      });
    }
    else
    {
      convertView.findViewById(R.id.gk).setVisibility(View.GONE);
    }
    return convertView;
  }
}
