/*
 * Looks up the power boost screen's views once from the given layout and keeps them in fields for
 * PowerBoostActivity. The activity is set as the action button's click listener, and the progress
 * bar starts at zero.
 */
package com.cyterex.clean.activity;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.view.PowerBoostProgressBar;

final class PowerBoostViews{

	Button actionButton;
	GridView appList;
	TextView appName;
	TextView summary;
	
	PowerBoostProgressBar progressBar;
	ViewGroup idleView;
	TextView count;
	TextView countUnit;
	ImageView appIcon;

	PowerBoostViews(PowerBoostActivity activity, ViewGroup viewGroup)
	{
		actionButton = (Button)viewGroup.findViewById(R.id.dr);
		appList = (GridView)viewGroup.findViewById(R.id.e0);
		appName = (TextView)viewGroup.findViewById(R.id.dw);
		summary = (TextView)viewGroup.findViewById(R.id.dy);
		
		idleView = (ViewGroup)viewGroup.findViewById(R.id.ds);
		count = (TextView)viewGroup.findViewById(R.id.dt);
		countUnit = (TextView)viewGroup.findViewById(R.id.du);
		appIcon = (ImageView)viewGroup.findViewById(R.id.bk);
		progressBar = (PowerBoostProgressBar)viewGroup.findViewById(R.id.dv);
		
		progressBar.setProgress(0.0F);
		this.actionButton.setOnClickListener(activity);
		
	}
}
