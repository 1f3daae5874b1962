/*
 * Holds two long values, first and second, set together by the constructor and read through
 * separate getters.
 */
package com.cyterex.clean.model.event;

public final class SizePair {

    public long getSecond() {
        return second;
    }


    public long getFirst() {
        return first;
    }


    long first = 0;
    long second = 0;

    public SizePair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
