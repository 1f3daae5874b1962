/*
 * Gathers hardware facts as short text labels: CPU core count, top CPU frequency and chip name
 * from the kernel's /sys and /proc files, total RAM rounded up to a common size, screen resolution
 * and camera megapixels, plus a byte total for a directory tree. Static methods read files or run
 * cat and keep no per-object state. Instance methods use the Context given to the constructor to
 * reach the window manager, package manager and string resources. Camera sizes go from
 * getCameraResolutions into formatMegapixels, and screen sizes from getScreenWidth and
 * getScreenHeight into computeScreenResolution, which getScreenResolution exposes. The core count
 * is worked out once and held in a static field.
 */
package com.cyterex.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cyterex.clean.R;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {
    private static long[] cachedValues = null;
    /**
     * Needed only by the instance methods: window manager lookups, the package manager check in
     * hasCamera and the unit string that formatMegapixels appends.
     */
    private Context context;

    /**
     * Matches names made of cpu plus exactly one digit, so sibling entries such as cpufreq or
     * cpuidle in the same directory are not counted as cores.
     */
    static final class CpuCoreFilter implements FileFilter {
        @Override
        public final boolean accept(File file) {
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    }

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Adds up file lengths depth first: a plain file returns its own length, a directory returns
     * the sum over its children, and null or a directory whose listing comes back null adds 0.
     */
    public static long directorySize(File file) {
        long size = 0;
        File[] listFiles;
        if (file != null) {
            if (file.isFile()) {
                return file.length();
            }
            listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    size += directorySize(child);
                }
            }
        }
        return size;
    }

    public static String getMaxCpuFreq() {
        String freq;
        try {
            // Reads the sysfs value by running cat as a child process and collecting its standard
            // output.
            Process process = new ProcessBuilder(new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"}).start();
            InputStream inputStream = process.getInputStream();
            byte[] buffer = new byte[24];
            String output = "";
            while (inputStream.read(buffer) != -1) {
                output = output + new String(buffer);
            }
            inputStream.close();
            freq = output.trim();
            // The sysfs value is in kHz, so 1800000 gives 1800 MHz, which is at least 1000 and
            // becomes "1.8GHz", while 800000 gives "800MHz"; String.format uses the default
            // locale, so the decimal mark can be a comma.
            if (isNumeric(freq)) {
                // The value is in kHz
                float floatValue = Float.valueOf(freq);
                if (((double) floatValue) / 1000.0 >= 1000.0) {
                    freq = String.format("%.1f", new Object[]{Float.valueOf((float) ((double) ((floatValue / 1000.0f) / 1000.0f)))}) + "GHz";
                } else {
                    freq = ((int) (((double) floatValue) / 1000.0)) + "MHz";
                }
            }
            // Text that never got a unit, such as output that was not all digits, is reported as
            // N/A rather than shown raw.
            if (!freq.toLowerCase().contains("hz")) {
                return "N/A";
            }
        } catch (Exception e) {
            e.printStackTrace();
            freq = "N/A";
        }
        return freq.trim();
    }

    // Rounds a pixel count to a common megapixel label
    public static String formatMegapixels(Context context, Integer pixels) {
        // Dividing by 10000 gives hundredths of a megapixel, for example 4096x3072 = 12582912
        // pixels becomes 1258.
        Integer hundredths = Integer.valueOf(pixels.intValue() / 10000);
        String result = "";

        int[] steps = {30, 100, 120, 130, 170, 190, 200, 300, 320, 500, 800, 810, 960, 1200, 1300, 1600, 2000, 2100};
        int i;
		// Below 0.30 MP the label steps down by hand: 26 to 29 gives 0.3, 16 to 25 gives 0.2, 6 to
		// 15 gives 0.1, and 5 or less leaves the number empty.
		if (hundredths.intValue() < steps[0]) {
            if (hundredths.intValue() > 25) {
                result = "0.3";
            } else if (hundredths.intValue() > 15) {
                result = "0.2";
            } else if (hundredths.intValue() > 5) {
                result = "0.1";
            }
        } else if (hundredths.intValue() < steps[17] + 50) {
            // Finds the pair of neighbouring steps around the value and picks the closer one, with
            // a tie going to the upper step: 1258 sits between 1200 and 1300, is 42 below 1300 and
            // 58 above 1200, so the label is 13.0.
            for (i = 1; i < 18; i++) {
                if (hundredths.intValue() >= steps[i - 1] && hundredths.intValue() <= steps[i]) {
                    if (steps[i] - hundredths.intValue() > hundredths.intValue() - steps[i - 1]) {
                        result = String.format("%.1f", new Object[]{Double.valueOf(((double) steps[i - 1]) / 100.0d)});
					} else {
                        result = String.format("%.1f", new Object[]{Double.valueOf(((double) steps[i]) / 100.0d)});
					}
                    break;
                }
            }
        } else {
            // The label starts as the hundredths count itself and is replaced only when the value
            // falls in one of the ranges below.
            String label = Integer.toString(hundredths.intValue());
            if (1350 <= hundredths.intValue() && 1450 >= hundredths.intValue()) {
                label = "14.0";
            } else if (1450 <= hundredths.intValue() && 1550 >= hundredths.intValue()) {
                label = "15.0";
            } else if (1550 <= hundredths.intValue() && 1650 >= hundredths.intValue()) {
                label = "16.0";
            } else if (1650 <= hundredths.intValue() && 1750 >= hundredths.intValue()) {
                label = "17.0";
            } else if (1750 <= hundredths.intValue() && 1850 >= hundredths.intValue()) {
                label = "18.0";
            } else if (1850 <= hundredths.intValue() && 1950 >= hundredths.intValue()) {
                label = "19.0";
            } else if (1950 <= hundredths.intValue() && 2050 >= hundredths.intValue()) {
                label = "20.0";
            } else if (2050 <= hundredths.intValue() && 2150 >= hundredths.intValue()) {
                label = "21.0";
            }
            result = label;
        }
        // The resource string R.string.b7 is appended after a space, so an empty number still
        // yields a leading space plus that string.
        return result + " " + context.getResources().getString(R.string.b7);
    }

    public static boolean isNumeric(String str) {
        // The star allows zero digits, so the empty string also counts as numeric here.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    public static String getHardwareName() {
        Scanner scanner = null;
        try {
            // Scans /proc/cpuinfo for the first line starting with Hardware, a tab and a colon,
            // and returns its cleaned value; any line that fails to parse is skipped.
            scanner = new Scanner(new File("/proc/cpuinfo"));
            while (scanner.hasNextLine()) {
                try {
                    String nextLine = scanner.nextLine();
                    if (!(nextLine == null || !nextLine.startsWith("Hardware\t:"))) {
                        String name = nextLine.substring(nextLine.indexOf(":") + 1);
                        // Flag 32 is Pattern.DOTALL; the lazy group keeps the shortest prefix that
                        // ends in a digit followed by a space, so " ABC 1234 Board" is cut to "
                        // ABC 1234 " before trimming.
                        Matcher matcher = Pattern.compile("(.*?[0-9] ).*?", 32).matcher(name);
                        if (matcher.find()) {
                            name = matcher.group(1);
                        }
                        // Drops a trailing company suffix in either capitalisation, then collapses
                        // runs of spaces left behind.
                        name = name.replaceAll("[tT]echnologies, [iI]nc", "");
                        name = name.replaceAll(" {2,}", " ");
                        name = name.trim();
                        return name;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Throwable th) {
            // Any failure opening or reading the file gives the empty string, the same result as
            // when no Hardware line exists.
            return "";
        } finally {
            // Closed in finally so the file handle is released on every return path, including the
            // early return from inside the loop.
            if (scanner != null) {
                try {
                    scanner.close();
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    private static String readMemInfoField(String key) {
        String value = "";
        try {
            // Flag 2 is Pattern.CASE_INSENSITIVE; the group takes the text between the colon and
            // kB on the matching line, so "MemTotal:  3882456 kB" yields "3882456" once trimmed.
            Matcher matcher = Pattern.compile(key + "\\s*:\\s*(.*?)kB(\\n|\\r\\n)", 2).matcher(DeviceTemperature.readFile("/proc/meminfo"));
            if (matcher.find()) {
                value = matcher.group(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value.trim();
    }

    /**
     * Shared by every caller for the life of the process; once set it is never recomputed.
     */
    private static int cachedCoreCount = -1; // -1 until the cores have been counted

    public static int getCpuCoreCount() {
        if (cachedCoreCount != -1) {
            return cachedCoreCount;
        } else {
            try {
                // Counts cpu0, cpu1 and so on under sysfs; an empty or unreadable listing, an
                // exception or running out of memory all fall back to one core.
                File[] listFiles = new File("/sys/devices/system/cpu/").listFiles(new CpuCoreFilter());
                if (listFiles == null || listFiles.length == 0) {
                    cachedCoreCount = 1;
                } else {
                    cachedCoreCount = listFiles.length;
                }
            } catch (Exception exception) {
				cachedCoreCount = 1;
                exception.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                cachedCoreCount = 1;
            }
            return cachedCoreCount;
        }
    }

    public static String getTotalMemory() {
        int totalMb = 0;
        try {
            // meminfo reports kB, so dividing by 1024 gives MB; if the field is missing or not a
            // number the parse throws and totalMb stays 0, which returns "0MB".
            totalMb = Integer.parseInt(readMemInfoField("MemTotal")) / 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Under 768 MB the exact MB figure is shown; from there up each range is rounded up to the
        // next common size, for example 3882456 kB is 3791 MB, which is under 4096 and so reads
        // "4GB".
        if (totalMb < 768) {
            return Integer.toString(totalMb) + "MB";
        }
        
        String label;
        if (totalMb < 1024) {
            label = "1GB";
            return label;
        } else if (totalMb < 1536){
			label = "1.5GB";
			return label;
		}
		else if (totalMb < 2048){
			label = "2GB";
			return label;
		}
		else	if (totalMb < 2560){
			label = "2.5GB";
			return label;
		}
		else	if (totalMb < 3072){
			label = "3GB";
			return label;
		}
		else	if (totalMb < 4096){
			label = "4GB";
			return label;
		}
		else	if (totalMb < 6144){
			label = "6GB";
			return label;
		}
		else	if (totalMb < 8192){
			label = "8GB";
			return label;
		}
		else{
		// 8192 MB and above gives an empty string, not a size.
		return "";
		}

    }

    private String computeScreenResolution() {
        String model = "";
        int screenWidth = 2560;
        int screenHeight = 1440;
        // Uses the real panel size from the helpers when both are positive; either one being 0
        // means every lookup failed, so the older Display getters are used instead.
        int width = getScreenWidth();
        int measuredHeight = getScreenHeight();
        int height;
        if (width > 0 && measuredHeight > 0) {
            height = measuredHeight;
        } else {
            WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
            width = windowManager.getDefaultDisplay().getWidth();
            height = windowManager.getDefaultDisplay().getHeight();
        }
        if (Build.VERSION.SDK_INT >= 17) {
            Method method = null;
            try {
                // getRealSize is looked up by reflection, and when found its point overwrites both
                // sides so the size includes system bars.
                method = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
            if (method != null) {
                Point point = new Point();
                try {
                    method.invoke(((WindowManager) this.context.getSystemService("window")).getDefaultDisplay(), new Object[]{point});
                    width = point.x;
                    height = point.y;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                    width = height;
                    height = measuredHeight;
                }
                String deviceModel = Build.MODEL;
                // For two model prefixes of one manufacturer, the size is forced to 2560 by 1440
                // unless the measured height is already 1440 or the width already 2560.
                if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                    if (!(height == 1440 || width == 2560)) {
                        if (deviceModel.contains("SM-N92")) {
                            height = 2560;
                            width = 1440;
                        } else if (deviceModel.contains("SM-G92")) {
                            height = 2560;
                            width = 1440;
                        }
                    }
                }
                // The string puts the height value first, then the width value.
                return height + "x" + width;
            }
        }
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            screenWidth = height;
            screenHeight = width;
        }
        return screenWidth + "x" + screenHeight;
    }

    private int getScreenHeight() {
        int height = 0;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
            // Picks a way to read the full panel height by API level: plain DisplayMetrics below
            // 13, reflective getRealHeight at 13, reflective getRawHeight from 14 to 16, and
            // getRealSize from 17 up; a failed lookup leaves 0.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 13) {
                height = displayMetrics.heightPixels;
            } else if (sdk == 13) {
                try {
                    height = ((Integer) defaultDisplay.getClass().getMethod("getRealHeight", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (sdk > 13 && sdk < 17) {
                    try {
                        height = ((Integer) defaultDisplay.getClass().getMethod("getRawHeight", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (sdk >= 17) {
                    Method method = null;
                    try {
                        method = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
                    } catch (SecurityException e) {
                    } catch (NoSuchMethodException e) {
                    }
                    if (method != null) {
                        Point point = new Point();
                        try {
                            method.invoke(((WindowManager) this.context.getSystemService("window")).getDefaultDisplay(), new Object[]{point});
                            // The longer side is taken as the height
                            return point.x > point.y ? point.x : point.y;
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalAccessException e) {
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    private int getScreenWidth() {
        int width = 0;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
            // Same API ladder as getScreenHeight, with getRealWidth and getRawWidth, and 0 when no
            // lookup succeeds.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 13) {
                width = displayMetrics.widthPixels;
            } else if (sdk == 13) {
                try {
                    width = ((Integer) defaultDisplay.getClass().getMethod("getRealWidth", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (sdk > 13 && sdk < 17) {
                    try {
                        width = ((Integer) defaultDisplay.getClass().getMethod("getRawWidth", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (sdk >= 17) {
                    Method method = null;
                    try {
                        method = Display.class.getDeclaredMethod("getRealSize", new Class[]{Point.class});
                    } catch (SecurityException e) {
                    } catch (NoSuchMethodException e) {
                    }
                    if (method != null) {
                        Point point = new Point();
                        try {
                            method.invoke(((WindowManager) this.context.getSystemService("window")).getDefaultDisplay(), new Object[]{point});
                            // The shorter side is taken as the width
                            return point.x < point.y ? point.x : point.y;
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalAccessException e) {
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    public final boolean hasCamera() {
        boolean hasFeature;
        try {
            // Checks the camera system feature through the package manager; any exception is
            // treated as no camera.
            hasFeature = this.context.getPackageManager().hasSystemFeature("android.hardware.camera");
        } catch (Exception e) {
            e.printStackTrace();
            hasFeature = false;
        }
		return hasFeature;
    }

    public final String[] getCameraResolutions() {
		String bresult = "";
		String fresult = "";
        // From API 9 the cameras are opened by id, 0 and then 1, and each one's largest picture
        // area in pixels is kept; the camera is released after its sizes are read so another open
        // can succeed.
        if (Build.VERSION.SDK_INT >= 9) {
            int bv=0;
            int fv=0;
            try {
                Camera open = Camera.open(0);
                if (open != null) {
                    for (Camera.Size size : open.getParameters().getSupportedPictureSizes()) {
                        if (size.height * size.width > bv) {
                            bv = size.height * size.width;
                        }
                    }
                    open.release();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                Camera open = Camera.open(1);
                if (open != null) {
                    for (Camera.Size size : open.getParameters().getSupportedPictureSizes()) {
                        if (size.height * size.width > fv) {
                            fv = size.height * size.width;
                        }
                    }
                    open.release();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // With both areas found the result has two labels; with only one, that one becomes the
            // sole entry, whichever id it came from. For 4160x3120 and 2592x1944 the labels are
            // 13.0 and 5.0, because 503 hundredths lies just above the 500 step.
            if (bv <= 0 || fv <= 0) {
                if (bv > 0) {
                    bresult = formatMegapixels(this.context, Integer.valueOf(bv));
                } else if (fv > 0) {
                    bresult = formatMegapixels(this.context, Integer.valueOf(fv));
                }
            } else {
                bresult = formatMegapixels(this.context, Integer.valueOf(bv));
                fresult = formatMegapixels(this.context, Integer.valueOf(fv));
            }
        } else {
            int camWidth = 0;
            int camHeight = 0;
            try {
                // Before API 9 only the default camera can be opened, so a single area is tracked
                // through its two sides.
                Camera open = Camera.open();
                if (open != null) {
                    for (Camera.Size size : open.getParameters().getSupportedPictureSizes()) {
                        if (size.height * size.width > camWidth * camHeight) {
                            camWidth = size.height;
                            camHeight = size.width;
                        }
                    }
                    open.release();
                }
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
            if (camWidth > 0) {
                bresult = formatMegapixels(this.context, Integer.valueOf(camWidth * camHeight));
            }
            
        }
        // Returns null when no camera gave a size, one element when only one label exists, and two
        // when both do.
        if("".equals(bresult)&&"".equals(fresult)) {
			return null;
		}else if ("".equals(fresult)) {
			return new String[]{bresult};
		} else {
			return new String[]{bresult, fresult};
		}
    }
	
    public final String getScreenResolution() {
		// Works the size out again on each call; nothing is cached.
		return computeScreenResolution();
    }
}
