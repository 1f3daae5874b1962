/*
 * A simple notice dialog with one close button. It sets up the layout and closes on that button or
 * on back.
 */
package com.cyterex.clean.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cyterex.clean.R;

public final class DismissDialog extends AlertDialog implements View.OnClickListener {

	public DismissDialog(Context context) {
		super(context, R.style.h1);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.uh:
			dismiss();
			break;
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cy);

		findViewById(R.id.uh).setOnClickListener(this);
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		// Back has already dismissed the dialog through super, so this second dismiss has no
		// further effect.
		dismiss();
	}

}
