/*
 * Binds a list of AppItem entries to ListView rows and keeps a selection flag on each item, which
 * callers read back through getSelectedApps. Each row shows the app icon, the version text, an
 * optional extra line chosen by displayMode, the formatted data size and a checkbox. The icon is
 * loaded from PackageManager on first bind and cached on the item. Row clicks are forwarded to the
 * ListView's own OnItemClickListener with the row position, so that listener must be set before a
 * row is tapped. Items are matched by getMessage, and the same value is passed as the package name
 * for icon lookups.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppListAdapter extends BaseAdapter
{
   private Context context;
   private ListView listView;
   /**
    * Starts at 1, the mode that hides the extra line until setDisplayMode changes it.
    */
   private int displayMode = 1;
   private List<AppItem> apps;

   public AppListAdapter(Context context, List apps, ListView listView) {
      this.context = context;
      this.apps = apps;
      this.listView = listView;
   }

   /**
    * Asks PackageManager with the uninstalled-packages flag, so a package removed but with its
    * data kept can still resolve. Any lookup failure is logged and yields null, which getView
    * turns into the default icon.
    */
   protected final Drawable loadAppIcon(String pkgName) {
		try
		{
			final PackageManager pm = this.context.getPackageManager();
			final ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info != null) return info.loadIcon(pm);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return null;

	}

   public final AppItem getApp(int index)
   {
      return (AppItem)this.apps.get(index);
   }

   public final List<AppItem> getApps()
   {
      return this.apps;
   }

   public final void setApps(List apps)
   {
      this.apps = apps;
   }

   /**
    * Scans for an item with an equal getMessage. Only when none is found is the new item appended
    * and true returned, so a duplicate by that key is rejected with false.
    */
   public final boolean addApp(AppItem app)
   {
      Iterator<AppItem> iterator = this.apps.iterator();

      AppItem existing;
      do {
         if(!iterator.hasNext()) {
            this.apps.add(app);
            return true;
         }

         existing = (AppItem)iterator.next();
      } while(!existing.getMessage().equals(app.getMessage()));

      return false;
   }

   // The key's part after ':' names the app; returns the last removed item or null
   public final AppItem removeAppByKey(String pkgName) {
      // The key must contain ':' or parts[1] throws. For "x:com.a:b" the compared value is
      // "com.a", and every item matching it is removed, not just the first.
      String[] parts = pkgName.split(":");
      AppItem item = null;

      AppItem result;
      // The update step copies result into item after each pass, so item trails the latest match.
      for(Iterator iterator = this.apps.iterator(); iterator.hasNext(); item = result) {
         AppItem current = (AppItem)iterator.next();
         result = item;
         if(current.getMessage().equals(parts[1])) {
            iterator.remove();
            result = current;
         }
      }

      return item;
   }

   public final List<AppItem> getSelectedApps() {
      ArrayList selected = new ArrayList();
      Iterator iterator = this.apps.iterator();

      while(iterator.hasNext()) {
         AppItem app = (AppItem)iterator.next();
         if(app.isSelected()) {
            selected.add(app);
         }
      }

      return selected;
   }

   public final void setDisplayMode(int mode)
   {
      this.displayMode = mode;
   }

   /**
    * Sums getDataSize over every item; an empty list gives 0.
    */
   public final long getTotalSize()
   {
      long total = 0L;
      Iterator iterator = this.apps.iterator();
      while (true)
      {
         if (iterator.hasNext())
            total += ((AppItem)iterator.next()).getDataSize();
         else
            return total;
      }
   }

   @Override
   public final int getCount()
   {
      return this.apps.size();
   }

   @Override
   public Object getItem(int position)
   {
      return getApp(position);
   }

   @Override
   public final long getItemId(int index)
   {
      return 0;
   }

	@Override
   public final View getView(final int position, View view, ViewGroup parent) {
      final AppItem app = (AppItem)this.getApp(position);
      // A recycled row is reused as is; only a null convertView inflates a new layout.
      if(view == null) {
         LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
         view = inflater.inflate(R.layout.bn, null);
      }

      // Ensure that this view's tag is the position
      view.setTag(Integer.valueOf(position));

      // The listener reads the position from the clicked view's tag instead of capturing it, and
      // passes a null view and id 0 to the ListView's item listener.
      view.setOnClickListener(new View.OnClickListener() {

         public final void onClick(View clicked) {
            AdapterView.OnItemClickListener listener = listView.getOnItemClickListener();
            ListView list = listView;
            int index = ((Integer)clicked.getTag()).intValue();
            listener.onItemClick(list, (View)null, index, 0L);
            ((Integer)clicked.getTag()).intValue();
         }
      });

      ImageView imageView = (ImageView)view.findViewById(R.id.ql);

      if(app == null) {
         imageView.setImageResource(android.R.drawable.sym_def_app_icon);
      } else {

    	  // The loaded icon is cached on the item, so the lookup runs once per item unless it
    	  // failed and left the icon null.
    	  if(app.icon == null) {
			  app.icon = loadAppIcon(app.getMessage());
		  }

		  if (app.icon == null)
		  {
			  imageView.setImageResource(android.R.drawable.sym_def_app_icon);
		  }
		  else
		  {
			  imageView.setImageDrawable(app.icon);
		  }
      }

      TextView appVersion = (TextView)view.findViewById(R.id.l7);
      appVersion.setText(app.getVersion());

      TextView appCache = (TextView)view.findViewById(R.id.qm);

      // Mode 1 hides the line, mode 4 shows a label with the formatted getUpdateTime (or a
      // fallback string when not positive), and any other mode shows the date kept in cacheSize.
      if(this.displayMode == 1) {
         appCache.setVisibility(View.GONE);
      } else if(this.displayMode == 4) {
         appCache.setVisibility(View.VISIBLE);
         long updateTime = app.getUpdateTime();

         if(updateTime > 0L) {
        	 appCache.setText(this.context.getResources().getString(R.string.fg) + " " + FileSizeFormatter.formatSizeOrZero(updateTime));
         } else {
        	 appCache.setText(this.context.getResources().getString(R.string.fg) + " " + this.context.getResources().getString(R.string.mk));
         }
      } else {
         String cacheSize = DensityUtil.formatDate(app.getCacheSize());
         appCache.setVisibility(View.VISIBLE);
         appCache.setText(cacheSize);
      }

      TextView appDataSize = (TextView)view.findViewById(R.id.qn);
      appDataSize.setText(FileSizeFormatter.formatSizeOrZero(app.getDataSize()));

      final CheckBox checkBox = (CheckBox)view.findViewById(R.id.qp);
      // The tag is updated before setChecked, so a listener left over from this row's earlier
      // binding writes the state to the current item, not the old one.
      checkBox.setTag(Integer.valueOf(position));

      if(app.isSelected()) {
         checkBox.setChecked(true);
      } else {
         checkBox.setChecked(false);
      }

      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            int index = (Integer)button.getTag();
            AppListAdapter.this.getApp(index).setSelected(isChecked);
         }
      });

      // Tapping this area toggles both the checkbox and the item. setChecked also fires the change
      // listener above, which sets the same value again.
      view.findViewById(R.id.qo).setOnClickListener(new View.OnClickListener() {
         public void onClick(View clicked) {
            if(checkBox.isChecked()) {
               checkBox.setChecked(false);
               app.setSelected(false);
            } else {
               checkBox.setChecked(true);
               app.setSelected(true);
            }

         }
      });

      return view;
   }
}
