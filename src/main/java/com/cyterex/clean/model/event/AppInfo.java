/*
 * Holds a path, an int flags value, and an optional label and description for one entry. The
 * two-argument constructor leaves label and description null. TYPE_A, TYPE_B and TYPE_C are public
 * non-final statics, so any assignment to them changes what every reader sees.
 */
package com.cyterex.clean.model.event;

public final class AppInfo {

    public static int TYPE_A = 1;

    public static int TYPE_B = 2;

    public static int TYPE_C = 3;


    public final String getPath() {
        return path;
    }

    private String path;

    public final int getFlags() {
        return flags;
    }

    private int flags;

    public final String getLabel() {
        return label;
    }

    private String label;


    public final String getDescription() {
        return description;
    }

    private String description;

    public AppInfo(String path, int type) {
        this.path = path;
        this.flags = type;
    }

    public AppInfo(String path, String name, String desc, int type) {
        this.path = path;
        this.label = name;
        this.description = desc;
        this.flags = type;
    }

}
