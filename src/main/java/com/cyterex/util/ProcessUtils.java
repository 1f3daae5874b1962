/*
 * Process-related helpers that share no state. They cover size formatting, turning ps output into
 * DirectoryStat entries, and stopping a package by signal, background kill and forced stop. They
 * also store and read a network speed protection switch, filter a type code and check whether this
 * app is in front.
 */
package com.cyterex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.model.bean.DirectoryStat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ProcessUtils {
	
	/**
	 * Switches units at 1000 of the smaller unit, not 1024, and shows 2, 1 or 0 decimals for
	 * values under 10, under 100, or above. So 1536 bytes gives 1.50KB and 1000 bytes gives
	 * 0.98KB. Negative sizes return 0.00B, and String.format uses the default locale.
	 */
	public static String formatFileSize(long size) {
		String str = "0.00B";
		
		if (size < 0) {
			return str;
		}

		if (size < 1000L) {
			return size + "B";
		}

		if (size < 1024000L) {
			float kb = (float) size / 1024.0F;
			if (kb < 10.0F) {
				str = "%.2f";
			} else if (kb < 100.0F) {
				str = "%.1f";
			} else {
				str = "%.0f";
			}
			return String.format(str + "KB", new Object[] { Float.valueOf(kb) });
		}

		if (size < 1048576000L) {
			float mb = (float) size / 1024.0F / 1024.0F;
			if (mb < 10.0F) {
				str = "%.2f";
			} else if (mb < 100.0F) {
				str = "%.1f";
			} else {
				str = "%.0f";
			}
			return String.format(str + "MB", new Object[] { Float.valueOf(mb) });
		}

		if (size < 1073741824000L) {
			float gb = (float) size / 1024.0F / 1024.0F / 1024.0F;
			if (gb < 10.0F) {
				str = "%.2f";
			} else if (gb < 100.0F) {
				str = "%.1f";
			} else {
				str = "%.0f";
			}
			return String.format(str + "GB", new Object[] { Float.valueOf(gb) });
		}

		float tb = (float) size / 1024.0F / 1024.0F / 1024.0F / 1024.0F;
		if (tb < 10.0F) {
			str = "%.2f";
		} else if (tb < 100.0F) {
			str = "%.1f";
		} else {
			str = "%.0f";
		}
		return String.format(str + "TB", new Object[] { Float.valueOf(tb) });

	}
	
	/**
	 * Reads `ps` output to its end, then waits for it to exit. Lines are kept only if they contain
	 * "u0" and only when the flag is true, so false always yields an empty list.
	 */
	public static List<DirectoryStat> getRunningProcesses(boolean ignoreSystemPrcocess) {
		List<DirectoryStat> listProcess = new ArrayList<DirectoryStat>();
		
		Process process = null;
		DataOutputStream os = null;
		BufferedReader reader = null;
		String line;
		try {
			process = Runtime.getRuntime().exec("ps");
			// ps gets no input, so its stdin is closed straight away.
			os = new DataOutputStream(process.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			os.flush();
			os.close();

			while (null != (line = reader.readLine())) {
				if (ignoreSystemPrcocess && line.contains("u0")) {
					line = line.replaceAll("\\s+", " ");
					DirectoryStat appSizeInfo = new DirectoryStat();
					// After whitespace is collapsed, the last column becomes the name and the
					// second column is stored in fileCount. A second column that is not an integer
					// throws, which ends the loop and returns the entries collected so far.
					String[] values = line.split(" ");
					if(values.length>0) {
						appSizeInfo.path = values[values.length-1];
						// 去掉":"后的子进程名
						if(appSizeInfo.path.contains(":")) {
							appSizeInfo.path = appSizeInfo.path.substring(0, appSizeInfo.path.indexOf(':'));
						}
						appSizeInfo.fileCount = Integer.valueOf(values[1]);
						listProcess.add(appSizeInfo);
					}
				}
			}
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The process is destroyed in every case, including after an exception.
			if (process != null) {
				try {
					process.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return listProcess;
	}
	
	/**
	 * 此方法可用于强行关闭程序。
	 */
	public static void killProcess(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		int pid = 0;
		try {
			List<ActivityManager.RunningAppProcessInfo> tmps = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			// Sends SIGKILL to each running process whose name equals packageName exactly, so a
			// process named pkg:remote is not matched.
			for (ActivityManager.RunningAppProcessInfo tmp : tmps) {
				if (tmp.processName.equals(packageName)) {
					pid = tmp.pid;
					android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
				}
			}
			
			activityManager.killBackgroundProcesses(packageName);
			//反射调用：
			//forceStopPackage是Android内部的隐藏API,不同版本的手机/Rom可能不支持,需要反射调用,
			Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
			if(forceStopPackage!=null) {
				forceStopPackage.setAccessible(true);
				forceStopPackage.invoke(activityManager, packageName);
			}
		} catch (Exception e) {
		}
	}
	
	public static void setNetworkSpeedProtect(Context context, boolean state) {
		SharedPreferences sp = ApplicationEx.getPrefs(context);
		// Writes the key that isNetworkSpeedProtectEnabled reads; apply() persists asynchronously.
		sp.edit().putBoolean("network_speed_protect_switch", state).apply();
	}
	
	/**
	 * 类型为1时返回true；类型为0时只有列出的子类型返回true；其他类型返回false
	 */
	public static boolean isAllowedType(int isActivity, int uiType) {
		// Unlisted subtypes under type 0, such as 16, and any type other than 0 or 1 stay false.
		boolean result = false;
		switch (isActivity) {
		case 0:
			switch (uiType) {
				case 10:
					result = true;
					break;
				case 11:
					result = false;
					break;
				case 1:
					result = false;
					break;
				case 2:
					result = false;
					break;
				case 3:
					result = true;
					break;
				case 4:
					result = false;
					break;
				case 5:
					result = true;
					break;
				case 6:
					result = true;
					break;
				case 7:
					result = false;
					break;
				case 8:
					result = true;
					break;
				case 9:
					result = true;
					break;
				case 12:
					result = true;
					break;
				case 13:
					result = true;
					break;
				case 14:
					result = true;
					break;
				case 15:
					result = true;
					break;
			}
			break;
		case 1:
			result = true;
			break;
		}

		return result;
	}
	
	public static boolean isNetworkSpeedProtectEnabled(Context context) {
		boolean data = false;
		try {
			SharedPreferences sp = ApplicationEx.getPrefs(context);
			data = sp.getBoolean("network_speed_protect_switch", false);
		} catch (Exception e) {
			
		}
		// Needs both the stored switch and usage access. It is on only when usage access is
		// granted, or on API 21+ devices that offer no usage access settings screen. A failed
		// preference read counts as off.
		return data && (DeviceUtils.isUsageAccessGranted(context.getApplicationContext()) 
						|| (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP
							&& !DeviceUtils.hasUsageAccessSettings(context.getApplicationContext()))
			);
	}

	public static boolean isMainProcess(Context context) {
		boolean result = false;
		
		// Compares packages rather than processes. Below API 21 it checks whether the launcher
		// package is this app; from API 21 it checks whether the foreground package equals this
		// app's package name from PackageManager. An empty foreground package or a lookup error
		// gives false.
		if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
			String homePkg = IconLoader.getLauncherPackage(context);
			result = homePkg.equals(context.getPackageName());
		} else {
			String fgPkg = MemoryUtil.getForegroundPackage(context);
			if (!TextUtils.isEmpty(fgPkg)) {
				try {
					String pkgName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
					return pkgName != null && pkgName.equals(fgPkg);
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
}
