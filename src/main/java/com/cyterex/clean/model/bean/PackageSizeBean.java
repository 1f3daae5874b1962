/*
 * Public fields hold the size figures of one package, while summary, shownDataSize and apkSize are
 * private and are written only through the setters below.
 */
package com.cyterex.clean.model.bean;

/**
 * The sizes of one package, filled by util.PackageSizeObserver.
 */
public class PackageSizeBean {

    public String packageName;
    public long cacheSize;
    public long dataSize;
    public long codeSize;
    public long externalCodeSize;
    public long externalCacheSize;
    public long externalDataSize;
    public long externalMediaSize;
    public long externalObbSize;
    public long totalSize;

    private String summary;
    private long shownDataSize;
    private long apkSize;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Writes shownDataSize, not the public dataSize field.
     */
    public void setDataSize(long size) {
        this.shownDataSize = size;
    }

    public void setApkSize(long size) {
        this.apkSize = size;
    }
}
