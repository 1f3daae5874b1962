/*
 * Keeps picture paths as one string under "resentSelfies", where appendSelfie adds "path#".
 * getSelfies splits that string on "#", and split drops the trailing empty piece.
 */
package com.cyterex.clean.locker.service;

import android.content.SharedPreferences;

public final class SelfieStore
{
    SharedPreferences prefs;

    public SelfieStore(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    public final String[] getSelfies()
    {
        String cam_images = prefs.getString("resentSelfies", "");
        return cam_images.split("#");
    }

    public final void appendSelfie(String selfie)
    {
        String cam_images = prefs.getString("resentSelfies", "");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("resentSelfies", cam_images + selfie + "#");
        editor.apply();
    }
}
