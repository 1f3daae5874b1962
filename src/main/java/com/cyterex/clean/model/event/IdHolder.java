/*
 * Wraps an int id that the constructor sets and getId reads.
 */
package com.cyterex.clean.model.event;

public final class IdHolder {

    public IdHolder(int msg) {
        this.id = msg;
    }

    public final int getId() {
        return id;
    }

    int id;
}
