/*
 * Reacts to a dialog being dismissed according to the message given at construction: a null or
 * empty message finishes the activity, and any other message dismisses the activity's
 * updateDialog.
 */
package com.jalromex.web.activity;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	private final String message;
	final MyActivity activity;

	DialogDismissListener(MyActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (this.message == null || "".equals(this.message)) {
			this.activity.finish();
		} else {
			this.activity.updateDialog.dismiss();
		}
	}
}
