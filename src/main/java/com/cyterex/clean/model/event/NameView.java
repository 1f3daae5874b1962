/*
 * Exposes a package-private String name through getName; it starts null.
 */
package com.cyterex.clean.model.event;

public final class NameView {

    public final String getName() {
        return name;
    }

    String name;
}
