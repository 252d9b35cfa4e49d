/*
 * Runs one image load on the AsyncImageLoader executor: it fetches through loadBitmap, caches the
 * result in the shared map and posts it to the request's handler.
 */
package com.jalromex.web.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

final class LoadTask implements Runnable {
	private final String url;
	private final ImageCallback callback;
	private final Handler handler;

	final AsyncImageLoader loader;

	LoadTask(AsyncImageLoader loader, String imageUrl,
			ImageCallback imageCallback, Handler handler) {
		this.loader = loader;
		this.url = imageUrl;
		this.callback = imageCallback;
		this.handler = handler;
	}

	@Override
	public final void run() {

		// 尝试去缓存取得图片bitmap
		Bitmap bitmap = this.loader.loadBitmap(this.loader.context, this.url);

		// A null or recycled bitmap is neither cached nor reported, so the callback gets no call
		// at all when a load fails.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {// 加入内存缓存

				AsyncImageLoader.cache.put(this.url, new SoftReference(bitmap));

				if (this.callback != null) {// 通知回调读取结果

					// obtainMessage with what 0 carries the bitmap as obj, which CallbackHandler
					// casts back.
					Message message = this.handler.obtainMessage(0, bitmap);
					this.handler.sendMessage(message);

				}
			}
		}
	}
}
