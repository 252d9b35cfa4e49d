/*
 * Delivers a loaded bitmap to an ImageCallback on the looper it was built with; AsyncImageLoader
 * builds one per request on the main looper, and LoadTask sends it a message whose obj is the
 * bitmap.
 */
package com.jalromex.web.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

final class CallbackHandler extends Handler {
	private final String url;
	private final JSONObject extras;
	private final ImageCallback callback;
	final AsyncImageLoader loader;

	CallbackHandler(AsyncImageLoader loader, Looper looper,
			ImageCallback imageCallback, String imageUrl, JSONObject json) {
		super(looper);
		this.loader = loader;
		this.callback = imageCallback;
		this.url = imageUrl;
		this.extras = json;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The JSON passed to loadBitmapAsync comes back unchanged alongside the bitmap.
		this.callback.onImageLoaded((Bitmap) msg.obj, this.extras);
	}
}
