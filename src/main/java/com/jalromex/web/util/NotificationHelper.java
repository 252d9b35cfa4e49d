/*
 * Builds and posts a status-bar notification directly from its constructors, so nothing needs
 * calling after construction. Type 0 opens MyActivity with the landing URL and shows either the
 * supplied image as a custom view or the title and plain-text content. Type 1 opens CallActivity
 * with the landing page and ad fields, and uses one of four bundled drawables as its icon. The
 * flag value decides whether the notification is also marked ongoing. Any exception while building
 * or posting is printed and swallowed.
 */
package com.jalromex.web.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;

import com.jalromex.web.activity.CallActivity;
import com.jalromex.web.activity.MyActivity;
import com.ishow.dgfsc45.R;

import java.util.ArrayList;

public final class NotificationHelper {

	private Context context;
	private String title = "";
	private String content = "";
	private String tag = "";
	private String adId = "";
	private String packageName = "";
	private int flag = 0;
	private int type = 0;

	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Passed to NotificationManager.notify, so posting again with the same id replaces the earlier
	 * notification.
	 */
	private int notificationId = 7777;
	private String landPage = "";
	private String materId = "";
	private String weight = "";
	private Bitmap image = null;

	/**
	 * Static, so it is shared across instances; only its first four entries are ever read by
	 * index.
	 */
	private static ArrayList drawableIds = new ArrayList();

	public NotificationHelper(Context context, String title, String content,
			int type, int flag, String tag, int notificationId,
			String landPage, Bitmap image, String adId, String materId,String weight) {

		this.context = context;
		this.title = title;
		this.content = content;
		this.type = type;
		this.tag = tag;
		this.notificationId = notificationId;
		this.landPage = landPage;
		this.flag = flag;
		this.image = image;
		this.adId = adId;
		this.materId=materId;
		this.weight=weight;
		this.showNotification();

	}

	public NotificationHelper(Context context, String title, String content,
			int type, int flag, String tag, int notificationId,
			String landPage, String adId, String materId,String weight) {

		this.context = context;
		this.title = title;
		this.content = content;
		this.type = type;
		this.tag = tag;
		this.notificationId = notificationId;
		this.landPage = landPage;
		this.flag = flag;
		this.adId = adId;
		this.materId=materId;
		this.weight=weight;
		this.showNotification();

	}

	private void showNotification() {

		try {

			drawableIds.add(R.drawable.ad1);
			drawableIds.add(R.drawable.ad2);
			drawableIds.add(R.drawable.ad3);
			drawableIds.add(R.drawable.ad4);

			packageName = context.getPackageName();

			if (this.type == 0) {
				notification = new Notification(R.drawable.icon, title,
						System.currentTimeMillis());
				notification.icon = R.drawable.icon;

				Intent intent = new Intent(context, MyActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("url", landPage);

				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A unique data URI per post keeps each PendingIntent distinct, since intent data
				// takes part in PendingIntent matching while extras do not; without it
				// FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
				intent.setData(Uri.parse("custom://"
						+ System.currentTimeMillis()));

				PendingIntent pendingIntent = PendingIntent.getActivity(
						this.context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification.contentIntent = pendingIntent;

				// With an image, only the bitmap is set on the custom layout; the title and
				// content are not placed in it.
				if (image != null) {

					RemoteViews myRemoteViews = new RemoteViews(packageName,
							R.layout.view);
					myRemoteViews.setImageViewBitmap(R.id.image, image);

					notification.contentView = myRemoteViews;

				} else {
					notification.setLatestEventInfo(context, title, Html
							.fromHtml(content).toString(),
							notification.contentIntent);
				}

				// flag 1 replaces any default flags with auto-cancel plus ongoing, so the
				// notification is not removed by clear-all; any other flag value only adds
				// auto-cancel.
				if (flag == 1) {
					notification.flags = Notification.FLAG_AUTO_CANCEL
							| Notification.FLAG_ONGOING_EVENT;// 点击通知后自动消失
				} else {
					notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击通知后自动消失
				}

			} else if (this.type == 1) {

				// Math.round of a value in [0,3) gives 0 to 3, with 1 and 2 twice as likely as 0
				// and 3: 0.4 rounds to 0 and 2.6 rounds to 3.
				int index = (int) Math.round(Math.random() * 3);
				int drawableId = (Integer) drawableIds.get(index);
				notification = new Notification(drawableId, title,
						System.currentTimeMillis());

				Intent intent = new Intent(context, CallActivity.class);
				intent.putExtra("landPage", landPage);
				intent.putExtra("adId", adId);
				intent.putExtra("weight", weight);
				intent.putExtra("materId", materId);

				if (image != null) {

					RemoteViews myRemoteViews = new RemoteViews(packageName,
							R.layout.view);
					myRemoteViews.setImageViewBitmap(R.id.image, image);

					notification.contentView = myRemoteViews;

				} else {

					// Without an image, layout view2 shows the chosen drawable, the title and the
					// content as plain text.
					RemoteViews myRemoteViews = new RemoteViews(packageName,
							R.layout.view2);

					myRemoteViews.setImageViewResource(R.id.imageView,
							drawableId);
					myRemoteViews.setTextViewText(R.id.title, title);
					myRemoteViews.setTextViewText(R.id.content, Html.fromHtml(
							content).toString());

					notification.contentView = myRemoteViews;
				}
				if (flag == 1) {
					notification.flags = Notification.FLAG_AUTO_CANCEL
							| Notification.FLAG_ONGOING_EVENT;// 点击通知后自动消失
				} else {
					notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击通知后自动消失
				}

				// Same unique-data reasoning as in the type 0 branch, so each ad notification
				// keeps its own extras.
				intent.setData(Uri.parse("custom://"
						+ System.currentTimeMillis()));
				PendingIntent pendingIntent = PendingIntent.getActivity(
						this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.contentIntent = pendingIntent;

			}

			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(notificationId, notification);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
