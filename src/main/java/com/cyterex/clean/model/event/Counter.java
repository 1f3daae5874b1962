/*
 * Constructors overwrite one static counter shared by all instances. The no-argument form copies
 * initialValue, which is 1 unless reassigned, and getCounter reads the current value.
 */
package com.cyterex.clean.model.event;

public final class Counter {
    private static int counter = 0;
    public static int initialValue = 1;
    public static int fallbackValue = 2;

    public Counter() {
        counter = initialValue;
    }

    public Counter(int i) {
        counter = i;
    }

    public static int getCounter() {
        return counter;
    }

}
