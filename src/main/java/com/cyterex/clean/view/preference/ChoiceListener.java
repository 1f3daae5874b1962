/*
 * Callback that SingleChoiceDialog invokes with the clicked row's position before it dismisses.
 */
package com.cyterex.clean.view.preference;

public interface ChoiceListener {

    public abstract void onChoiceSelected(int i);
}
