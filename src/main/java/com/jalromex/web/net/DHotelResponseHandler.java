/*
 * Callbacks that DHotelHttpClient.post calls on the main thread: onFailure or onJsonSuccess.
 */
package com.jalromex.web.net;

import org.json.JSONObject;

/**
 * @Description 请求结果回调，在主线程调用
 */
public abstract class DHotelResponseHandler {

	public abstract void onFailure(Throwable error);

	public abstract void onJsonSuccess(JSONObject json);

	public abstract void onSuccess(JSONObject json);
}
