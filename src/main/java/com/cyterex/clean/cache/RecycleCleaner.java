/*
 * Clears old entries from the Recycle folder under AppLists.onetapBackupDir. The single instance
 * registers itself on EventBus when it is built, so onEventAsync runs on a background thread for
 * each NewDayEvent until release unregisters it. deleteRecursively does the actual removal.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.model.event.NewDayEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.AppLists;
import com.cyterex.util.DensityUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public final class RecycleCleaner {

	private MainService service;
	private ApplicationEx app;

	private static RecycleCleaner instance = null;
	
	private RecycleCleaner(MainService srv) {
		service = srv;
		app = (ApplicationEx) service.getApplication();
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	public static RecycleCleaner getInstance(MainService srv) {
		if(instance != null) {
		} else {
			instance = new RecycleCleaner(srv);
		}
		return instance;
	}
	
	public final void release() {
		instance = null;
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
	
	
	/**
	 * Deletes a file, or a whole tree depth-first, and does nothing if dir does not exist. An
	 * OutOfMemoryError while listing stops the walk without deleting the directory.
	 */
	public final void deleteRecursively(File dir){
		if(dir.exists()){
			if(dir.isFile()){
				if(dir.delete()){
					return;
				}
			}
			if(dir.isDirectory()){
				try{
					File[] childFiles = dir.listFiles();
					if(childFiles == null || childFiles.length == 0) {
						if(dir.delete()){
							return;
						}
					}
					if(childFiles != null) {
						for(File child : childFiles){
							deleteRecursively(child);
						}
					}
				}catch(OutOfMemoryError e){
					return;
				}
			}
			// Reached after the children are removed, or after an earlier delete failed, as a last
			// attempt on the entry itself.
			dir.delete();
		}
	}
	
	// MainActivity posts NewDayEvent on the first resume of a day.
	public final void onEventAsync(NewDayEvent evt){
		//RecycleBin
		File dir = new File(AppLists.onetapBackupDir + "Recycle");
		File[] children = dir.listFiles();
		if(dir.exists() && children != null){
			try {
				for(final File child : children){
					String name = child.getName();
					Date d = DensityUtil.parseDate(name);
					if(d == null){
						// Entries whose names do not parse as dates are deleted outright.
						deleteRecursively(child);
					}else {
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						int day = cal.get(Calendar.DAY_OF_YEAR );
						int today = DensityUtil.getDayOfYear();
						// Older than a week, also when the entry is from the previous year
						if(day > today && day - today < 358 
								|| day < today && (today - day) > 7){
							deleteRecursively(child);
							
							// The shared-preferences file named after the entry is removed along
							// with it.
							File prefFile = new File("/data/data/" + service.getPackageName() + "/shared_prefs", 
									child.getName() + ".xml");
							prefFile.delete();
						}
					}
				}
			} catch (OutOfMemoryError e) {
			}
		}
	}
}
