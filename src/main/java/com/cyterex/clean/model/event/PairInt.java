/*
 * Holds two ints, first and second, each with its own getter and setter and each starting at zero.
 * Setting one never changes the other.
 */
package com.cyterex.clean.model.event;

public final class PairInt {

    public final int getSecond() {
        return second;
    }

    public final void setFirst(int first) {
        this.first = first;
    }

    public final int getFirst() {
        return first;

    }

    public final void setSecond(int second) {
        this.second = second;
    }

    private int second = 0;


    private int first = 0;
}
