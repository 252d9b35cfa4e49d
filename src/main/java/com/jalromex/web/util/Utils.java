/*
 * Static helpers for logging under the tag "Utils", checking that a package is installed, fetching
 * and decoding an image, and scaling a bitmap or encoding it as PNG. tenantId is read through
 * MyApplication.getContext when the class loads, so the class must not load before
 * MyApplication.onCreate.
 */
package com.jalromex.web.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalromex.web.MyApplication;
import com.ishow.dgfsc45.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description 工具方法
 */
public final class Utils {
	/** The tenant, the string resource tenant_id. */
	public static String tenantId = MyApplication.getContext().getString(
			R.string.tenant_id);

	public static void log(String msg) {
		Log.i("Utils", msg);
	}

	public static void logDebug(String msg) {
		Log.d("Utils", msg);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Throws NameNotFoundException when no such package is installed, which gives false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Downloads and decodes an image; null when that fails. */
	public static Bitmap loadBitmap(String url) {
		// A blocking network call meant for a background thread. Connecting and reading each give
		// up after 10 seconds, and a body that cannot be decoded also gives null.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
		// Fractions are cut off: 99.9 gives 99.
		return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
	}

	/** PNG bytes of the bitmap, which is recycled afterwards when recycle is set. */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
