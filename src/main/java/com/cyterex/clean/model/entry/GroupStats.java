/*
 * Public counters for a node group; indexes start at -1, counts and size at 0. PinyinSortedList
 * keeps totalSize and fileCount here.
 */
package com.cyterex.clean.model.entry;

public final class GroupStats {
    public int firstIndex = -1;
    public int secondIndex = -1;
    public long totalSize = 0L;
    public int fileCount = 0;
    public int subCount = 0;
    public int errorCount = 0;
}
