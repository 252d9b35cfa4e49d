/*
 * Reads an Android system property by calling the hidden android.os.SystemProperties.get(String)
 * through reflection. The method is looked up once and kept in a static field, and any failure
 * yields an empty string instead of an exception.
 */
package com.jalromex.web.util;

import java.lang.reflect.Method;

public final class SystemProperties {
	private static Method getMethod = null;

	public static String getSystemProperty(String key) {

		String rst = "";

		try {

			try {

				if (getMethod == null) {
					Class cls = Class.forName("android.os.SystemProperties");
					getMethod = cls.getMethod("get", String.class);
				}
				rst = (String) getMethod
						.invoke(null, key);
				

			} catch (Exception ex) {
				
				ex.printStackTrace();
				
				rst = "";

			}

		} catch (Throwable e) {

		}

		return rst;

	}
}
