/*
 * Loads images by URL, keeping decoded bitmaps in a process-wide map of soft references and
 * downloaded files in a per-app cache directory. loadBitmapAsync answers from the memory map when
 * it can. Otherwise it queues a LoadTask on the executor. That task calls loadBitmap on a worker
 * thread, stores the result in the map and hands it through a CallbackHandler to the main looper.
 * loadBitmap turns the URL into a file name, downloads only when that file is absent, and decodes
 * the file. The static map is shared by every instance, and LoadTask reads the context field
 * directly.
 */
package com.jalromex.web.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public final class AsyncImageLoader {
	/**
	 * Keyed by image URL and holding SoftReference values to Bitmaps, so the garbage collector can
	 * reclaim them under memory pressure; LoadTask writes it from the worker thread while
	 * loadBitmapAsync reads it on the caller's thread.
	 */
	public static HashMap cache;
	Context context;
	private static String cacheDirSuffix;
	private File cacheDir;
	private ThreadPoolExecutor executor;

	static {
		AsyncImageLoader.cache = new HashMap();
		AsyncImageLoader.cacheDirSuffix = "/Android/data/";
	}

	public AsyncImageLoader(Context ctx) {
		this.context = ctx;
		this.cacheDir = resolveCacheDir(ctx);
		LinkedBlockingQueue queue = new LinkedBlockingQueue();
		// With an unbounded queue, ThreadPoolExecutor only adds threads beyond the core size when
		// the queue refuses a task, which never happens here, so queued loads run one after
		// another on a single worker thread.
		this.executor = new ThreadPoolExecutor(1, 50, 180L, TimeUnit.SECONDS,
				queue);
	}

	private static File resolveCacheDir(Context ctx) {
		File dir = null;
		// External storage is used when mounted, under Android/data/<package>/cache, creating the
		// folders if needed; otherwise the app's internal cache directory is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ AsyncImageLoader.cacheDirSuffix
					+ ctx.getPackageName() + "/cache");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			dir = ctx.getCacheDir();
		}
		return dir;
	}

	private void downloadToFile(String strUrl, File target) {
		try {

			HttpGet getRequest = null;
			InputStream is = null;
			BufferedOutputStream os = null;
			// Bytes land in the target path plus .tmp first and take the target name only after
			// the copy, so a partial download does not sit under the name that loadBitmap tests
			// with exists().
			File tempFile = new File(target.getAbsolutePath() + ".tmp");// 临时文件名

			getRequest = new HttpGet(strUrl);// 向服务器请求

			try {
				try {

					// 连接参数
					BasicHttpParams httpParams = new BasicHttpParams();
					// The 20-second connect and read timeouts bound how long one slow image can
					// hold the single worker thread, and with it every queued load.
					HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
					HttpConnectionParams.setSoTimeout(httpParams, 20000);
					HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
					HttpClientParams.setRedirecting(httpParams, true);
					HttpProtocolParams.setUserAgent(httpParams, null);

					HttpClient httpClient = new DefaultHttpClient(httpParams);
					HttpResponse response = httpClient.execute(getRequest);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						HttpEntity entity = response.getEntity();
						try {
							is = new BufferedInputStream(entity.getContent(),
									8192);
							os = new BufferedOutputStream(new FileOutputStream(
									tempFile), 8192);
							byte[] bytes = new byte[8192];
							int i = is.read(bytes);
							// read returns -1 at end of stream; until then each chunk of up to
							// 8192 bytes is copied as it arrives.
							while (i > 0) {
								os.write(bytes, 0, i);
								i = is.read(bytes);
							}
						} finally {
							if (is != null) {
								is.close();
							}
							if (os != null) {
								os.close();
							}
						}
					}

					String newFileName = tempFile.getAbsolutePath().replace(".tmp",
							"");
					File newfile = new File(newFileName);
					// Stripping .tmp from the path gives back the target path, so the finished
					// file takes the cache name.
					tempFile.renameTo(newfile); // 重命名
				} catch (Exception ex) {
					if (tempFile.exists()) {
						// On failure the partial temp file is removed before the exception goes on
						// to the outer handler.
						tempFile.delete();
					}
					throw ex;
				}
			} finally {
				// abort releases the connection whether the request completed or threw.
				getRequest.abort();
			}

		} catch (Exception e) {
			// Any failure also removes the target file, so the next loadBitmap call finds no file
			// and downloads again; the error is only logged, never rethrown.
			if (target.exists()) {
				target.delete();
			}

			Log.i("AsyncImageLoader", e.toString() + "img download error");
		}
	}

	public final Bitmap loadBitmap(Context context, String imageUrl) {

		Bitmap bitmap = null;
		File cacheFile = null;

		try {

			if (imageUrl != null) {
				if (!"".equals(imageUrl)) {

					if (imageUrl == null) {
						throw new RuntimeException("Null url passed in");
					}

					String cacheFileName = "";

					// 取得文件名
					cacheFileName = imageUrl.substring(imageUrl
							.lastIndexOf("/") + 1);
					// 替换特殊符号
					cacheFileName = cacheFileName.replaceAll("[.:/,%?&=]", "#");
					// Example: a last segment pic.jpg?w=1 becomes pic#jpg#w#1; the second replace
					// turns each pair of # marks into one, so two adjacent special characters such
					// as .? end up as a single #.
					cacheFileName = cacheFileName.replaceAll("[#]#", "#");

					// The directory is resolved again on every call, so a change in external
					// storage state between calls moves where files are looked for.
					this.cacheDir = resolveCacheDir(context);

					// 获取文件路径
					cacheFile = new File(this.cacheDir, cacheFileName);

					// A file already present under that name is decoded without any network
					// access.
					if (!cacheFile.exists() && !cacheFile.isDirectory()) {
						this.downloadToFile(imageUrl, cacheFile);
					}

					// decodeFile returns null when the file is missing or not a decodable image,
					// and that null becomes this method's result.
					bitmap = BitmapFactory.decodeFile(cacheFile
							.getAbsolutePath());

				}
			}

		} catch (Exception e) {

			Log.e("AsyncImageLoader", "img download error1");
			e.printStackTrace();

			// After a failure the download is tried once more and the file decoded again; if that
			// also fails the method returns whatever bitmap it already holds, usually null.
			try {
				this.downloadToFile(imageUrl, cacheFile);
				bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			} catch (Exception e2) {
				Log.e("AsyncImageLoader", "img download error2");
			}

		}

		return bitmap;
	}

	public final Bitmap loadBitmapAsync(String imageUrl, JSONObject json,
			ImageCallback imageCallback) {
		Bitmap bitmap = null;
		// A cached, non-recycled bitmap is returned at once and no task is queued; a cleared
		// reference or a recycled bitmap falls through to a fresh load.
		if (AsyncImageLoader.cache != null
				&& AsyncImageLoader.cache.containsKey(imageUrl)) {
			SoftReference softReference = (SoftReference) AsyncImageLoader.cache
					.get(imageUrl);
			bitmap = (Bitmap) softReference.get();
			if (bitmap != null) {
				if (bitmap.isRecycled()) {
					bitmap = null;
				} else {
					return bitmap;
				}
			}
		}

		// The handler is bound to the main looper so the callback runs on the UI thread; this path
		// returns null and the image arrives later through imageCallback.
		CallbackHandler handler = new CallbackHandler(this, context.getMainLooper(),
				imageCallback, imageUrl, json);
		this.executor.execute(new LoadTask(this, imageUrl, imageCallback,
				handler));
		return bitmap;
	}
}
