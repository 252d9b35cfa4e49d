/*
 * Click handler that closes the activity's update dialog by dismissing updateDialog whenever the
 * bound view is tapped.
 */
package com.jalromex.web.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final MyActivity activity;

    CloseClickListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.updateDialog.dismiss();
    }
}
