/*
 * Main-thread handler that drives the update activity's download notification. Codes 10001 and
 * 10006 cancel the notification and finish the activity. Code 10002 carries completed and total
 * counts, whose progress is shown in the notification's bar and text, and everything closes at
 * 100. Other codes are ignored, and exceptions are printed, not thrown.
 */
package com.jalromex.web.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ishow.dgfsc45.R;

final class UpdateHandler extends Handler {
    final UpdateActivity activity;

    UpdateHandler(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 10001:
                case 10006:
                    activity.manager.cancel(activity.NF_ID);
                    activity.finish();
                    break;
                case 10002:
                    Bundle bundle = msg.getData();
                    int completed = bundle.getInt("completed");
                    int total = bundle.getInt("total");
                    // The bar's maximum is fixed at 100, so the value from getProgress is treated
                    // as a percentage and shown as text, e.g. 42%.
                    int progress = UpdateActivity.getProgress(completed, total);
                    activity.notification.contentView.setProgressBar(
                            R.id.progressBar1, 100, progress, false);
                    activity.notification.contentView.setTextViewText(R.id.textView1,
                            progress + "%");
                    activity.manager.notify(activity.NF_ID, activity.notification);
                    if (progress >= 100) {
                        activity.manager.cancel(activity.NF_ID);
                        activity.finish();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
