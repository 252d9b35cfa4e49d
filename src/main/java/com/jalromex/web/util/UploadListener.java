/*
 * Told the outcome of an Uploader upload: code 1 with the response body on success, and code 3
 * with an error text on failure.
 */
package com.jalromex.web.util;

public interface UploadListener {
	
	public void onUploadDone(int i, String msg);
	
}
