/*
 * Named orientation choices, each carrying a fixed int in the public value field.
 */
package com.cyterex.clean.activity;

public enum ScreenOrientation {

    PORTRAIT(1),

    LANDSCAPE(0),

    PORTRAIT_REVERSE(9),

    LANDSCAPE_REVERSE(8),

    UNSPECIFIED_ORIENTATION(-1);

    public final int value;

    ScreenOrientation(int v) {
        value = v;
    }
}
