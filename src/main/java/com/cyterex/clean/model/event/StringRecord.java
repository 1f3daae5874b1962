/*
 * Exposes one public String value, initialised to an empty string.
 */
package com.cyterex.clean.model.event;

public final class StringRecord {
    public String value = "";
}
