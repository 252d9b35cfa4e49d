/*
 * Dialog key listener that reacts only to the first Back press and ignores auto-repeats: it
 * dismisses the activity's network dialog and finishes the activity. It returns false, so the
 * dialog's default key handling still runs.
 */
package com.jalromex.web.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * @Description 监听返回按钮
 * 
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	final MyActivity activity;
	BackKeyListener(MyActivity activity) {
		this.activity = activity;
	}
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			activity.networkDialog.dismiss();
			activity.finish();
		}
		return false;
	}
}
