/*
 * Click listener that only dismisses the activity's exit dialog and leaves the activity running.
 */
package com.jalromex.web.activity;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final MyActivity activity;
	DismissClickListener(MyActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.exitDialog.dismiss();
	}
}
