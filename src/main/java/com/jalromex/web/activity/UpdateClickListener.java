/*
 * Starts an update when tapped. The update dialog is closed first, doupdate gets the stored URL
 * and an empty second argument, and then the activity finishes.
 */
package com.jalromex.web.activity;

import android.view.View;

final class UpdateClickListener implements View.OnClickListener {
	private final String updateUrl;
	final MyActivity activity;

	UpdateClickListener(MyActivity myActivity, String updateUrl) {
		this.activity = myActivity;
		this.updateUrl = updateUrl;
	}

	@Override
	public final void onClick(View view) {
		this.activity.updateDialog.dismiss();
		this.activity.doupdate(this.updateUrl, "");
		this.activity.finish();
	}
}
