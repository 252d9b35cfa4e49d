/*
 * Receives a bitmap loaded by AsyncImageLoader together with the JSON the caller attached to the
 * request.
 */
package com.jalromex.web.util;

import android.graphics.Bitmap;

import org.json.JSONObject;

public interface ImageCallback {
	public void onImageLoaded(Bitmap bitmap, JSONObject json);
}
