/*
 * Fetches a newer rule file at most once a day and hands it to RuleDatabase as a pending update.
 * After registerBus, each DelayedStartupEvent runs onEventAsync on an EventBus background thread,
 * which calls checkRuleUpdate. That method reads a version, path and length from
 * AdConfig.getRuleUpdateKey(). When they describe a newer rule, it starts a thread that downloads
 * the file with downloadFile and records it as pending only if its size matches.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.model.event.DelayedStartupEvent;
import com.cyterex.util.RuleDatabase;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONObject;

public final class RuleUpdater {

	private boolean checking;
	private static RuleUpdater instance = null;
	
	private RuleUpdater(){
	}
	
	public static RuleUpdater getInstance() {
		if(instance == null) {
			instance = new RuleUpdater();
		}
		return instance;
	}
	
	/**
	 * Streams urlPath into files/onetapcloud/name in 4096-byte chunks after deleting any old copy.
	 * On any exception it closes both streams, removes the partial file and returns null.
	 */
	private File downloadFile(String urlPath, String name) {
		
		String filename = null;
		File targetFile = null;
		DataInputStream dis = null;
		DataOutputStream fos = null;
		try { 
			String folder = ApplicationEx.getInstance().getFilesDir().getPath() + "/onetapcloud/";
			File folderFile = new File(folder); 
			if (!folderFile.exists()) {
				folderFile.mkdir(); 
			} 
			filename = folder + name; 
			targetFile = new File(filename);
			if(targetFile.exists()){
				targetFile.delete();
			}
			URL url = new URL(urlPath); 
			dis = new DataInputStream(url.openConnection().getInputStream());
	  
			fos = new DataOutputStream(new FileOutputStream(filename));  
			byte[] buffer = new byte[4096]; 
			int readSize;
			while ((readSize = dis.read(buffer)) > 0) { 
				fos.write(buffer, 0, readSize);
			}
			fos.close(); 
			dis.close(); 
		} catch (Exception mue) {
			mue.printStackTrace();
			closeQuietly(fos);
			closeQuietly(dis);
			if(targetFile != null && targetFile.exists()){
				targetFile.delete();
			}
			return null;
		}
		return targetFile;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}
	
	
	private void saveLastCheckTime(long time){
		ApplicationEx.getPrefs().edit().putLong("dbpdatetdayime", time).apply();
	}
	/**
	 * Returns 0 when no check has been stored, so the first check on Wi-Fi is never held back by
	 * the daily limit.
	 */
	private long getLastCheckTime(){
		return ApplicationEx.getPrefs().getLong("dbpdatetdayime", 0);
	}
	private Boolean isWifiConnected() {
	        try{
	        	ConnectivityManager cm = (ConnectivityManager) ApplicationEx.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	        }catch(Exception e){
	        	return false;
	        }
	}
	
	private void checkRuleUpdate(){
		try{
			final long day = getLastCheckTime() ;
			if(isWifiConnected()){
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day since the last recorded check.
				if(System.currentTimeMillis() - day > 24 * 60 * 60 * 1000){
					String updateR = AdConfig.getRuleUpdateKey();
					if (TextUtils.isEmpty(updateR)) return;
					JSONObject obj = new JSONObject(updateR);
					final int version = obj.optInt("version");
					final String path = obj.optString("path");
					final long length = obj.optLong("len");
					// The remote version must exceed both the installed and the pending version,
					// and a path and a positive length must be present. Otherwise nothing is
					// downloaded and the check time is left unchanged.
					if(version > RuleDatabase.getInstance().getVersion() && !TextUtils.isEmpty(path) && length > 0
							&& version > RuleDatabase.getInstance().getPendingVersion()) {

						// The time is saved before the download starts, so a failed download is
						// not retried until a day has passed.
						saveLastCheckTime(System.currentTimeMillis());
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Any earlier pending rule is cleared before the new file
								// overwrites newrule.
								if(RuleDatabase.getInstance().getPendingVersion() > 0) {
									RuleDatabase.getInstance().clearPending();
								}
								
								File rule = downloadFile(path, "newrule");
								// When the size does not match, the file is not recorded, so
								// RuleDatabase only receives a file of the advertised length.
								if(rule != null && rule.exists() && rule.length() == length) {
									RuleDatabase.getInstance().setPendingPath(rule.getPath());
									RuleDatabase.getInstance().setPendingLength(length);
									// The version is stored after the path and length.
									RuleDatabase.getInstance().setPendingVersion(version);
									Analytics.getInstance().logNormalEvent("Rule_" + version + "_Downloaded");
								}
							}
						}).start();
					}
				
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
       
	public void registerBus() {
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	public void unregisterBus() {
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
       
	// MainActivity posts DelayedStartupEvent one minute after it starts.
	public void onEventAsync(DelayedStartupEvent stub) {
		// The checking flag skips an event that arrives while an earlier check is still running.
		// The download thread itself is not waited for.
		if(checking) return;
		checking = true;
	
		checkRuleUpdate();
		
		checking = false;
	}
}
