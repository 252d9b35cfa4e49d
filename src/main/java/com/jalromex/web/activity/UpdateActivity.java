/*
 * Fullscreen update prompt. On create it binds MyService, shows a title and HTML content from the
 * intent or from app string defaults, and prepares an ongoing progress notification. OK posts that
 * notification, asks the bound service to download the APK with an UpdateHandler for progress, and
 * sends the user to the home screen. Cancel removes the notification and finishes. serviceBinder
 * is filled in by UpdateServiceConnection, so pressing OK before the connection completes only
 * shows update_no.
 */
package com.jalromex.web.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.jalromex.web.MyApplication;
import com.jalromex.web.MyService;
import com.ishow.dgfsc45.R;

public class UpdateActivity extends Activity implements OnClickListener {

	Notification notification;
	NotificationManager manager;

	MyService serviceBinder;
	/**
	 * Notification id used when posting and cancelling the download notification.
	 */
	final int NF_ID = 9999;
	private String apkUrl = "";
	private String packagename = "";
	/**
	 * Defaults are built from app string resources; the title and content extras replace them when
	 * present.
	 */
	private String title = MyApplication.getInstance().getString(R.string.app_name)
			+ MyApplication.getInstance().getString(R.string.update_title);
	private String content = MyApplication.getInstance().getString(
			R.string.update_content);

	private Handler mHandler = new UpdateHandler(this);

	/**
	 * Returns completed as a percentage of total. Multiplying by 100L keeps the product in long,
	 * so large byte counts do not overflow int, and a total of 0 or below gives 0. Example: 1536
	 * of 4096 gives 153600 / 4096 = 37 after integer division, and round keeps 37.
	 */
	public static int getProgress(int completed, int total) {
		int ret = 0;
		if (total > 0) {
			ret = Math.round(completed * 100L / total);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_alert_dialog_btn_ok:

			if (serviceBinder != null) {
				// The notification is posted before the download request, whatever that request
				// returns.
				manager.notify(NF_ID, notification);
				// A null return from downloadApk is reported as update_fail, but the code below
				// still sends the user home.
				if (serviceBinder.downloadApk(apkUrl, packagename,
						"dhotel", "", mHandler) == null) {
					Toast.makeText(this, R.string.update_fail,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.update_no, Toast.LENGTH_SHORT)
						.show();
				// With no binder, the prompt stays open and the home intent is skipped.
				break;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			break;
		case R.id.update_alert_dialog_btn_cancel:
			manager.cancel(NF_ID);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.update_alert_dialog);

		// serviceBinder is null on every new instance, so each create binds. Binding and unbinding
		// both go through the application context.
		if (serviceBinder == null) {
			Intent intent = new Intent(this, MyService.class);
			getApplicationContext().bindService(intent, mConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (getIntent().getStringExtra("apkurl") != null) {
			apkUrl = getIntent().getStringExtra("apkurl");
		}

		if (getIntent().getStringExtra("title") != null) {
			title = getIntent().getStringExtra("title");
		}

		if (getIntent().getStringExtra("content") != null) {
			content = getIntent().getStringExtra("content");
		}

		// Without a packagename extra, the app's own package is used; the same value names the
		// package for the notification's RemoteViews.
		packagename = getIntent().getStringExtra("packagename");
		if (packagename == null) {
			packagename = MyApplication.getInstance().getPackageName();
		}
		findViewById(R.id.update_alert_dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.update_alert_dialog_btn_cancel).setOnClickListener(
				this);

		TextView text = (TextView) findViewById(R.id.update_alert_title);
		text.setText(title);
		text = (TextView) findViewById(R.id.update_alert_content);
		text.setText(Html.fromHtml(content));

		int icon = R.drawable.icon;
		CharSequence tickerText = getResources().getString(R.string.update_ing);
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);
		notification.icon = R.drawable.icon;
		notification.contentView = new RemoteViews(packagename,
				R.layout.update_notification);
		notification.contentView.setImageViewResource(R.id.update_notifi_icon,
				R.drawable.icon);
		String txt = MyApplication.getInstance().getString(R.string.app_name)
				+ MyApplication.getInstance().getString(R.string.update);
		notification.contentView.setTextViewText(R.id.update_notifi_title, txt);

		// The bar starts at 0 of a maximum of 100, the same scale getProgress returns.
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
				false);

		Intent it = new Intent(UpdateActivity.this, RemoteViews.class);
		PendingIntent contentIntent = PendingIntent.getActivity(
				UpdateActivity.this, 0, it, 0);
		notification.contentIntent = contentIntent;
		// FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot clear it while
		// the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}

	/**
	 * This is assigned when the instance is constructed, so it is already set when onCreate binds
	 * with it and when onDestroy unbinds.
	 */
	ServiceConnection mConnection = new UpdateServiceConnection(this);
}
