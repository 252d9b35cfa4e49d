/*
 * Wraps the url that SmartImageView.setImage loads; a null or empty url means only the fallback is
 * shown.
 */
package com.jalromex.web.view;

/**
 * @Description 网络图片的地址
 */
public final class RemoteImage {
	final String url;

	public RemoteImage(String url) {
		this.url = url;
	}
}
