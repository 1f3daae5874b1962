/*
 * Holds a private String name that setName writes and no getter reads.
 */
package com.cyterex.clean.model.event;

public final class NameSetter {
    public final void setName(String name) {
        this.name = name;
    }

    private String name;
}
