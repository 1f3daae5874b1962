/*
 * Declares a single callback method, onBytes, that receives a long count.
 */
package com.cyterex.clean.activity;

public interface ByteCountCallback {
    public void onBytes(long count);
}
