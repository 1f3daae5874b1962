/*
 * Reads device and battery temperatures from kernel sysfs text files, and adds helpers for battery
 * capacity, recording intervals and unit conversion. getTemperature first re-reads a path cached
 * under "global_temp_path" in the preferences from getTempPrefs. If that gives nothing, it scans
 * thermal zone and hwmon directories and then a fixed file list. A successful scan writes its path
 * to ApplicationEx.tempFilePath and to that preference, so later calls skip the scan. All file
 * reads go through readFile, and the finders skip any path stored as a value in the black-list
 * preferences.
 */
package com.cyterex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyterex.clean.ApplicationEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class DeviceTemperature {

	/**
	 * Spreads a 2-hour (start) or 3-hour span over 100 records: 7,200,000 / 100 = 72,000 ms, or
	 * 10,800,000 / 100 = 108,000 ms.
	 */
	public static long getRecordInterval(boolean start) {
		long millisTotal;
		if (start) {
			millisTotal = 60 * 60 * 2 * 1000;
		} else {
			millisTotal = 60 * 60 * 3 * 1000;
		}
		long interval = millisTotal / 100;
		return interval;
	}

	/**
	 * Returns the first usable reading in list order, or 0. A file counts only if it is not
	 * black-listed and its trimmed text is all digits and above zero.
	 */
	private static int findTempFromFileList(ArrayList<String> filenames, Context context) {
		String text = "";
		int temp = 0;
		for (String filePath : filenames) {
			if (isBlacklisted(filePath, context)) {
				continue;
			}

			text = readFile(filePath);
			if (isNumeric(text.trim()) && Integer.parseInt(text.trim()) > 0) {
				temp = Integer.parseInt(text.trim());
				// Divides until at most 100, then doubles until above 20; temp is above 0 here, so
				// doubling ends. Example: "45000" gives 4500, 450, 45; "15" gives 30.
				while (temp > 100) {
					temp = temp / 10;
				}
				while (temp <= 20) {
					temp = temp * 2;
				}
				ApplicationEx.tempFilePath = filePath;
				getTempPrefs(context).edit().putString("global_temp_path", ApplicationEx.tempFilePath).apply();
				return temp;
			}
		}

		return 0;
	}

	/**
	 * Walks subdirectories of path whose names start with zoneStartString, in sorted order, and
	 * skips zones whose typeFileName text matches the listed names. It returns the first positive
	 * numeric reading from tempFileName. Any exception ends the scan with 0.
	 */
	private static int findTempFromThermalZones(String path, String zoneStartString, String typeFileName, String tempFileName,
			Context context) {
		int temp = 0;
		String text = "";
		try {
			File thermalZone = new File(path);
			if (thermalZone.exists()) {
				File[] list = thermalZone.listFiles();
				Arrays.sort(list);
				for (File file : list) {
					if (file.isDirectory()) {
						if (file.getName().startsWith(zoneStartString)) {
							File type = new File(file.getAbsolutePath() + File.separator + typeFileName);
							if (type.exists()) {
								String t = readFile(type.getAbsolutePath());
								// readFile appends "\n" to each line, so the exact matches include
								// it; the startsWith and contains checks need no newline. A match
								// leaves the zone unused.
								if (t.equalsIgnoreCase("battery\n") || t.equalsIgnoreCase("bms\n")
										|| t.equalsIgnoreCase("ti-charger\n") || t.equalsIgnoreCase("ti-bms\n")
										|| t.equalsIgnoreCase("mtktswmt\n") || t.equalsIgnoreCase("mtktspmic\n")
										|| t.equalsIgnoreCase("mtktsabb\n") || t.equalsIgnoreCase("mtktsbattery\n")
										|| t.equalsIgnoreCase("mtktsbuck\n") || t.equalsIgnoreCase("mtktsAP\n")
										|| t.equalsIgnoreCase("GPU-therm\n") || t.equalsIgnoreCase("MEM-therm\n")
										|| t.equalsIgnoreCase("PLL-therm\n") || t.equalsIgnoreCase("Tboard-therm\n")
										|| t.equalsIgnoreCase("Tboard_tegra\n") || t.equalsIgnoreCase("Tdiode_tegra\n")
										|| t.equalsIgnoreCase("therm_est\n") || t.equalsIgnoreCase("emmc_therm\n")
										|| t.startsWith("pm8") || t.equalsIgnoreCase("pa_therm\n")
										|| t.equalsIgnoreCase("chg_therm\n") || t.equalsIgnoreCase("wchg_therm\n")
										|| t.contains("battery") || t.contains("max77854-fuelgauge")) {
								} else {
									File tempFile = new File(file.getAbsolutePath() + File.separator + tempFileName);
									if (tempFile.exists()) {
										if (isBlacklisted(tempFile.getAbsolutePath(), context)) {
											continue;
										}

										text = readFile(tempFile.getAbsolutePath());
										if (isNumeric(text.trim()) && Integer.parseInt(text.trim()) > 0) {
											temp = Integer.parseInt(text.trim());
											// Values of 20 or less are not doubled here; 38000
											// becomes 38.
											while (temp > 100) {
												temp = temp / 10;
											}
											ApplicationEx.tempFilePath = tempFile.getAbsolutePath();
											getTempPrefs(context).edit().putString("global_temp_path", ApplicationEx.tempFilePath)
													.apply();
											return temp;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Uses the first non-blank file among five fixed battery paths, in order, and divides it by 10
	 * until it is at most 100, so "305" becomes 30. Returns 0 if every file is blank or the text
	 * does not parse.
	 */
	public static int getBatteryTemperature() {
		int temp = 0;
		String path = "";
		String text = "";

		path = "/sys/class/hwmon/hwmon0/device/temp1_input";
		text = readFile(path);
		if (text == null || text.trim().equals("")) {
			path = "/sys/class/power_supply/battery/temp";
			text = readFile(path);
		}

		if (text == null || text.trim().equals("")) {
			path = "/sys/class/power_supply/Battery/temp";
			text = readFile(path);
		}

		if (text == null || text.trim().equals("")) {
			path = "/sys/class/power_supply/battery/batt_temp";
			text = readFile(path);
		}

		if (text == null || text.trim().equals("")) {
			path = "/sys/devices/platform/tegra11-i2c.0/i2c-0/0-0036/power_supply/max170xx_battery/temp";
			text = readFile(path);
		}

		if (text != null && !text.trim().equals("")) {
			try {
				temp = Integer.parseInt(text.trim());
				while (temp > 100) {
					temp = temp / 10;
				}
			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * Tries the cached path, thermal zones, hwmon devices and the fixed list in that order, and
	 * stops at the first positive result; returns 0 if all fail.
	 */
	public static int getTemperature(Context context) {
		String path = "";
		String text = "";
		int temp = 0;
		SharedPreferences sp = getTempPrefs(context);
		ApplicationEx.tempFilePath = sp.getString("global_temp_path", null);
		if (!TextUtils.isEmpty(ApplicationEx.tempFilePath)) {
			try {
				text = readFile(ApplicationEx.tempFilePath);
				// Non-digit text leaves temp at 0 and falls through to the scans. The temp > 0
				// guard stops the doubling loop from spinning on a reading of 0.
				if (isNumeric(text.trim())) {
					temp = Integer.parseInt(text.trim());
					while (temp > 100) {
						temp = temp / 10;
					}
					while (temp > 0 && temp <= 20) {
						temp = temp * 2;
					}
				}
			} catch (Exception e) {
				temp = 0;
			}
		}

		if (temp > 0) {
			return temp;
		}

		path = "/sys/class/thermal/";
		temp = findTempFromThermalZones(path, "thermal_zone", "type", "temp", context);
		if (temp > 0) {
			return temp;
		}

		path = "/sys/class/hwmon/";
		temp = findTempFromThermalZones(path, "hwmon", "name", "temp1_input", context);
		if (temp > 0) {
			return temp;
		}

		ArrayList<String> list = new ArrayList<String>();
		list.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
		list.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
		list.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
		list.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
		list.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
		list.add("/sys/devices/platform/tegra_tmon/temp1_input");
		list.add("/sys/devices/platform/s5p-tmu/temperature");
		list.add("/sys/kernel/debug/tegra_thermal/temp_tj");
		list.add("/sys/class/hwmon/hwmon1/device/soc_temp_input");
		list.add("/sys/class/hwmon/hwmon2/device/soc_temp_input");
		list.add("/sys/devices/platform/s5p-tmu/curr_temp");
		temp = findTempFromFileList(list, context);
		// The fixed-list result is used only when it is strictly between 0 and 125.
		if (temp > 0 && temp < 125) {
			return temp;
		}

		return 0;
	}

	/**
	 * Rounds to the nearest degree: 25 gives 25 × 1.8 + 32 = 77.
	 */
	public static int celsiusToFahrenheit(int temp) {
		return Math.round(temp * 1.8f + 32);
	}

	/**
	 * Reads "battery.capacity" through reflection on the platform's internal PowerProfile class;
	 * if either reflective step throws, it prints the stack trace and returns 0.
	 */
	public static double getBatteryCapacity(Activity activity) {
		Object mPowerProfile_ = null;
		double batteryCapacity = 0;
		try {
			mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class)
					.newInstance(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", String.class).invoke(mPowerProfile_, "battery.capacity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return batteryCapacity;
	}

	/**
	 * Returns the whole file with "\n" after each line. A missing file, or a read that fails
	 * partway, gives an empty string, so callers trim before parsing.
	 */
	@SuppressWarnings("resource")
	public static String readFile(String path) {
		String line = "";
		StringBuffer content = new StringBuffer();
		File file = new File(path);
		if (file.exists()) {
			BufferedReader buffered = null;
			try {
				buffered = new BufferedReader(new FileReader(file));
				while ((line = buffered.readLine()) != null) {
					content.append(line + "\n");
				}
			} catch (IOException e) {
				content.setLength(0);
			} finally {
				if (buffered != null) {
					try {
						buffered.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return content.toString();
	}

	/**
	 * Checks the stored values, not the keys, so only the exact path string matches.
	 */
	private static boolean isBlacklisted(String filePath, Context context) {
		Map<String, ?> map = getBlackListPrefs(context).getAll();
		if (map != null && map.containsValue(filePath)) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a non-empty run of ASCII digits, so "-5" and "36.5" are rejected.
	 */
	public static final boolean isNumeric(String s) {
		if (TextUtils.isEmpty(s)) {
			return false;
		}
		return s.matches("^[0-9]*$");
	}

	/**
	 * Splits a total span chosen by capacity into 100 intervals: under 3000 gives 93,600,000 / 100
	 * = 936,000 ms, under 4500 gives 1,296,000 ms, and otherwise 2,160,000 ms. A failed lookup
	 * returns 0, which takes the smallest span.
	 */
	public static long getRecordingTime(Activity activity) {
		double capacity = getBatteryCapacity(activity);
		long recordingTime = 60 * 60 * 60 * 1000;// big battery capacity (>= 4500 mAh)
		if (capacity < 3000) { // small battery capacity
			recordingTime = 60 * 60 * 26 * 1000;
		} else if (capacity < 4500) { // if moderate battery capacity
			recordingTime = 60 * 60 * 36 * 1000; // 在3000和4500之间 约中等电池
		}
		return recordingTime / 100;
	}

	public static SharedPreferences getRecordingTimePrefs(Context context) {
		return context.getSharedPreferences("temp_recording_time", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getBlackListPrefs(Context context) {
		return context.getSharedPreferences("temp_black_list_file", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getTempPrefs(Context context) {
		return ApplicationEx.getPrefs(context);
	}
}
