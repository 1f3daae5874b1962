/*
 * Holds two ints: first from the constructor, second from setSecond, defaulting to zero.
 */
package com.cyterex.clean.model.event;

public final class CounterState {

    public void setSecond(int second) {
        this.second = second;
    }

    public CounterState(int first) {
        this.first = first;
    }

    int first = 0;
    int second = 0;
}
