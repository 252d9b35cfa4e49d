/*
 * Click listener for exit: it dismisses the exit dialog, finishes the activity, then calls
 * System.exit(0) to end the whole process.
 */
package com.jalromex.web.activity;

import android.view.View;

/**
 * @Description 退出
 * 
 */
final class ExitClickListener implements View.OnClickListener {
	final MyActivity activity;
	ExitClickListener(MyActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.exitDialog.dismiss();
		activity.finish();
		System.exit(0);
	}
}
