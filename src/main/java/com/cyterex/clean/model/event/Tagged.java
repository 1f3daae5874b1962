/*
 * Stores the constructor's String as a private tag that no method exposes.
 */
package com.cyterex.clean.model.event;

public final class Tagged {
    public Tagged(String name) {
        this.tag = name;
    }

    private String tag;
}
