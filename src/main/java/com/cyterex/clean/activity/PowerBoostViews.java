package com.cyterex.clean.activity;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.view.PowerBoostProgressBar;

/**
 * Holds the power boost screen's views, each looked up once from the given group.
 */
final class PowerBoostViews{

	Button button;
	GridView grid;
	TextView titleView;
	TextView summaryView;
	
	PowerBoostProgressBar progressBar;
	ViewGroup container;
	TextView firstValueView;
	TextView secondValueView;
	ImageView iconView;

	PowerBoostViews(PowerBoostActivity activity, ViewGroup viewGroup)
	{
		button = (Button)viewGroup.findViewById(R.id.dr);
		grid = (GridView)viewGroup.findViewById(R.id.e0);
		titleView = (TextView)viewGroup.findViewById(R.id.dw);
		summaryView = (TextView)viewGroup.findViewById(R.id.dy);
		
		container = (ViewGroup)viewGroup.findViewById(R.id.ds);
		firstValueView = (TextView)viewGroup.findViewById(R.id.dt);
		secondValueView = (TextView)viewGroup.findViewById(R.id.du);
		iconView = (ImageView)viewGroup.findViewById(R.id.bk);
		progressBar = (PowerBoostProgressBar)viewGroup.findViewById(R.id.dv);
		
		// The progress bar starts empty.
		progressBar.setProgress(0.0F);
		Button localButton = this.button;
		// Clicks go to the activity, so PowerBoostActivity must implement View.OnClickListener.
		localButton.setOnClickListener(activity);
		
	}
}
