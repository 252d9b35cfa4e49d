/*
 * Robolectric tests that launch each activity from an intent and then drive its web view clients,
 * buttons or update handler directly. They check the intents started, view visibility, the
 * statistics the backend records, the downloaded file and the toast text. Work done in the
 * background, such as statistic posts, icon loading and the APK download, is awaited with waitFor
 * polling rather than assumed to be finished. A backend is started before every test and stopped
 * after it.
 */
package com.jalromex.web.activity;

import static com.jalromex.web.TestSupport.provideService;
import static com.jalromex.web.TestSupport.startBackend;
import static com.jalromex.web.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.jalromex.web.MyService;
import com.jalromex.web.util.AsyncImageLoader;
import com.ishow.dgfsc45.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Every test URL is built on this base, so the backend must listen at this host and port for
	 * page loads, downloads and statistic posts to reach it.
	 */
	private static final String BASE = "http://127.0.0.1:8765/";
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;

	/**
	 * A backend is started before every test so that each test's statistic posts and downloads
	 * have a server, and tearDown stops it afterwards.
	 */
	@Before
	public void setUp() throws Exception {
		backend = startBackend(1, false, "");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Sets the intent's component to the requested class, then runs Robolectric's setup(), which
	 * takes the activity through create, start and resume, so its views and clients exist when the
	 * test reads them.
	 */
	private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
	}

	@Test
	public void secondActivityLoadsTheUrlAndItsLinksInPlace() {
		SecondActivity activity = start(SecondActivity.class, new Intent().putExtra("url", BASE + "web/index.html"));
		assertEquals(BASE + "web/index.html", shadowOf(activity.webView).getLastLoadedUrl());
		// Calling the client directly stands for a link tap inside the page, and the test requires
		// the link to load in the same web view rather than in another activity.
		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, BASE + "image.png");
		assertEquals(BASE + "image.png", shadowOf(activity.webView).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
		// A partial progress of 10 must show the loading dialog, and reaching 100 must dismiss it.
		chrome.onProgressChanged(activity.webView, 10);
		assertTrue(activity.dialog.isShowing());
		chrome.onProgressChanged(activity.webView, 100);
		assertFalse(activity.dialog.isShowing());
	}

	@Test
	public void actFlashPlayShowsTheVideoFullScreen() {
		ActFlashPlay activity = start(ActFlashPlay.class, new Intent().putExtra("url", BASE + "vidoInfo.do?vidoid=1"));
		assertEquals(BASE + "vidoInfo.do?vidoid=1", shadowOf((android.webkit.WebView) activity.mContentView).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf((android.webkit.WebView) activity.mContentView).getWebChromeClient();
		// Any plain View can play the video surface, and the callback is an empty lambda because
		// the test never asks the player to hide itself.
		View video = new View(activity);
		chrome.onShowCustomView(video, () -> { });
		assertSame(video, activity.mFullscreenContainer.getChildAt(0));
		assertEquals(View.VISIBLE, activity.mFullscreenContainer.getVisibility());
		assertEquals(View.INVISIBLE, activity.mContentView.getVisibility());
		// Hiding must undo each step: the custom view is dropped, the container becomes gone
		// rather than invisible, and the web view is visible again.
		chrome.onHideCustomView();
		assertNull(activity.mCustomView);
		assertEquals(View.GONE, activity.mFullscreenContainer.getVisibility());
		assertEquals(View.VISIBLE, activity.mContentView.getVisibility());
	}

	@Test
	public void callActivityPostsTheStatisticThenDialsOrViews() throws Exception {
		CallActivity call = start(CallActivity.class, new Intent().putExtra("landPage", "tel:10086")
				.putExtra("adId", "7").putExtra("materId", "8").putExtra("weight", "9"));
		// A tel: landing page must open the dialer without placing the call, and the activity
		// closes itself at once.
		assertEquals(Intent.ACTION_DIAL, shadowOf(call).getNextStartedActivity().getAction());
		assertTrue(call.isFinishing());
		// The statistic is posted in the background, so the test polls until the backend has
		// recorded it. The expected string lists the fields in the order the app sent them,
		// because the backend keeps them in a LinkedHashMap, and pushType is 1 for this screen.
		waitFor(() -> backend.stats.size() == 1);
		assertEquals("{adId=7, pushType=1, materId=8, weight=9}", backend.stats.get(0).toString());

		// An http or https landing page is handed to the system as a VIEW intent that carries the
		// URL as its data.
		call = start(CallActivity.class, new Intent().putExtra("landPage", BASE + "web/index.html"));
		Intent view = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(BASE + "web/index.html", view.getDataString());

		call = start(CallActivity.class, new Intent().putExtra("landPage", "https://127.0.0.1/"));
		assertEquals("https://127.0.0.1/", shadowOf(call).getNextStartedActivity().getDataString());
	}

	@Test
	public void noticeActivityShowsTheNoticeWithItsRemoteIcon() throws Exception {
		NoticeActivity notice = start(NoticeActivity.class, new Intent().putExtra("title", "通知")
				.putExtra("content", "<b>内容</b>").putExtra("logo", BASE + "image.png").putExtra("action_type", 1));
		// The content extra carries HTML, and only its text may appear, with the tags interpreted
		// rather than shown.
		assertEquals("通知", ((TextView) notice.findViewById(R.id.alert_title)).getText().toString());
		assertEquals("内容", ((TextView) notice.findViewById(R.id.alert_content)).getText().toString());
		// Without a type extra the cancel button is hidden, while the later intent with type 1
		// shows it.
		assertEquals(View.GONE, notice.findViewById(R.id.alert_dialog_btn_cancel).getVisibility());
		ImageView icon = (ImageView) notice.findViewById(R.id.icon);
		// The logo is fetched from the backend in the background, so the test polls the ImageView
		// until it holds a bitmap 96 pixels wide. After that, the URL must be a key of the
		// loader's shared cache.
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
		assertTrue(AsyncImageLoader.cache.containsKey(BASE + "image.png"));
		// The back key is consumed, returning true, and must not close the notice.
		assertTrue(notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(notice.isFinishing());

		// OK opens MyActivity, passing action_type on as the type extra.
		notice.findViewById(R.id.alert_dialog_btn_ok).performClick();
		Intent main = shadowOf(notice).getNextStartedActivity();
		assertEquals(MyActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("type", 0));
		assertEquals("", main.getStringExtra("url"));

		notice = start(NoticeActivity.class, new Intent().putExtra("type", 1).putExtra("landPage", "tel:10086").putExtra("adId", "3"));
		assertEquals(View.VISIBLE, notice.findViewById(R.id.alert_dialog_btn_cancel).getVisibility());
		notice.findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(notice).getNextStartedActivity().getAction());
		// With type 1 the notice dials and posts a statistic as CallActivity does, but its
		// pushType is 2 instead of 1.
		waitFor(() -> backend.stats.size() == 1);
		assertEquals("2", backend.stats.get(0).get("pushType"));
		// An empty intent still builds the screen, and its cancel button closes it.
		notice = start(NoticeActivity.class, new Intent());
		notice.findViewById(R.id.alert_dialog_btn_cancel).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void updateActivityDownloadsTheApkThenCloses() throws Exception {
		provideService();
		UpdateActivity update = start(UpdateActivity.class, new Intent().putExtra("apkurl", BASE + "update.apk"));
		update.findViewById(R.id.update_alert_dialog_btn_ok).performClick();
		// OK sends the user to the home screen while the download runs, and the test then polls
		// until the activity finishes on its own.
		assertTrue(shadowOf(update).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		waitFor(update::isFinishing);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Once the download is done, no notification with id 9999 may remain.
		assertNull(shadowOf(nm).getNotification(9999));
		// The saved file must match the served file byte for byte, which checks the whole download
		// and not just that a file exists.
		File apk = new File(Environment.getExternalStorageDirectory(), "dhotel/update.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/update.apk").toPath()), Files.readAllBytes(apk.toPath()));

		// A second activity without an apkurl gets a completion message fed straight to
		// UpdateHandler, with completed equal to total at 30,000,000, and it must finish on that
		// message alone.
		UpdateActivity large = start(UpdateActivity.class, new Intent());
		Message done = Message.obtain(null, 10002);
		done.getData().putInt("completed", 30000000);
		done.getData().putInt("total", 30000000);
		new UpdateHandler(large).handleMessage(done);
		assertTrue(large.isFinishing());
	}

	@Test
	public void updateActivityCancelClosesAndWithoutServiceSaysSo() {
		// Robolectric is told that binding MyService fails, which drives the activity down its
		// missing-service path and shows the update_no toast.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, MyService.class));
		UpdateActivity update = start(UpdateActivity.class, new Intent());
		update.findViewById(R.id.update_alert_dialog_btn_ok).performClick();
		assertEquals(app.getString(R.string.update_no), ShadowToast.getTextOfLatestToast());
		update.findViewById(R.id.update_alert_dialog_btn_cancel).performClick();
		assertTrue(update.isFinishing());
	}
}
