/*
 * Performs one Uploader upload on its own thread. The map entries are added to the URL as a query
 * string, the file is sent as a multipart POST, and the outcome goes to the Uploader's listener.
 * Timeouts and the listener are read from the Uploader when the thread runs, so changes made
 * before then take effect. The listener is called on this background thread, not the main thread.
 */
package com.jalromex.web.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

final class UploadTask implements Runnable {
	final Uploader uploader;
	private final File file;
	private final String url;
	private final Map params;

	UploadTask(Uploader uploader, Map values, String url,
			File file) {
		this.uploader = uploader;
		this.params = values;
		this.url = url;
		this.file = file;
	}

	@Override
	public final void run() {

		StringBuffer sb = new StringBuffer();
		String txt = null;
		String _params = "";

		if (this.params != null) {

			if (this.params.size() > 0) {

				// Each entry is appended as key=value& exactly as given, so a non-empty string
				// always ends with &.
				Iterator iterator = this.params.keySet().iterator();

				while (iterator.hasNext()) {

					String keyString = (String) iterator.next();
					String valString = (String) this.params.get(keyString);

					sb.append(keyString).append("=");
					sb.append(valString).append("&");

				}

			}

		}

		_params = sb.toString();

		String _url = this.url;
		// Example: url x with {a=1} becomes x?a=1&, while x?b=2 becomes x?b=2&a=1&; with no
		// entries a bare ? or & is still added.
		if (!_url.contains("?")) {
			_url = _url + "?" + _params;
		} else {
			_url = _url + "&" + _params;
		}

		try {

			HttpPost postRequest = new HttpPost(_url);

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					this.uploader.connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams,
					this.uploader.soTimeout);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			HttpClientParams.setRedirecting(httpParams, true);
			HttpProtocolParams.setUserAgent(httpParams, null);

			HttpClient client = new DefaultHttpClient(httpParams);

			// 设置HTTP协议版本
			client.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// The file is sent as the single part named uploadComment.
			FileBody cbFile = new FileBody(file);
			
			multipartEntity.addPart("uploadComment", cbFile);
			
			postRequest.setEntity(multipartEntity);

			HttpResponse response = client.execute(postRequest);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "utf-8"), 1024);
				StringBuilder builder = new StringBuilder();
				String line = null;
				// readLine drops line breaks, so a multi-line body reaches the listener as one
				// joined line.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				inputStream.close();
				txt = builder.toString();

				// Success is reported with code 1 and the full response body.
				this.uploader.listener.onUploadDone(1, txt);

				return;

			} else {
				
				// A non-200 status is reported with code 3 and a message carrying the status code;
				// no body is read.
				this.uploader.listener.onUploadDone(3, "上传失败：code="
						+ response.getStatusLine().getStatusCode());

			}

		} catch (Exception ex) {
			// Network and file errors are also reported as code 3, with the exception message,
			// which may be null.
			this.uploader.listener.onUploadDone(3, ex.getMessage());
			ex.printStackTrace();
		}

	}

}
