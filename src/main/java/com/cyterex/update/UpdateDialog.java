/*
 * Handle for an update prompt: show, dismiss, and attach OK and cancel actions.
 */
package com.cyterex.update;

import android.view.View;

public interface UpdateDialog {

	void dismiss();

	void setCancelListener(View.OnClickListener listener);

	void show();

	void setOkListener(View.OnClickListener listener);
}
