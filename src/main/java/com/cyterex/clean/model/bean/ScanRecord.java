/*
 * Serializable public-field record of a scan entry's code, name, path, sizes, type, text, file
 * count, level and priority; numeric fields default to zero.
 */
package com.cyterex.clean.model.bean;

import java.io.Serializable;

public final class ScanRecord implements Serializable {
    public int code;
    public String name;

    public String path;
    public long cacheSize = 0;
    public long totalSize = 0;
    public int type;

    public String summary;
    public String extra;
    public long fileCount = 0;
    public int level = 0;
    public int priority = 0;
}
