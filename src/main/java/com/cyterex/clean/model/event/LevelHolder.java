/*
 * Wraps an int level; the constructor argument replaces its initial value of 1.
 */
package com.cyterex.clean.model.event;

public final class LevelHolder {

    int level = 1;

    public final int getLevel() {
        return level;
    }

    public LevelHolder(int message) {
        this.level = message;
    }
}
