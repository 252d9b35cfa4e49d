/*
 * Main screen that hosts the web app in a WebView with a JavaScript bridge named "app". onCreate
 * wires up the WebView, registers with the WeChat SDK, binds MyService for downloads and runs
 * checkNetwork. With no network, checkNetwork shows a dialog that can open network settings, and
 * onRestart checks again. With a network, it posts the installed versionCode to the backend and
 * queues two messages on mHandler; loadHomePage then opens the home page or the intent's url
 * unless the update is forced. The package-visible fields are shared with the listeners, clients
 * and handler built around this activity, and MyActivityTest reads them.
 */
package com.jalromex.web.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalromex.web.MyService;
import com.jalromex.web.net.DHotelHttpClient;
import com.jalromex.web.net.DHotelRequestParams;
import com.ishow.dgfsc45.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * @Description 主页面：启动图、检查网络和版本，然后用WebView展示网页应用
 */
public class MyActivity extends Activity {
	Dialog networkDialog;
	Dialog exitDialog;
	Dialog updateDialog;
	/**
	 * Expected to be true after the network dialog's settings button is pressed; onRestart checks
	 * the network again only when this is set, and clears it first.
	 */
	boolean settingsOpened = false;
	WebView webView;
	View logoLayout;
	View mainLayout;
	ViewFlipper flipper;
	/**
	 * Lets close send message 4 only once, however often close is called.
	 */
	boolean showLogo = true;
	ProgressDialog progressDialog;
	ProgressDialog pDialog;
	IWXAPI api;
	SendMessageToWX.Req req;
	NotificationManager manager;
	Notification notification;
	MyActivityHandler mHandler;
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	FrameLayout frameLayout;
	/**
	 * The pending file-chooser callback; onActivityResult answers and clears it for request 100.
	 */
	ValueCallback uploadMessage;
	MyService serviceBinder;
	private WebAppInterface webAppInterface;
	private final ServiceConnection mConnection = new DownloadServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mHandler = new MyActivityHandler(this);
		logoLayout = findViewById(R.id.logoLayout);
		mainLayout = findViewById(R.id.mainLayout);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		webView = (WebView) findViewById(R.id.webView);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(false);// 页面加载完成后再加载图片
		webView.setWebViewClient(new ExternalLinkWebViewClient(this));
		webView.setWebChromeClient(new MyWebChromeClient(this));
		webView.setDownloadListener(new DownloadStartListener(this));
		webAppInterface = new WebAppInterface(this);
		// Pages reach this object as window.app; it is kept in a field so onActivityResult can
		// pass it a picked image.
		webView.addJavascriptInterface(webAppInterface, "app");

		api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
		api.registerApp(getString(R.string.wx_app_id));
		// Binding is asynchronous, so serviceBinder can still be null while checkNetwork runs just
		// below.
		bindService(new Intent(this, MyService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		checkNetwork();
	}

	/**
	 * @Description 无网络时提示设置网络，有网络时显示启动图并检查版本
	 */
	private void checkNetwork() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; that, or a network that is
		// not connected, shows the dialog and loads nothing.
		if (info == null || !info.isConnected()) {
			networkDialog = buildDialog("网络提示", "当前网络不可用，请设置网络", "设置网络",
					new WirelessSettingsClickListener(this), "退出",
					new DismissFinishClickListener(this));
			networkDialog.setOnKeyListener(new BackKeyListener(this));
			return;
		}
		// Message 0 goes now and message 2 two seconds later, whenever the version check answers;
		// MyActivityTest expects the main layout to be visible after three seconds.
		mHandler.sendEmptyMessage(0);
		try {
			DHotelRequestParams requestParams = new DHotelRequestParams();
			requestParams.put("version", String.valueOf(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode));
			// post runs on its own thread, so this method returns before the answer arrives;
			// VersionCheckCallback receives the answer on the main thread.
			DHotelHttpClient.post(this, DHotelHttpClient.update, requestParams,
					new VersionCheckCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessageDelayed(2, 2000);
	}

	/**
	 * Returns the dialog already showing. The content goes through Html.fromHtml, so the backend's
	 * memo may carry markup. cancelText must not be null, and an empty one hides the cancel
	 * button, which leaves a single button, as for a forced update.
	 */
	private Dialog buildDialog(String title, String content, String okText,
			View.OnClickListener ok, String cancelText,
			View.OnClickListener cancel) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_alert_dialog);
		((TextView) dialog.findViewById(R.id.update_alert_title)).setText(title);
		((TextView) dialog.findViewById(R.id.update_alert_content))
				.setText(Html.fromHtml(content));
		Button button = (Button) dialog.findViewById(R.id.update_alert_dialog_btn_ok);
		button.setText(okText);
		button.setOnClickListener(ok);
		button = (Button) dialog.findViewById(R.id.update_alert_dialog_btn_cancel);
		button.setText(cancelText);
		button.setOnClickListener(cancel);
		if (cancelText.length() == 0) {
			button.setVisibility(View.GONE);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * @Description 结束启动图
	 */
	void close() {
		if (showLogo) {
			showLogo = false;
			mHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * @Description 版本检查之后加载首页；强制升级时不加载
	 */
	void loadHomePage(JSONObject response, boolean forced) {
		// A forced update loads no page; MyActivityTest checks that nothing was loaded.
		if (forced) {
			return;
		}
		String url = DHotelHttpClient.baseUrl + "web/index.html";
		// An int extra type of 1 replaces the home page at baseUrl + "web/index.html" with the
		// intent's url extra.
		if (getIntent().getIntExtra("type", 0) == 1) {
			url = getIntent().getStringExtra("url");
		}
		webView.loadUrl(url);
	}

	/**
	 * nextText labels the second button and also goes to the dismiss listener; MyActivityTest
	 * expects an empty one, as in a forced update, to finish the activity when the dialog is
	 * dismissed.
	 */
	void showWarnDialog(String updateurl, String memo, String nextText) {
		updateDialog = buildDialog(getString(R.string.app_name)
				+ getString(R.string.update_title), memo,
				getString(R.string.update), new UpdateClickListener(this,
						updateurl), nextText, new CloseClickListener(this));
		updateDialog.setOnDismissListener(new DialogDismissListener(this, nextText));
	}

	/**
	 * @Description 下载新版本，通知栏显示进度
	 */
	void doupdate(String url, String name) {
		// The notification is posted under id 97777 before the download starts; later notify calls
		// with that id replace it, and MyActivityTest reads it back by that id.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon,
				getString(R.string.update_ing), System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.update_notification);
		notification.contentView.setTextViewText(R.id.update_notifi_title,
				getString(R.string.app_name) + getString(R.string.update));
		manager.notify(97777, notification);
		// The toast covers both a service that has not connected yet and a download folder that
		// cannot be made; download errors arrive later as message 10001 on mHandler.
		if (serviceBinder == null
				|| serviceBinder.downloadApk(url, getPackageName(), "dhotel",
						name, mHandler) == null) {
			Toast.makeText(this, R.string.update_fail, Toast.LENGTH_SHORT).show();
		}
	}

	void openurl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	int getProgress(int completed, int total) {
		return UpdateActivity.getProgress(completed, total);
	}

	String buildTransaction(String type) {
		return type + System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and asks to exit only when no history is left. The
		// key is consumed either way, so back never finishes the activity by itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				exitDialog = buildDialog("退出提示", "确定要退出" + getString(R.string.app_name)
						+ "吗？", "退出", new ExitClickListener(this), "取消",
						new DismissClickListener(this));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 100, a cancelled or empty pick still answers the callback with null, and the
		// callback is then cleared so it is answered only once. Request 101, the image from
		// WebAppInterface.uploadImage, goes on only with RESULT_OK and data.
		if (requestCode == 100 && uploadMessage != null) {
			Uri[] files = null;
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				files = new Uri[] { data.getData() };
			}
			uploadMessage.onReceiveValue(files);
			uploadMessage = null;
		} else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
			webAppInterface.upload(data.getData());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从网络设置返回后重新检查
		if (settingsOpened) {
			settingsOpened = false;
			checkNetwork();
		}
	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}
}
