/*
 * Holds the running Application in a static field set by onCreate, for code that has no Context;
 * both getters return null before that.
 */
package com.jalromex.web;

import android.app.Application;
import android.content.Context;

/**
 * @Description 应用入口，保存全局的Application实例
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
