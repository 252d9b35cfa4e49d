/*
 * A process-wide singleton over FileCache, created lazily from the application context and set up
 * under the cache name request_cache.
 */
package com.jalromex.web.util;

import android.content.Context;

import com.jalromex.web.MyApplication;

public final class RequestCache extends FileCache {

	private static RequestCache instance = null;

	private RequestCache(Context ctx) {
		super(ctx);
		setCacheName("request_cache");
		init();
	}

	public static synchronized RequestCache getInstance() {
		if (instance == null) {
			instance = new RequestCache(MyApplication.getContext());
		}
		return instance;
	}

	/**
	 * Stores acontent under the name areq::atime, prefixed with the save time in milliseconds; for
	 * example, areq list and atime 5 give the name list::5 and the content <now in ms>::body.
	 */
	public final void cacheRequest(String areq, String atime, String acontent) {
		String content = String.format("%d::%s",
				System.currentTimeMillis(), acontent);
		String name = String.format("%s::%s", areq, atime);
		save(name, content.getBytes());
	}
}
