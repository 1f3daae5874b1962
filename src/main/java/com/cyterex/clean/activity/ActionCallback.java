/*
 * Declares a single callback method, onAction, taking no arguments and returning nothing.
 */
package com.cyterex.clean.activity;

public interface ActionCallback {
    public void onAction();
}
