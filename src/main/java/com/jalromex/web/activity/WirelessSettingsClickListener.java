/*
 * Click listener that dismisses the network dialog, opens the system wireless settings for a
 * result with request code 0, and sets the activity's settingsOpened flag.
 */
package com.jalromex.web.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * @Description 设置网络
 * 
 */
final class WirelessSettingsClickListener implements View.OnClickListener {
	final MyActivity activity;
	WirelessSettingsClickListener(MyActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.networkDialog.dismiss();
		activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
		activity.settingsOpened=true;
	}
}
