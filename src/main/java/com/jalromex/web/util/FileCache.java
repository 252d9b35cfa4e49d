/*
 * Saves byte arrays as files in a named folder under the app cache, one file per name.
 * setCacheName and then init must run before save, and save only logs its errors.
 */
package com.jalromex.web.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * @Description 文件缓存：每个名字存为缓存目录下的一个文件
 */
public class FileCache {
	private final Context context;
	private String cacheName;
	private File dir;

	public FileCache(Context context) {
		this.context = context;
	}

	public final void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public final void init() {
		dir = new File(context.getCacheDir(), cacheName);
		dir.mkdirs();
	}

	/** Names may hold "/" or ":" (a url), so the file is named by the name's MD5. */
	public final void save(String name, byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					name.getBytes("UTF-8"));
			// %032x keeps leading zeros, so every name gives 32 hex digits even when the digest
			// starts with a zero byte.
			File file = new File(dir, String.format("%032x", new BigInteger(1, digest)));
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
