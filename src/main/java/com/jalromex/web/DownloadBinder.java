/*
 * Lets a client bound to MyService in the same process reach the service object through
 * getService.
 */
package com.jalromex.web;

import android.os.Binder;

/**
 * @Description MyService的Binder，绑定者由此取得服务
 */
public final class DownloadBinder extends Binder {
	final MyService service;

	DownloadBinder(MyService service) {
		this.service = service;
	}

	public final MyService getService() {
		return service;
	}
}
