package com.jalromex.web.activity;

import static com.jalromex.web.TestSupport.provideService;
import static com.jalromex.web.TestSupport.startBackend;
import static com.jalromex.web.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.Backend;

import com.ishow.dgfsc45.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	private static final String HOME = "http://127.0.0.1:8765/web/index.html";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null when a test needs no backend or has stopped it itself, so tearDown skips it.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// onCreate binds MyService and Robolectric connects no real service, so every test
		// supplies the binder first.
		provideService();
	}

	@After
	public void tearDown() {
		if (backend != null) {
			backend.stop();
		}
	}

	/**
	 * setup takes the activity through create, start, post-create, resume and visible, so
	 * checkNetwork has already run when this returns.
	 */
	private MyActivity start(Intent intent) {
		return Robolectric.buildActivity(MyActivity.class, intent).setup().get();
	}

	private static ShadowWebView web(MyActivity activity) {
		return shadowOf(activity.webView);
	}

	private static void click(android.app.Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/**
	 * Starts a backend whose newest version is 1, with no memo, and waits until HOME has loaded,
	 * the state most tests start from.
	 */
	private MyActivity startHome() throws Exception {
		backend = startBackend(1, false, "");
		MyActivity activity = start(new Intent(app, MyActivity.class));
		waitFor(() -> HOME.equals(web(activity).getLastLoadedUrl()));
		return activity;
	}

	@Test
	public void startShowsLogoThenTheHomePage() throws Exception {
		MyActivity activity = startHome();
		// Right after the home page loads, the logo still shows and the main layout is still
		// hidden.
		assertNotNull(activity.logoLayout.getBackground());
		assertEquals(View.GONE, activity.mainLayout.getVisibility());
		// Three seconds of looper time passes the message that checkNetwork queued two seconds
		// ahead; after that, showLogo is false and only the main layout is visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(activity.showLogo);
		assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
		assertEquals(View.GONE, activity.logoLayout.getVisibility());
		assertEquals(View.GONE, activity.flipper.getVisibility());
	}

	@Test
	public void intentOfTypeOneOpensItsUrl() throws Exception {
		backend = startBackend(1, false, "");
		// type 1 makes loadHomePage load this url extra instead of HOME.
		Intent intent = new Intent(app, MyActivity.class).putExtra("type", 1)
				.putExtra("url", "http://127.0.0.1:8765/image.png");
		MyActivity activity = start(intent);
		waitFor(() -> "http://127.0.0.1:8765/image.png".equals(web(activity).getLastLoadedUrl()));
	}

	@Test
	public void noNetworkAsksForSettingsAndChecksAgainOnReturn() throws Exception {
		backend = startBackend(1, false, "");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, checkNetwork shows the network dialog and loads nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
		MyActivity activity = controller.get();
		assertTrue(activity.networkDialog.isShowing());
		assertNull(web(activity).getLastLoadedUrl());

		// The settings button is expected to close the dialog, set settingsOpened and start the
		// wireless-settings screen.
		click(activity.networkDialog, R.id.update_alert_dialog_btn_ok);
		assertFalse(activity.networkDialog.isShowing());
		assertTrue(activity.settingsOpened);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());

		// With a connected network, the restart step runs onRestart, which clears settingsOpened
		// and checks again, so HOME loads this time.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		controller.pause().stop().restart().start().resume();
		assertFalse(activity.settingsOpened);
		waitFor(() -> HOME.equals(web(activity).getLastLoadedUrl()));
	}

	@Test
	public void noNetworkExitAndBackKeyFinish() throws Exception {
		// No backend is started, since without a network checkNetwork returns before sending any
		// request.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MyActivity activity = start(new Intent(app, MyActivity.class));
		click(activity.networkDialog, R.id.update_alert_dialog_btn_cancel);
		assertTrue(activity.isFinishing());

		activity = start(new Intent(app, MyActivity.class));
		// Back is dispatched to the dialog itself and reaches the key listener that checkNetwork
		// set on it.
		activity.networkDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesBackInHistoryThenAsksToExit() throws Exception {
		MyActivity activity = startHome();
		// With history present, the first back goes back once inside the WebView and builds no
		// exit dialog.
		web(activity).pushEntryToHistory("http://127.0.0.1:8765/a");
		web(activity).pushEntryToHistory("http://127.0.0.1:8765/b");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web(activity).getGoBackInvocations());
		assertNull(activity.exitDialog);

		// The test expects no history to be left now, so this press builds the exit dialog, whose
		// cancel button only closes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.exitDialog.isShowing());
		click(activity.exitDialog, R.id.update_alert_dialog_btn_cancel);
		assertFalse(activity.exitDialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void olderVersionUpdatesFromTheBackendAndNotifiesToInstall() throws Exception {
		// Newest version 2 with a memo: the update dialog shows the memo, and since the update is
		// not forced, the home page still loads behind it.
		backend = startBackend(2, false, "修复若干问题");
		MyActivity activity = start(new Intent(app, MyActivity.class));
		waitFor(() -> activity.updateDialog != null);
		assertEquals("修复若干问题", ((TextView) activity.updateDialog.findViewById(R.id.update_alert_content))
				.getText().toString());
		waitFor(() -> HOME.equals(web(activity).getLastLoadedUrl()));

		// The update button is expected to finish the activity and start the download.
		click(activity.updateDialog, R.id.update_alert_dialog_btn_ok);
		assertTrue(activity.isFinishing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download is done once notification 97777 has a content intent. That intent must open
		// the stored file with the package-archive type, and the file's bytes must equal those the
		// backend served.
		waitFor(() -> nm.getActiveNotifications().length > 0
				&& shadowOf(nm).getNotification(97777).contentIntent != null);
		Notification notification = shadowOf(nm).getNotification(97777);
		Intent install = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/update.apk").toPath()),
				Files.readAllBytes(apk.toPath()));

		// A hand-built progress message at 30000000 of 30000000, where completed * 100 =
		// 3,000,000,000 would not fit in an int, must still set the progress bar to 100.
		Message large = Message.obtain(null, 10002);
		large.getData().putInt("completed", 30000000);
		large.getData().putInt("total", 30000000);
		activity.mHandler.handleMessage(large);
		View shown = shadowOf(nm).getNotification(97777).contentView.apply(app, null);
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.progressBar1)).getProgress());
	}

	@Test
	public void nextTimeClosesTheDialogAndAForcedUpdateHasNone() throws Exception {
		backend = startBackend(2, false, "memo");
		MyActivity activity = start(new Intent(app, MyActivity.class));
		waitFor(() -> activity.updateDialog != null);
		// For an optional update, the second button only closes the dialog and the activity stays.
		click(activity.updateDialog, R.id.update_alert_dialog_btn_cancel);
		assertFalse(activity.updateDialog.isShowing());
		assertFalse(activity.isFinishing());

		backend.stop();
		// For a forced update the second button is hidden and no page loads; dismissing the dialog
		// finishes the activity once the looper has run.
		backend = startBackend(2, true, "memo");
		MyActivity forced = start(new Intent(app, MyActivity.class));
		waitFor(() -> forced.updateDialog != null);
		assertEquals(View.GONE, forced.updateDialog.findViewById(R.id.update_alert_dialog_btn_cancel).getVisibility());
		assertNull(web(forced).getLastLoadedUrl());
		forced.updateDialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(forced.isFinishing());
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		MyActivity activity = startHome();
		WebViewClient client = web(activity).getWebViewClient();
		// true means the activity handled the link by starting another screen. tel: dials, mailto:
		// and weixin: start an intent with the link as data, and a video info page opens
		// ActFlashPlay with the url.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:10086"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "mailto:a@b.c"));
		assertEquals(Uri.parse("mailto:a@b.c"), shadowOf(activity).getNextStartedActivity().getData());
		String video = "http://127.0.0.1:8765/vidoInfo.do?vidoid=1";
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, video));
		Intent flash = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActFlashPlay.class.getName(), flash.getComponent().getClassName());
		assertEquals(video, flash.getStringExtra("url"));
		String alipay = "intent://platformapi/startapp?alipays#Intent;end";
		// An intent: link to an app that is not installed stays with the WebView.
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, alipay));
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "weixin://dl/chat"));
		assertEquals(Uri.parse("weixin://dl/chat"), shadowOf(activity).getNextStartedActivity().getData());
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://127.0.0.1:8765/a"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once that package is installed with a launcher activity, the same link starts that
		// activity.
		String pkg = "com.eg.android.AlipayGphone";
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, alipay));
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

		// Loading this resource url is expected to open SecondActivity with the url as an extra.
		client.onLoadResource(activity.webView, "http://m.baidu.com/cpro.php?x=1");
		Intent second = shadowOf(activity).getNextStartedActivity();
		assertEquals(SecondActivity.class.getName(), second.getComponent().getClassName());
		assertEquals("http://m.baidu.com/cpro.php?x=1", second.getStringExtra("url"));

		// Images stay off, as onCreate set them, until onPageFinished turns them on.
		assertFalse(activity.webView.getSettings().getLoadsImagesAutomatically());
		client.onPageFinished(activity.webView, HOME);
		assertTrue(activity.webView.getSettings().getLoadsImagesAutomatically());
	}

	@Test
	public void downloadOpensTheUrl() throws Exception {
		MyActivity activity = startHome();
		// A download started by the page is expected to produce an intent carrying its url, not to
		// go through MyService.
		web(activity).getDownloadListener().onDownloadStart("http://127.0.0.1:8765/update.apk",
				"", "", "application/vnd.android.package-archive", 179);
		assertEquals(Uri.parse("http://127.0.0.1:8765/update.apk"),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void fullScreenVideoReplacesTheWebViewUntilHidden() throws Exception {
		MyActivity activity = startHome();
		WebChromeClient chrome = web(activity).getWebChromeClient();
		View video = new View(activity);
		boolean[] hidden = new boolean[1];
		// Showing a custom view is expected to make the video the frame layout's only child;
		// hiding it puts the WebView back and calls the callback.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		assertSame(video, activity.frameLayout.getChildAt(0));
		assertEquals(1, activity.frameLayout.getChildCount());
		chrome.onHideCustomView();
		assertSame(activity.webView, activity.frameLayout.getChildAt(0));
		assertTrue(hidden[0]);
	}

	@Test
	public void fileChooserHandsThePickedFileToThePage() throws Exception {
		MyActivity activity = startHome();
		Uri[][] chosen = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> chosen[0] = value;
		// The chooser starts createIntent's intent for result; the picked uri comes back to the
		// callback as a one-element array, and uploadMessage is cleared afterwards.
		assertTrue(web(activity).getWebChromeClient().onShowFileChooser(activity.webView, callback,
				new WebChromeClient.FileChooserParams() {
					public int getMode() { return MODE_OPEN; }
					public String[] getAcceptTypes() { return new String[0]; }
					public boolean isCaptureEnabled() { return false; }
					public CharSequence getTitle() { return null; }
					public String getFilenameHint() { return null; }
					public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
				}));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri file = Uri.parse("content://media/external/1");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] {file}, chosen[0]);
		assertNull(activity.uploadMessage);
	}

	private void pickImage(MyActivity activity) throws Exception {
		WebAppInterface page = (WebAppInterface) web(activity).getJavascriptInterface("app");
		page.uploadImage();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		Uri image = Uri.parse("content://media/external/images/1");
		shadowOf(app.getContentResolver()).registerInputStream(image,
				new FileInputStream("stubs/www/image.png"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
	}

	@Test
	public void uploadedImageReachesThePage() throws Exception {
		MyActivity activity = startHome();
		pickImage(activity);
		waitFor(() -> web(activity).getLastLoadedUrl().startsWith("javascript:uldimgCallBack("));
		String url = web(activity).getLastLoadedUrl().replaceAll(".*\\(\"(.*)\"\\)", "$1")
				.replace("\\/", "/");
		assertTrue(url, url.startsWith("http://127.0.0.1:8765/upload/"));
		// The backend keeps uploads in stubs/www/upload under the url's last segment, so the
		// stored bytes can be compared with the source.
		File stored = new File("stubs/www/upload", url.substring(url.lastIndexOf('/') + 1));
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/image.png").toPath()),
				Files.readAllBytes(stored.toPath()));
		// A successful upload closes the upload dialog and shows the success toast.
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("上传图片成功..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUploadShowsTheFailureToast() throws Exception {
		MyActivity activity = startHome();
		// With the backend gone the upload fails: the failure toast shows and no callback url
		// loads, so HOME is still the last url. Clearing the field keeps tearDown from stopping
		// the backend twice.
		backend.stop();
		backend = null;
		pickImage(activity);
		waitFor(() -> "上传异常,请重试..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(HOME, web(activity).getLastLoadedUrl());
	}

	/**
	 * Native graphics mode, so the fetched images are really decoded and compressed into
	 * thumbData.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareBuildsTheRequestForEachKind() throws Exception {
		MyActivity activity = startHome();
		WebAppInterface page = (WebAppInterface) web(activity).getJavascriptInterface("app");
		// Type 1 shares the app's page to a chat (scene 0). The expected webpageUrl is the
		// backend's share page with tenantid=1 instead of the given url, and the description loses
		// its HTML tags.
		page.share("标题", "<b>描述</b>", "http://127.0.0.1:8765/image.png", "http://x/page", 1);
		waitFor(() -> activity.req != null && !activity.pDialog.isShowing());
		assertEquals("标题", activity.req.message.title);
		assertEquals("描述", activity.req.message.description);
		assertNotNull(activity.req.message.thumbData);
		assertEquals(0, activity.req.scene);
		assertEquals("http://127.0.0.1:8765/web/info_shareDetail.do?tenantid=1",
				((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) activity.req.message.mediaObject).webpageUrl);

		activity.req = null;
		// Type 4 goes to moments (scene 1) with the given url. The empty title falls back to
		// app_name, and an empty image url still gives a thumbnail.
		page.share("", "描述", "", "http://x/page", 4);
		waitFor(() -> activity.req != null && !activity.pDialog.isShowing());
		assertEquals(activity.getString(R.string.app_name), activity.req.message.title);
		assertNotNull(activity.req.message.thumbData);
		assertEquals(1, activity.req.scene);
		assertEquals("http://x/page",
				((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) activity.req.message.mediaObject).webpageUrl);

		new File("stubs/www/upload").mkdirs();
		// A 150x150 png is placed where the backend serves it, so type 3 is also tried with a
		// square remote image.
		ImageIO.write(new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB), "png", new File("stubs/www/upload/square.png"));
		activity.req = null;
		page.share("标题", "描述", "http://127.0.0.1:8765/upload/square.png", "http://x/page", 3);
		waitFor(() -> !activity.pDialog.isShowing());
		assertNotNull(activity.req.message.thumbData);
	}

	@Test
	public void failedShareShowsTheFailureToast() throws Exception {
		MyActivity activity = startHome();
		WebAppInterface page = (WebAppInterface) web(activity).getJavascriptInterface("app");
		// A null title is expected to make the share fail: the share_fail toast shows, no request
		// is made and the progress dialog is closed.
		page.share(null, "描述", "", "http://x/page", 3);
		waitFor(() -> activity.getString(R.string.share_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(activity.req);
		assertFalse(activity.pDialog.isShowing());
	}
}
