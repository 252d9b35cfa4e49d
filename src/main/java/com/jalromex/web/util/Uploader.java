/*
 * A process-wide access point for file uploads: it holds the timeouts and the listener that each
 * UploadTask reads, and starts a new thread for every upload call.
 */
package com.jalromex.web.util;

import java.io.File;
import java.util.Map;

public final class Uploader {

	/**
	 * Milliseconds, read directly by UploadTask when it builds its HTTP parameters.
	 */
	int soTimeout = 10000;
	int connectTimeout = 10000;
	UploadListener listener;
	private static Uploader instance=null;

	private Uploader() {

	}

	public static Uploader getInstance() {
		if (instance == null) {
			instance = new Uploader();
		}
		return instance;
	}
	
	/**
	 * Set this before calling upload, because UploadTask reports every outcome through it.
	 */
	public final void setListener(UploadListener listener){
		this.listener=listener;
	}

	/**
	 * Returns at once; the result arrives later through the listener, on the new thread.
	 */
	public final void upload(File file, String url, final Map values) {

		Thread thread = new Thread(new UploadTask(this, values, url,
				file));
		thread.start();

	}
}
