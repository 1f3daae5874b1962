/*
 * Plain holder for one app entry's label, path, detail and flags.
 */
package com.cyterex.util;

public class AppInfo {
    public String detail;
    public int flags = 0;
    public String label;
    public String path;
}
