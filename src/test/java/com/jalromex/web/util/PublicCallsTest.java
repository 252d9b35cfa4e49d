/*
 * Robolectric tests for the util classes. They read back the notifications NotificationHelper
 * posts and the intents those notifications carry, and check the file RequestCache writes. They
 * also check the replies Uploader reports against a local backend, Base64 decoding and rejection,
 * and a system property lookup.
 */
package com.jalromex.web.util;

import static com.jalromex.web.TestSupport.startBackend;
import static com.jalromex.web.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import backend.Backend;

import com.jalromex.web.activity.CallActivity;
import com.jalromex.web.activity.MyActivity;
import com.ishow.dgfsc45.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void notificationsOpenTheMainScreenOrTheAdScreen() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first call passes a String where the ad call below passes a Bitmap. The notification
		// is read back under id 1, and its flags must be exactly auto-cancel plus ongoing.
		new NotificationHelper(app, "标题", "<b>内容</b>", 0, 1, "", 1, "http://a/b", "", "", "");
		Notification main = shadowOf(nm).getNotification(1);
		assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT, main.flags);
		// getSavedIntent gives the intent wrapped in the PendingIntent, which is what a tap would
		// start.
		Intent tap = shadowOf(main.contentIntent).getSavedIntent();
		assertEquals(MyActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("type", 0));
		assertEquals("http://a/b", tap.getStringExtra("url"));

		Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		new NotificationHelper(app, "广告", "内容", 1, 0, "", 2, "tel:10086", image, "7", "8", "9");
		Notification ad = shadowOf(nm).getNotification(2);
		// Masking checks only these two flags: an ad must auto-cancel and must not be ongoing,
		// whatever other flags it has.
		assertEquals(Notification.FLAG_AUTO_CANCEL, ad.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
		// An ad with an image uses the custom layout view as its content view. A tap opens
		// CallActivity with the landing page and the three ids that CallActivity posts as a
		// statistic.
		assertEquals(R.layout.view, ad.contentView.getLayoutId());
		tap = shadowOf(ad.contentIntent).getSavedIntent();
		assertEquals(CallActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("tel:10086", tap.getStringExtra("landPage"));
		assertEquals("7", tap.getStringExtra("adId"));
		assertEquals("8", tap.getStringExtra("materId"));
		assertEquals("9", tap.getStringExtra("weight"));
	}

	@Test
	public void requestCacheStoresTheContentUnderAFileName() throws Exception {
		RequestCache.getInstance().cacheRequest("http://a/b?c=1", "123", "内容");
		// Exactly one file is expected in the cache directory's request_cache folder. Read as
		// UTF-8, it must hold a run of digits, two colons and then the content.
		File[] files = new File(app.getCacheDir(), "request_cache").listFiles();
		assertEquals(1, files.length);
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").matches("\\d+::内容"));
	}

	@Test
	public void uploaderReportsTheReplyOrTheErrorStatus() throws Exception {
		Backend backend = startBackend(1, false, "");
		try {
			// A one-element array lets the listener lambda store the reply. It is reset to null
			// before each upload so that waitFor waits for the new reply.
			String[] done = new String[1];
			Uploader uploader = Uploader.getInstance();
			uploader.setListener((i, msg) -> done[0] = i + " " + msg);
			File image = new File("stubs/www/image.png");
			uploader.upload(image, "http://127.0.0.1:8765/upload", Collections.singletonMap("a", "1"));
			waitFor(() -> done[0] != null);
			// Code 1 with the URL the backend answered means success, and the stored copy, named
			// by the URL's last segment, must equal the source image.
			assertTrue(done[0], done[0].startsWith("1 http://127.0.0.1:8765/upload/"));
			File stored = new File("stubs/www/upload", done[0].substring(done[0].lastIndexOf('/') + 1));
			assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(stored.toPath()));

			done[0] = null;
			uploader.upload(image, "http://127.0.0.1:8765/missing", null);
			waitFor(() -> done[0] != null);
			// A path the backend does not know answers 404, which is reported as code 3 with the
			// status in the message; the null parameter map does not stop the request.
			assertEquals("3 上传失败：code=404", done[0]);

			done[0] = null;
			uploader.upload(image, "http://127.0.0.1:8765/upload", Collections.singletonMap("a", "1 2"));
			waitFor(() -> done[0] != null);
			// A parameter value containing a space must also end in code 3, and only the code is
			// checked.
			assertTrue(done[0], done[0].startsWith("3 "));
		} finally {
			// The backend is stopped even when an assertion fails.
			backend.stop();
		}
	}

	@Test
	public void base64DecodesPaddedInputAndRefusesIllegalInput() {
		assertEquals("Ma", new String(Base64.decode("TWE=")));
		// Each of these inputs must be refused: an illegal character, a length that is not a
		// multiple of four, and a non-ASCII character. If one is accepted, fail names it.
		for (String bad : new String[] {"TW!u", "TWE", "TWé="}) {
			try {
				Base64.decode(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void systemPropertyIsRead() {
		// The expected value is the SDK level reported in this Robolectric setup.
		assertEquals("35", SystemProperties.getSystemProperty("ro.build.version.sdk"));
	}
}
