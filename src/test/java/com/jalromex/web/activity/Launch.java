/*
 * Runs MyActivity under Robolectric and prints what the launch screen shows instead of asserting
 * it. Without a network it prints the network dialog's text and stops. Otherwise it reports
 * whether the logo has a background and waits up to ten seconds for a page load or the update
 * dialog. It then lets three more seconds of main-looper time pass and prints the main layout's
 * visibility, any update dialog's text and the last loaded url.
 */
package com.jalromex.web.activity;

import static com.jalromex.web.TestSupport.provideService;
import static com.jalromex.web.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ishow.dgfsc45.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the launcher screen MyActivity in Robolectric (the host) against the running backend
 * replacement and prints what the screen shows. Not part of the test suite: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Must come before the activity is built, because onCreate binds MyService.
		provideService();
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		if (activity.networkDialog != null) {
			System.out.println("dialog: " + text(activity.networkDialog.findViewById(R.id.update_alert_content)));
			return;
		}
		System.out.println("logo shown: " + (activity.logoLayout.getBackground() != null));
		waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null || activity.updateDialog != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("main layout visible: " + (activity.mainLayout.getVisibility() == View.VISIBLE));
		if (activity.updateDialog != null) {
			System.out.println("update dialog: " + text(activity.updateDialog.findViewById(R.id.update_alert_title))
					+ " / " + text(activity.updateDialog.findViewById(R.id.update_alert_content)));
		}
		System.out.println("web view shows: " + shadowOf(activity.webView).getLastLoadedUrl());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
