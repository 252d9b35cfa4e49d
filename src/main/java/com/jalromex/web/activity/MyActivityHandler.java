/*
 * Main-thread Handler that applies UI changes to MyActivity according to msg.what: logo display,
 * closing the splash, update prompts, revealing the main layout, and image upload results sent to
 * page JavaScript. It also completes share requests and drives the download notification's
 * progress and install action. It reads and writes MyActivity's fields directly, so the matching
 * views, dialogs and notification objects must exist before each message arrives.
 */
package com.jalromex.web.activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalromex.web.MyApplication;
import com.jalromex.web.util.Utils;
import com.ishow.dgfsc45.R;

import org.json.JSONObject;

/**
 * @Description 处理所有的UI型问题,如展示页面、提示信息、升级、分享等
 * 
 */
final class MyActivityHandler extends Handler {
	final MyActivity activity;

	MyActivityHandler(MyActivity activity) {
		this.activity = activity;
	}

	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.logoLayout.setBackgroundResource(R.drawable.logo);
			break;
		case 2:
			Utils.logDebug("showLogo=" + activity.showLogo);
			activity.close();
			break;
		case 3:
			// 检查升级信息
			removeMessages(3);
			// Queued update messages were just removed, so only one prompt shows. A forced update
			// passes an empty string as the third argument, while an optional update passes the
			// update_next text.
			Bundle bd = msg.getData();
			String memo = bd.getString("memo");
			String updateurl = bd.getString("updateurl");
			boolean forceUpdate = bd.getBoolean("forceupdate", false);
			if (forceUpdate) {
				activity.showWarnDialog(updateurl, memo, "");
			} else {
				activity.showWarnDialog(updateurl, memo,
						activity.getString(R.string.update_next));
			}
			break;
		case 4:
			activity.mainLayout.setVisibility(View.VISIBLE);
			activity.logoLayout.setVisibility(View.GONE);
			activity.flipper.setVisibility(View.GONE);
			break;
		case 5:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			// arg1 == 1 marks a successful upload whose response text is in obj. That text is
			// passed to the page's uldimgCallBack function as a quoted string.
			if (msg.arg1 == 1) {
				try {
					String msgObstr = msg.obj.toString().trim();
					activity.webView.loadUrl("javascript:uldimgCallBack("
							+ toJsStringLiteral(msgObstr) + ")");
					Toast.makeText(activity.getApplicationContext(),
							"上传图片成功..", Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				Toast.makeText(activity.getApplicationContext(), "上传异常,请重试..",
						Toast.LENGTH_LONG).show();
			}

			break;
		case 22: {
			// Messages 22 and 23 each drop queued copies of themselves before acting.
			removeMessages(22);
			activity.pDialog.dismiss();
			Toast.makeText(activity, R.string.share_fail, Toast.LENGTH_LONG)
					.show();
			activity.pDialog.dismiss();
			break;
		}
		case 23: {
			removeMessages(23);
			// The request is sent only when both api and req are set; the progress dialog is
			// dismissed either way.
			if ((activity.api != null) && (activity.req != null)) {
				activity.api.sendReq(activity.req);
			}
			activity.pDialog.dismiss();
			break;
		}
		// 下载进度
		case 10002: {
			Bundle bd1 = msg.getData();
			int completed = bd1.getInt("completed");
			int total = bd1.getInt("total");
			int progress = activity.getProgress(completed, total);
			// The progress value is drawn against a bar max of 100. Notification id 97777 is
			// shared with the completion case, so both update the same notification.
			if ((activity.manager != null) && (activity.notification != null)) {
				activity.notification.contentView.setProgressBar(
						R.id.progressBar1, 100, progress, false);
				activity.manager.notify(97777,
						activity.notification);
			}
			break;
		}
		// 下载完成，点击通知安装
		case 10006: {
			// On download completion, the bar is filled, the icon switches to the done icon, and
			// the notification is pointed at an install intent for the downloaded file.
			activity.notification.contentView.setProgressBar(R.id.progressBar1,
					100, 100, false);
			Bundle bundle = msg.getData();
			String fname = bundle.getString("filename");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			activity.notification.flags = Notification.FLAG_ONGOING_EVENT;

			intent.setDataAndType(Uri.parse("file://" + fname),
					"application/vnd.android.package-archive");

			activity.notification.icon = android.R.drawable.stat_sys_download_done;
			// FLAG_UPDATE_CURRENT with request code 97777 replaces the extras of any earlier
			// pending intent with that same code.
			PendingIntent contentIntent = PendingIntent.getActivity(
					activity.getApplicationContext(),
					97777, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			String txt = MyApplication.getInstance().getString(R.string.app_name)
					+ "下载已完成" + "\t" + "点击安装更新";
			activity.notification.setLatestEventInfo(
					activity.getApplicationContext(),
					MyApplication.getInstance().getString(R.string.app_name), txt,
					contentIntent);
			activity.manager
					.notify(97777, activity.notification);
			break;
		}
		}
	}
}
