/*
 * Exposes a single public int value that starts at zero.
 */
package com.cyterex.clean.model.event;

public final class IntRecord {
    public int value = 0;
}
