/*
 * Public-field tally of a named group's file count and size, plus two flags.
 */
package com.cyterex.clean.model.bean;

public final class FileSummary {
    public boolean checked = false;
    public int count = 0;
    public String name = "";
    public long size = 0;
    public boolean visible = false;
}
