/*
 * Callback that receives a single string result.
 */
package com.cyterex.util;

public interface StringCallback {
    void onResult(String str);
}
