/*
 * Samples the memory use of running processes for each package and keeps a rolling history of it
 * in SharedPreferences. collectProcessUsage runs the shell command ps, keeps processes whose name
 * starts with "com" and groups them by package with their memory. recordUsage turns each group
 * into a percentage of total memory and stores it per package as "count,v0&v1&...", with a 0
 * written for a stored package that is no longer seen. A separate timestamp, written by
 * saveLastRecordTime and read by getLastRecordTime, lives in the application's own preferences.
 */
package com.cyterex.clean.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.model.bean.DirectoryStat;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CpuUsageRecorder {

	/**
	 * Returns 0 until saveLastRecordTime has run; the app argument is not read, the static
	 * ApplicationEx preferences are used instead.
	 */
	public static long getLastRecordTime(ApplicationEx app) {
		return ApplicationEx.getPrefs().getLong("last_record_cpu_usage", 0);
	}

	/**
	 * Each key is a package name and each value the "count,samples" string written by recordUsage;
	 * mode 0 is Context.MODE_PRIVATE.
	 */
	public static SharedPreferences getUsagePreferences(Context context) {
		return context.getSharedPreferences("cpuusage_ranking_shared", 0);
	}

	/**
	 * Synchronized on the class so two recordings cannot interleave their read of the stored map
	 * with their writes.
	 */
	public static synchronized void recordUsage(Context context) {
		Map<String, List<DirectoryStat>> ranks = collectProcessUsage(context, true);
		final long memSize = MemoryUtil.getTotalMemory();
		// Any failure, including a null map from collectProcessUsage or an unparsable count, ends
		// the run silently; writes already applied stay in place.
		try {
			SharedPreferences prefs = getUsagePreferences(context);
			// Every branch below reads old values from this preRanks map rather than from prefs
			// again.
			Map<String, ?> preRanks = prefs.getAll();
			// Empty store: every package starts with count 0 and a single sample.
			if (preRanks.size() == 0) {
				for (String tag : ranks.keySet()) {

					double currentPercent = 0;
					List<DirectoryStat> memList = ranks.get(tag);
					for (DirectoryStat memoryInfo : memList) {
						// Per process, lastModified is divided by total memory, multiplied by 100
						// and rounded, then summed per package; e.g. 51200 and 10240 against
						// 2048000 give round(2.5)=3 and round(0.5)=1, so 4.0. The same sum is
						// repeated in each branch below.
						double memory = Math.round((double) memoryInfo.lastModified
								/ (double) memSize * (double) 1 * (double) 100);
						currentPercent += memory;
					}
					prefs.edit().putString(tag, 0 + "," + currentPercent).apply();
				}
			} else {
				for (String currTag : ranks.keySet()) {

					if (preRanks.keySet().contains(currTag)) {
						String value = (String) preRanks.get(currTag);
						// Stored values not of the form "count,samples" are left unchanged.
						String[] blocks = value.split(",");
						if (blocks.length == 2) {
							int days = Integer.valueOf(blocks[0]);

							// Below 24 the count grows and the new sample is appended, e.g.
							// "2,5.0&3.0" becomes "3,5.0&3.0&4.0".
							if (days < 24) {

								double currentPercent = 0;
								List<DirectoryStat> memList = ranks.get(currTag);
								for (DirectoryStat memoryInfo : memList) {
									double memory = Math.round((double) memoryInfo.lastModified
											/ (double) memSize * (double) 1 * (double) 100);
									currentPercent += memory;
								}
								prefs.edit().putString(currTag, (++days) + "," + blocks[1] + "&" + currentPercent).apply();
							} else {
								// At 24 the count stays and the oldest sample is dropped before
								// the new one is appended, so "24,a&b&...&y" becomes
								// "24,b&...&y&new" and the history stops growing.
								int min = 0;
								String[] cpuLoads = blocks[1].split("&");
								String newString = "";
								for (int i = min + 1; i < cpuLoads.length; i++) {
									newString += cpuLoads[i] + "&";
								}

								double currentPercent = 0;
								List<DirectoryStat> memList = ranks.get(currTag);
								for (DirectoryStat memoryInfo : memList) {
									double memory = Math.round((double) memoryInfo.lastModified
											/ (double) memSize * (double) 1 * (double) 100);
									currentPercent += memory;
								}
								prefs.edit().putString(currTag, days + "," + newString + currentPercent).apply();
							}
						}
					} else {
						// Package seen now but not stored before. First, each stored package
						// missing from this run gets a 0 sample under the same 24 rule; days ends
						// as the old count of the last such package plus one. This runs once for
						// every new package, each time from the preRanks snapshot.
						int days = 0;
						for (String preTag : preRanks.keySet()) {
							if (!ranks.keySet().contains(preTag)) {
								String value = (String) preRanks.get(preTag);
								String[] blocks = value.split(",");
								if (blocks.length == 2) {
									days = Integer.valueOf(blocks[0]);

									if (days < 24) {
										String cpuString = "";
										cpuString = (++days) + "," + blocks[1] + "&0";
										prefs.edit().putString(preTag, cpuString).apply();
									} else {
										int min = 0;
										String[] cpuLoads = blocks[1].split("&");
										String newString = "";
										for (int i = min + 1; i < cpuLoads.length; i++) {
											newString += cpuLoads[i] + "&";
										}
										prefs.edit().putString(preTag, days + "," + newString + "0").apply();
										days++;
									}
								}
							}
						}

						double currentPercent = 0;
						List<DirectoryStat> memList = ranks.get(currTag);
						for (DirectoryStat memoryInfo : memList) {
							double memory = Math.round((double) memoryInfo.lastModified
									/ (double) memSize * (double) 1 * (double) 100);
							currentPercent += memory;
						}

						String cpuString = "";
						int count = 0;
						// The new package is back-filled with one 0 per past sample so its history
						// lines up with the others; e.g. days 4 gives "4,0&0&0&0&4.0".
						if (days > 0) {
							count = days;
							for (int i = 0; i < days; i++) {
								cpuString += "0&";
							}

						} else {
							// With no missing package, the count is copied from the first parsable
							// stored entry in map iteration order, so "5,..." gives
							// "5,0&0&0&0&0&x".
							for (String preTag : preRanks.keySet()) {
								String value = (String) preRanks.get(preTag);
								String[] blocks = value.split(",");
								if (blocks.length == 2) {
									count = Integer.valueOf(blocks[0]);
									for (int i = 0; i < count; i++) {
										cpuString += "0&";
									}
									break;
								}
							}
						}
						prefs.edit().putString(currTag, count + "," + cpuString + currentPercent).apply();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the current wall-clock time in milliseconds under the key getLastRecordTime reads.
	 */
	public static void saveLastRecordTime(ApplicationEx app) {
		ApplicationEx.getPrefs().edit().putLong("last_record_cpu_usage", System.currentTimeMillis()).apply();
	}
	
	/**
	 * Returns package name to one entry per matching process, or null if ps cannot be run or read
	 * or a PID does not parse. DirectoryStat fields are reused: path holds the process name,
	 * fileCount the PID and lastModified the value from MemoryUtil.getProcessMemory.
	 */
	public static HashMap<String, List<DirectoryStat>> collectProcessUsage(Context context, boolean includeBg) {
		HashMap<String, List<DirectoryStat>> szPids = new HashMap<String, List<DirectoryStat>>();
		try {
			java.lang.Process p = Runtime.getRuntime().exec("ps");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			try {
				// Nothing is sent to ps, so its stdin is closed at once.
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			while ((line = reader.readLine()) != null) {
				// Lines starting with "u0" are skipped before any parsing.
				if (line.startsWith("u0")) {
					continue;
				}
				// Runs of whitespace are collapsed so columns split on single spaces; lines[1] is
				// the second column, the PID in ps's usual layout, and the last column is the
				// process name.
				String[] lines = line.replaceAll("\\s+", " ").split(" ");
				DirectoryStat ranking = new DirectoryStat();
				String[] items = line.replaceAll("\\s+", " ").split(" ");
				if (items.length > 0) {
					ranking.path = items[items.length - 1];
					if (!ranking.path.startsWith("com")) {
						continue;
					}

					// A process suffix is cut so a package's extra processes group under one key,
					// e.g. "com.example.app:remote" becomes "com.example.app".
					if (ranking.path.contains(":")) {
						ranking.path = ranking.path.substring(0, ranking.path.indexOf(':'));
					}

					// A non-numeric value throws and makes the whole method return null.
					ranking.fileCount = Integer.valueOf(lines[1]);

					ranking.lastModified = MemoryUtil.getProcessMemory(context, ranking.fileCount);

					if (!szPids.containsKey(ranking.path)) {
						List<DirectoryStat> rankList = new ArrayList<DirectoryStat>();
						rankList.add(ranking);
						szPids.put(ranking.path, rankList);
					} else {
						List<DirectoryStat> rankList = szPids.get(ranking.path);
						rankList.add(ranking);
					}
				}
			}
			
			try {
				// Waits for ps to exit only after its output has been read to the end, then frees
				// the process.
				p.waitFor();
				p.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			szPids = null;
		}
		return szPids;
	}
}
