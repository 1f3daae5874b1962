package com.cyterex.util;

import android.os.Environment;

public final class PathUtils {

    /**
     * Removes the external-storage or data-directory prefix. With an external directory of
     * "/sdcard", "/sdcard/a.apk" becomes "/a.apk". Any other path is returned unchanged.
     */
    public static String stripStoragePrefix(String pkgPath) {
        //剥离外部存储或数据目录的路径前缀
        
        String  cachedDir = Environment.getExternalStorageDirectory().getPath(),
                internalDir = Environment.getDataDirectory().getPath();

        try {
			
			// indexOf == 0 is a prefix test that also requires a separator or the end after the prefix, and
			// the external directory is tried first. A null path throws here, is caught, and comes
			// back as null.
			if (pkgPath.indexOf(cachedDir) == 0 && (pkgPath.length() == cachedDir.length() || pkgPath.charAt(cachedDir.length()) == '/')) {
			    pkgPath = pkgPath.substring(cachedDir.length());
			} else if (pkgPath.indexOf(internalDir) == 0 && (pkgPath.length() == internalDir.length() || pkgPath.charAt(internalDir.length()) == '/')) {
			    pkgPath = pkgPath.substring(internalDir.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
        return pkgPath;
    }

    private static int count = 0;

}
