/*
 * Public-field record of a path with its depth, modification time, file count and size.
 */
package com.cyterex.clean.model.bean;

public final class DirectoryStat {

    public String path;


    public int depth;
    public long lastModified;
    public int fileCount;

    public long size;
}
