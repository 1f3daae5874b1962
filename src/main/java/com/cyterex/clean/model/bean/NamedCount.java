/*
 * Serializable pair of a name and an integer count; the count defaults to 0 and the name to null
 * until set.
 */
package com.cyterex.clean.model.bean;

import java.io.Serializable;

public final class NamedCount implements Serializable {
    private int count;
    private String name;

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int i) {
        this.count = i;
    }
}
