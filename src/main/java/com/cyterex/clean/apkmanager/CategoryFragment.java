/*
 * Fragment base whose subclasses must implement hooks for loading and unloading data.
 */
package com.cyterex.clean.apkmanager;

import android.support.v4.app.Fragment;

public abstract class CategoryFragment extends Fragment {
    public abstract void onLoadData();
    
    public abstract void onUnloadData();
}
