/*
 * Stores one public String name taken from its constructor argument.
 */
package com.cyterex.clean.model.event;

public final class NameRecord {
    public String name;

    public NameRecord(String msg) {
        this.name = msg;
    }

}
