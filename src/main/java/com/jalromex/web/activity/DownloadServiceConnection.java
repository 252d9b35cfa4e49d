/*
 * Keeps MyActivity.serviceBinder in step with the binding to MyService: it is set to the service
 * when the service connects and cleared when the connection is lost, so doupdate can check it for
 * null.
 */
package com.jalromex.web.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalromex.web.DownloadBinder;

final class DownloadServiceConnection implements ServiceConnection {
    final MyActivity activity;

    DownloadServiceConnection(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceBinder = ((DownloadBinder) service).getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBinder = null;
    }
}
