package com.jalromex.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the backend replacement on the app's server_url port, and waits on the main looper. */
public final class TestSupport {

	public static Backend startBackend(int newestVersion, boolean forceUpdate, String memo) throws IOException {
		// Serves stubs/www on port 8765. In the tests, newestVersion 1 gives no update dialog and
		// 2 does.
		return new Backend(8765, new File("stubs/www"), newestVersion, forceUpdate, memo);
	}

	/** Robolectric binds no real service: hands the bound MyService's binder to bindService. */
	public static void provideService() {
		Application app = RuntimeEnvironment.getApplication();
		// Created outside any activity, so every bindService in a test gets this one service's
		// binder.
		MyService service = Robolectric.buildService(MyService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MyService.class), service.onBind(null));
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Waits at most 10 s, and the assert fails the test once that time is up.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Posted work such as the HTTP callbacks only runs when this thread idles the main
			// looper.
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep lets background threads make progress between checks.
			Thread.sleep(10);
		}
	}
}
