/*
 * JavaScript bridge added to MyActivity's WebView as window.app. share shows a progress dialog on
 * the UI thread and leaves the work to ShareThread. uploadImage opens an image picker;
 * MyActivity.onActivityResult passes the result to upload, which copies the image into the cache
 * and gives it to the shared Uploader with this bridge as listener. Results come back through
 * onUploadDone as message 5 on MyActivity's handler.
 */
package com.jalromex.web.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.jalromex.web.net.DHotelHttpClient;
import com.jalromex.web.util.UploadListener;
import com.jalromex.web.util.Uploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * @Description 网页调用的接口 window.app：分享到微信、上传图片
 */
final class WebAppInterface implements UploadListener {
	final MyActivity activity;

	WebAppInterface(MyActivity activity) {
		this.activity = activity;
	}

	/**
	 * shareType 1 and 3 share to a chat, 2 and 4 to moments; 1 and 2 share the app's page, 3 and 4
	 * the url.
	 */
	@JavascriptInterface
	public void share(final String title, final String description,
			final String imageUrl, final String url, final int shareType) {
		// Bridge methods run on a WebView thread rather than the UI thread, so the dialog is shown
		// through runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.pDialog = ProgressDialog.show(activity, null, "正在分享..");
				new ShareThread(activity, description, imageUrl, shareType, url,
						title).start();
			}
		});
	}

	/** Lets the user pick an image; MyActivity.onActivityResult hands it to upload. */
	@JavascriptInterface
	public void uploadImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 101);
	}

	void upload(Uri uri) {
		try {
			// Every call reuses the one cache file upload_image, replacing the previous copy.
			File file = new File(activity.getCacheDir(), "upload_image");
			InputStream in = activity.getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			activity.progressDialog = ProgressDialog.show(activity, null,
					"正在上传图片..");
			Uploader uploader = Uploader.getInstance();
			uploader.setListener(this);
			uploader.upload(file, DHotelHttpClient.baseUrl + "upload", null);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures while copying or starting take the same path as upload results, with code 3
			// and the exception's message.
			onUploadDone(3, e.getMessage());
		}
	}

	@Override
	public void onUploadDone(int i, String msg) {
		// The code goes in arg1 and the text in obj; sendToTarget queues the message on the
		// handler's looper, so this works from any thread.
		activity.mHandler.obtainMessage(5, i, 0, msg).sendToTarget();
	}
}
