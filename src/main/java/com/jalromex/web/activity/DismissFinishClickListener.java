/*
 * Click listener that dismisses the activity's network dialog and then finishes the activity, so
 * closing the prompt also leaves the screen.
 */
package com.jalromex.web.activity;

import android.view.View;

/**
 * @Description 关闭提示信息并且退出
 * 
 */
final class DismissFinishClickListener implements View.OnClickListener {
	final MyActivity activity;
	DismissFinishClickListener(MyActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.networkDialog.dismiss();
		activity.finish();
	}
}
