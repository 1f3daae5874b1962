/*
 * Joins several child adapters into one list, with a header row showing the section title before
 * each child's rows. Every position-based method walks the sections in order, subtracting each
 * section's size (its rows plus one header) until the position falls inside one. Within a section,
 * offset 0 is the header and offset k maps to child row k-1. View types are remapped so that 0 is
 * the header and each child's types get their own range, which keeps ListView from handing one
 * section's recycled row to another.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterex.clean.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CompositeAdapter extends BaseAdapter
{
	private Context context;
   private List<AdapterSection> sections = new ArrayList<AdapterSection>();

   public CompositeAdapter(Context context) {
	   this.context = context;
   }
   
   /**
    * Reuses convertView when one is given. Type 0 belongs only to headers, so a recycled view
    * arriving here is a header layout that has the title field.
    */
   protected final View getHeaderView(String title, int sectionIndex, View convertView, ViewGroup parent) {
	   TextView titleView;
	   if (convertView == null) {
		   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   convertView = inflater.inflate(R.layout.dr, (ViewGroup) null);
		   titleView = (TextView)convertView.findViewById(R.id.on);
	   } else {
		   titleView = (TextView)convertView.findViewById(R.id.on);
	   }

	   titleView.setText(title);
	   return convertView;
   }

   public final void clearSections() {
      this.sections.clear();
   }

   public final void addSection(String title, Adapter adapter) {
      this.sections.add(new AdapterSection(title, adapter));
   }

   public final List<AdapterSection> getSections() {
      return this.sections;
   }

   // Every section contributes one header row plus its own rows
   public final int getCount() {
      // For sections of 3 and 0 rows this gives (3+1)+(0+1) = 5.
      int total = 0;

      AdapterSection section;
      int sectionSize;
      for(Iterator iterator = this.sections.iterator(); iterator.hasNext(); total = sectionSize + total) {
         section = (AdapterSection)iterator.next();
         sectionSize = section.getAdapter().getCount() + 1;
      }

      return total;
   }

   public final Object getItem(int position) {
      Iterator iterator = this.sections.iterator();

      while(true) {
         if(iterator.hasNext()) {
            AdapterSection section = (AdapterSection)iterator.next();
            // Offset 0 returns the AdapterSection itself. With sections of 3 and 2 rows, position
            // 5 exceeds the first section's size of 4, leaves 1 in the second section, and maps to
            // its child item 0.
            if(position == 0) {
               return section;
            }

            int sectionSize = section.getAdapter().getCount() + 1;
            if(position >= sectionSize) {
               position -= sectionSize;
               continue;
            }

            return section.getAdapter().getItem(position - 1);
         }

         return null;
      }
   }

   public final long getItemId(int position) {
      return (long)position;
   }

   // Type 0 is the header; section types are shifted past all earlier sections' types
   public final int getItemViewType(int position) {
      Iterator iterator = this.sections.iterator();
      // For a row in the second section, where the first section has 2 view types, the result is 1
      // + 2 + the child's own type.
      int typeOffset = 1;

      while(true) {
         if(iterator.hasNext()) {
            AdapterSection section = (AdapterSection)iterator.next();
            if(position == 0) {
               return 0;
            }

            int sectionSize = section.getAdapter().getCount() + 1;
            if(position >= sectionSize) {
               position -= sectionSize;
               int sectionTypeCount = section.getAdapter().getViewTypeCount();
               typeOffset = sectionTypeCount + typeOffset;
               continue;
            }

            typeOffset += section.getAdapter().getItemViewType(position - 1);
            return typeOffset;
         }

         return -1;
      }
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      Iterator iterator = this.sections.iterator();
      int sectionIndex = 0;

      while(true) {
         if(iterator.hasNext()) {
            AdapterSection section = (AdapterSection)iterator.next();
            if(position == 0) {
               convertView = this.getHeaderView(section.getTitle(), sectionIndex, convertView, parent);
               return convertView;
            }

            if(position >= section.getAdapter().getCount() + 1) {
               position -= section.getAdapter().getCount() + 1;
               ++sectionIndex;
               continue;
            }

            // The child only receives a recycled view of its own remapped type, so it can treat
            // convertView as one of its own layouts.
            convertView = section.getAdapter().getView(position - 1, convertView, parent);
            return convertView;
         }

         return null;
      }
   }

   public final int getViewTypeCount() {
      Iterator iterator = this.sections.iterator();

      int count;
      // One slot for headers plus each child's type count. This must match the ranges handed out
      // by getItemViewType.
      for(count = 1; iterator.hasNext(); count += ((AdapterSection)iterator.next()).getAdapter().getViewTypeCount()) {
         ;
      }

      return count;
   }
}
