/*
 * Form fields are kept in the order they were first put. toString URL-encodes each key and value
 * as UTF-8 and joins the pairs with '&'. Putting a key again replaces its value but keeps its
 * place.
 */
package com.jalromex.web.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description 请求参数，按表单格式编码
 */
public final class DHotelRequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public final void put(String key, String value) {
		params.put(key, value);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// For example, version "3" followed by name "a b" gives "version=3&name=a+b".
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
