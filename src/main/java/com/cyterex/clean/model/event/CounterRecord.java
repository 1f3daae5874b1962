/*
 * Exposes one public int count field, initialised to zero.
 */
package com.cyterex.clean.model.event;

public final class CounterRecord {
    public int count = 0;
}
