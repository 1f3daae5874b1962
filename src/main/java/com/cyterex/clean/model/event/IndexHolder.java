/*
 * Exposes one public int index, which is zero unless assigned.
 */
package com.cyterex.clean.model.event;

public final class IndexHolder {

    public int index;
}
