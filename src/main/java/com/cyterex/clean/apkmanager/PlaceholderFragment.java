/*
 * Fragment whose view is the inflated bu layout, inflated with no parent, so the root's XML layout
 * attributes are not applied against any container.
 */
package com.cyterex.clean.apkmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyterex.clean.R;

/**
 * A placeholder fragment containing a simple view.
 */
public final class PlaceholderFragment extends Fragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bu, null);
	}
}
