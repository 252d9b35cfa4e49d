/*
 * Sends form-encoded POSTs to the backend on a new thread for each call. It passes either the
 * reply, parsed as a JSONObject, or the exception to a DHotelResponseHandler on the main thread.
 * Every failure, from connecting through a non-200 status to an unparseable body, ends in
 * onFailure, and only a parsed object reaches onJsonSuccess. baseUrl and update are read through
 * MyApplication.getContext when the class loads, so the class must not load before
 * MyApplication.onCreate.
 */
package com.jalromex.web.net;

import android.content.Context;
import android.os.Handler;

import com.jalromex.web.MyApplication;
import com.ishow.dgfsc45.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description 后台接口：表单POST在后台线程执行，结果回到主线程
 */
public final class DHotelHttpClient {
	/** The backend's address, the string resource server_url. */
	public static String baseUrl = MyApplication.getContext().getString(
			R.string.server_url);
	/** Statistics and version check. */
	public static String update = baseUrl + "update";

	public static void post(Context context, final String url,
			final DHotelRequestParams params,
			final DHotelResponseHandler handler) {
		// The Handler is created on the caller's thread from the context's main looper, so
		// callbacks run on the main thread whichever thread calls post.
		final Handler mainHandler = new Handler(context.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(params.toString().getBytes("UTF-8"));
					out.close();
					// Any other status becomes an IOException with a message such as "HTTP 500".
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) {
						body.write(buffer, 0, n);
					}
					in.close();
					final JSONObject json = new JSONObject(body.toString("UTF-8"));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onJsonSuccess(json);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onFailure(e);
						}
					});
				}
			}
		}.start();
	}
}
