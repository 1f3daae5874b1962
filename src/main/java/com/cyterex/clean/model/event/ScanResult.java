/*
 * Holds three public ints that start at -1, and a long size that starts at zero.
 */
package com.cyterex.clean.model.event;

public final class ScanResult {

    public int first = -1;

    public int second = -1;

    public int third = -1;

    public long size = 0;
}
