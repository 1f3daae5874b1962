/*
 * Holds two public ints; the constructor takes first, then second.
 */
package com.cyterex.clean.model.event;

public class Pair {
    public int first = 0;
    public int second = 0;

    public Pair(int i, int i2) {
        this.second = i2;
        this.first = i;
    }

}
