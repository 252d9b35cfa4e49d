/*
 * Links the update activity to the download service. On connect, the binder is cast to
 * DownloadBinder and its service is stored in activity.serviceBinder; on disconnect that field is
 * reset to null.
 */
package com.jalromex.web.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalromex.web.DownloadBinder;

final class UpdateServiceConnection implements ServiceConnection {
    final UpdateActivity activity;

    UpdateServiceConnection(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        DownloadBinder downloadBinder = (DownloadBinder) service;
        activity.serviceBinder = downloadBinder.getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBinder = null;
    }
}
