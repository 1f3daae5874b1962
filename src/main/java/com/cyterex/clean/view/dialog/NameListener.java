/*
 * A callback that delivers an entered name as a string.
 */
package com.cyterex.clean.view.dialog;

public interface NameListener {
    void onNameEntered(String name);
}
