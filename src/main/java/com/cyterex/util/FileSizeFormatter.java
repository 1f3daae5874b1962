/*
 * Turns byte counts into short size strings by dividing in 1024-based steps (2^30, 2^20, 1024).
 * Most methods format with an English-locale DecimalFormat pattern. The variants differ in
 * precision and in the unit: formatSizeCompact rounds to a whole number with no unit,
 * formatSizeShort keeps at most four characters, and formatSizeWithUnit and formatSizeOrZero
 * append GB, MB or KB.
 */
package com.cyterex.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class FileSizeFormatter {
	
	/**
	 * Rounds to whole units with no suffix. For example, 5,000,000 bytes is 4.77 MiB and returns
	 * 5, and 300,000 bytes is 292.97 KiB and returns 293. Sizes under 1024 bytes give 0.
	 */
	public static String formatSizeCompact(int size) {
		NumberFormat numberFormat = DecimalFormat.getInstance(Locale.ENGLISH);
		DecimalFormat format;
		float f;
		if (size >= 1.0737418E9F) {
			f = Math.round(size / 1.0737418E9F);
			if (f >= 100.0F) {
				format = new DecimalFormat("###");
				if ((numberFormat instanceof DecimalFormat)) {
					format = (DecimalFormat)numberFormat;
					format.applyPattern("###");
				}
				return format.format(f);
			}
			format = new DecimalFormat("##");
			if ((numberFormat instanceof DecimalFormat)) {
				format = (DecimalFormat)numberFormat;
				format.applyPattern("##");
			}
			// Under 100 GB the value falls through to the shared return below.
			f = Math.round(f);
		} else {
			if (size >= 1.048576E6F) {
				f = Math.round(size / 1.048576E6F);
				if (f >= 100.0F) {
					format = new DecimalFormat("###");
					if ((numberFormat instanceof DecimalFormat)) {
						format = (DecimalFormat)numberFormat;
						format.applyPattern("###");
					}
					return format.format(f);
				}
				format = new DecimalFormat("##");
				if ((numberFormat instanceof DecimalFormat)) {
					format = (DecimalFormat)numberFormat;
					format.applyPattern("##");
				}
				return format.format(f);
			}
			f = Math.round(size / 1024.0F);
			if (f >= 100.0F) {
				format = new DecimalFormat("###");
				if ((numberFormat instanceof DecimalFormat)) {
					format = (DecimalFormat)numberFormat;
					format.applyPattern("###");
				}
				return format.format(f);
			}
			format = new DecimalFormat("##");
			if ((numberFormat instanceof DecimalFormat)) {
				format = (DecimalFormat)numberFormat;
				format.applyPattern("##");
			}
		}
		return format.format(f);
	}
	
	/**
	 * 这个格式下会出现几种情况?<br>
	 * 0 大小为0的情况<br>
	 * ###.00 大小大于1G的情况<br>
	 * ###.00 大小大于1M且小于1G大小<br>
	 * ###.00 大小大于1KB且小于1M的情况<br>
	 * ###.00 大小大于1B且小于1KB的情况<br>
	 */
	public static String formatSizeShort(long size) {
		if (size == 0L) {
			return "0";
		}
		String result = "";
		NumberFormat numberFormat = DecimalFormat.getInstance(Locale.ENGLISH);
		DecimalFormat format = new DecimalFormat("###.00");
		if ((numberFormat instanceof DecimalFormat)) {
			format = (DecimalFormat)numberFormat;
			format.applyPattern("###.00");
		}
		float f = size;
		if (f >= 1.0737418E9F) {
			f /= 1.0737418E9F;
		} else {
			if (f >= 1.048576E6F) {
				f /= 1.048576E6F;
			} else {
				if (f >= 1024.0F) {
					f /= 1024.0F;
				}
			}
		}
		result = format.format(f);
		// Truncates to four characters, or three when the dot is fourth, with no rounding at this
		// step. So 512 bytes formats as 512.00 and returns 512, 1536 bytes returns 1.50, and
		// 12,642 bytes formats as 12.35 and returns 12.3.
		if (3 == result.indexOf('.')) {
			result = result.substring(0, 3);
		} else {
			result = result.substring(0,
					result.length() >= 4 ? 4 : result.length());
		}
		return result;
	}
	
	/**
	 * Uses cut-offs of 900 and 10240 in 1024-based units. So 1536 bytes gives 1.5 KB, 20,480 gives
	 * 20 KB, and 921,600 switches to 0.9 MB. String.format uses the default locale here.
	 */
	public static String formatSizeFixed(Long allAppSize) {
		float fSize = allAppSize.longValue();
		String suffix;
		String appSize;
		if (fSize < 900) {
			suffix = "B";
			appSize = String.format("%.0f", Float.valueOf(fSize));
		} else if (fSize < 10240) {
			suffix = "KB";
			appSize = String.format("%.1f", Float.valueOf(fSize / 1024f));
		} else if (fSize < 900 * 1024) {
			suffix = "KB";
			appSize = String.format("%.0f", Float.valueOf(fSize / 1024f));
		} else if (fSize < 10240 * 1024) {
			suffix = "MB";
			appSize = String.format("%.1f", Float.valueOf(fSize / 1024f / 1024f));
		} else {
			suffix = "MB";
			appSize = String.format("%.0f", Float.valueOf(fSize / 1024f / 1024f));
		}
		return appSize + " " + suffix;
	}
	
	/* 根据大小格式化数值，并加上相应的单位后缀 */
	public static String formatSizeWithUnit(long size) {
		if (size == 0L) {
			return "0";
		}
		String result = "";
		NumberFormat df = DecimalFormat.getInstance(Locale.ENGLISH);
		DecimalFormat format = new DecimalFormat("###.00");
		if ((df instanceof DecimalFormat)) {
			format = (DecimalFormat) df;
			format.applyPattern("###.00");
		}
		// 0 means bytes and adds no suffix, so 512 bytes returns just 512; 1 to 3 select GB, MB
		// and KB.
		int sizeUnitIndex = 0;
		float f = size;
		if (f >= 1.0737418E9F) {
			f /= 1.0737418E9F;
			sizeUnitIndex = 1;
		} else {
			if (f >= 1.048576E6F) {
				f /= 1.048576E6F;
				sizeUnitIndex = 2;
			} else {
				if (f >= 1024.0F) {
					f /= 1024.0F;
					sizeUnitIndex = 3;
				}
			}
		}

		result = format.format(f);
		if (3 == result.indexOf('.')) {
			result = result.substring(0, 3);
		} else {
			result = result.substring(0,
					result.length() >= 4 ? 4 : result.length());
		}
		if (sizeUnitIndex == 1) {
			result = result + "GB";
		} else if (sizeUnitIndex == 2) {
			result = result + "MB";
		} else if (sizeUnitIndex == 3) {
			result = result + "KB";
		}
		return result;
	}

    /**
     * 根据大小获取对应的单位编号
     */
    public static int getSizeUnitIndex(long size) {
        // Numbering here is 1 up to 1 MiB, 2 above it and 3 from 1 GiB; exactly 1,048,576 stays 1
        // because the MB test is strict.
        int sizeUnitIndex = 1;

        if (size >= 1.0737418E9F) {
        	sizeUnitIndex = 3;
        } else if (size > 1.048576E6F) {
        	sizeUnitIndex = 2;
        }
        return sizeUnitIndex;
    }

    /**
     * 获取大小对应的单位后缀
     */
    public static String getSizeUnitSuffix(long size) {
        // Zero and negative sizes leave the suffix empty.
        String sizeUnitSuffix = "";

        if (size >= 1.0737418E9F) {
            sizeUnitSuffix = "GB";
        } else if (size >= 1.048576E6F) {
            sizeUnitSuffix = "MB";
        } else if (size >= 1024.0F) {
            sizeUnitSuffix = "KB";
        } else if (size > 0.0F){
        	sizeUnitSuffix = "B";
        }

        return sizeUnitSuffix;
    }
    
	/**
	 * Zero gives 0KB; otherwise the truncated number from formatSizeShort gets a suffix, e.g. 1536
	 * gives 1.50KB.
	 */
	public static String formatSizeOrZero(long size) {
		if (size == 0L) {
			return "0KB";
		}
		return formatSizeShort(size) + getSizeUnitSuffix(size);
	}
}
