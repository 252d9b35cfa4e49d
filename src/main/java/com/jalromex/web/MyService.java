/*
 * Bound service that downloads a url to a file under external storage on a new thread. It reports
 * progress, completion or failure as messages with a Bundle to the caller's Handler. MyActivity
 * binds it through DownloadServiceConnection, reaches it through DownloadBinder and passes its own
 * handler, so the messages arrive on that handler's looper.
 */
package com.jalromex.web;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description 下载服务：在后台把apk下载到外部存储，进度通过Handler通知
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder(this);
	}

	/**
	 * Downloads url into "<external storage>/<dir>/<name>" on a new thread. The handler gets 10002
	 * with completed, total and filename while it goes, 10006 with filename when done and 10001 on
	 * failure. Returns the target file, or null when the folder can't be made.
	 */
	public File downloadApk(final String url, String packagename, String dir,
			String name, final Handler handler) {
		// With no name, the url's last path segment is used: ".../files/app.apk" gives "app.apk".
		// A url ending in '/' gives "" and falls through to packagename + ".apk".
		if (name == null || name.length() == 0) {
			name = url.substring(url.lastIndexOf('/') + 1);
		}
		if (name.length() == 0) {
			name = packagename + ".apk";
		}
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// Only making the folder can fail here; download errors come later through the handler as
		// 10001.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		final File file = new File(folder, name);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					// This is -1 when the server sends no length, and then every progress message
					// carries total -1.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int completed = 0;
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						completed += n;
						// A new Bundle goes with each chunk, since the handler may read a message
						// after the next one has been sent.
						Bundle bundle = new Bundle();
						bundle.putInt("completed", completed);
						bundle.putInt("total", total);
						bundle.putString("filename", file.getAbsolutePath());
						send(handler, 10002, bundle);
					}
					out.close();
					in.close();
					Bundle bundle = new Bundle();
					bundle.putString("filename", file.getAbsolutePath());
					send(handler, 10006, bundle);
				} catch (Exception e) {
					e.printStackTrace();
					send(handler, 10001, new Bundle());
				}
			}
		}.start();
		return file;
	}

	private static void send(Handler handler, int what, Bundle data) {
		Message msg = handler.obtainMessage(what);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
