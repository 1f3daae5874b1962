/*
 * Renders TreeNode rows whose data is a JunkInfo, choosing an icon by cache type first and then by
 * junk category, and showing the item's label and a detail text. Icons come from fixed resources,
 * the icon inside an APK file, an installed app's icon, a bitmap loaded by AppIconLoader, or a
 * bitmap already held on the JunkInfo. getItem and getView both go through getJunkItem, which
 * turns a bad index into null.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.util.DensityUtil;
import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.CacheType;
import com.cyterex.clean.model.entry.JunkCategory;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.util.AppIconLoader;

import java.util.List;

/**
 * 垃圾列表adapter
 * 
 */
public final class JunkAdapter extends BaseAdapter {

	/**
	 * List of TreeNode rows; clear and removeAt change it in place and do not notify the list view
	 * themselves.
	 */
	private List items;
	private Drawable defaultIcon;
	private Context context;

	/**
	 * 加载安装包图标
	 * 
	 * @param filename
	 *            apk安装文件路径
	 * @return 图标Drawable
	 */
	private final Drawable loadArchiveIcon(String filename) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(filename)) {
			try {
				PackageInfo info = context.getPackageManager()
						.getPackageArchiveInfo(filename,
								PackageManager.GET_ACTIVITIES);
				if (info != null) {
					ApplicationInfo appInfo = info.applicationInfo;
					// Pointing sourceDir and publicSourceDir at the archive lets loadIcon read
					// resources from the APK file rather than from an installed package.
					if (Build.VERSION.SDK_INT >= 8) {
						appInfo.sourceDir = filename;
						appInfo.publicSourceDir = filename;
					}
					drawable = appInfo.loadIcon(context.getPackageManager());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (drawable == null) {
				drawable = defaultIcon;
			}
		}
		return drawable;
	}

	/**
	 * 加载应用Drawable图标
	 * 
	 * @param pkgname
	 *            应用包名
	 * @return 应用图标Drawable
	 */
	protected final Drawable loadAppIcon(String pkgname) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(pkgname)) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgname,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (applicationInfo != null) {
					drawable = applicationInfo.loadIcon(pm);
				}
			} catch (Exception e) {
			}
		}
		return drawable;
	}

	/**
	 * Any exception from the lookup, such as an out-of-range index or a null list, is printed and
	 * turned into null.
	 */
	public final TreeNode getJunkItem(int index) {
		try {
			return ((TreeNode) items.get(index));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 清空列表
	 */
	public final void clear() {
		items.clear();
	}

	/**
	 * 移除单项
	 */
	public final void removeAt(int index) {
		items.remove(index);
	}

	@Override
	public final int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getJunkItem(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TreeNode treenode = getJunkItem(position);
		if (treenode == null) {
			// A position with no node still gets a blank View, so the list never receives null.
			return new View(context);
		}
		final JunkInfo info = (JunkInfo) treenode.getData();
		View view = convertView;
		if (view == null) {
			view = ((LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bn,
					null);
		}
		final ImageView icon = (ImageView) view.findViewById(R.id.ql);
		// Cache type is tested before category, so an AppCache or folder item gets its fixed icon
		// whatever its category.
		if (info.cacheType == CacheType.AppCache) {
			icon.setImageResource(R.drawable.m_);
		} else if (info.cacheType == CacheType.EmptyFolder
				|| info.cacheType == CacheType.ThumbnailFolder
				|| info.cacheType == CacheType.CustomFolder) {
			icon.setImageResource(R.drawable.ir);
		} else if (info.category == JunkCategory.TPYE_23) {
			new AQuery(view).id(R.id.ql).image(DensityUtil.getAppIcon(context, info.key));
		} else if (info.category == JunkCategory.APK) {
			// For APK items packageName is passed as the archive file path.
			Drawable drawable = loadArchiveIcon(info.packageName);
			icon.setImageDrawable(drawable);
		} else if (info.category == JunkCategory.TPYE_22) {
			// Loaded at 60x60 from key; ix is shown when no bitmap comes back.
			Bitmap bitmap = AppIconLoader.loadBitmap(info.key, 60, 60,
					3);
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
			} else {
				icon.setImageResource(R.drawable.ix);
			}
		} else if (info.category == JunkCategory.ResidualJunk) {
			icon.setImageResource(R.drawable.lv);
		} else if (info.category == JunkCategory.SimpleFileJunk ||info.category == JunkCategory.MemoryJunk) {
			// Hidden items get a fixed icon; others use the installed app icon for key, or the
			// system default icon when none loads.
			if (info.hidden) {
				icon.setImageResource(R.drawable.i_);
			} else {
				Drawable drawable = loadAppIcon(info.key);
				if (drawable != null) {
					icon.setImageDrawable(drawable);
				} else {
					icon.setImageResource(android.R.drawable.sym_def_app_icon);
				}
			}
		} else {
			if (info.iconBitmap != null) {
				icon.setImageBitmap(info.iconBitmap);
			} else {
				icon.setImageResource(android.R.drawable.sym_def_app_icon);
			}
		}
		((TextView) view.findViewById(R.id.l7)).setText(info.label);
		TextView detail = (TextView) view.findViewById(R.id.qm);
		detail.setText(info.getLabel(context, info.action));
		((TextView) view.findViewById(R.id.qn)).setVisibility(View.GONE);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.qp);
		checkBox.setVisibility(View.GONE);
		return view;
	}
}
