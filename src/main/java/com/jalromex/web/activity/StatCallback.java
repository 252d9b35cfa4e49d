/*
 * Response handler for CallActivity's stat post: a failure finishes the activity, while both
 * success callbacks ignore the response.
 */
package com.jalromex.web.activity;

import com.jalromex.web.net.DHotelResponseHandler;

import org.json.JSONObject;

final class StatCallback extends DHotelResponseHandler {
	final CallActivity activity;

	StatCallback(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFailure(Throwable error) {
		activity.finish();
	}

	@Override
	public final void onJsonSuccess(JSONObject json) {
	}

	@Override
	public final void onSuccess(JSONObject json) {
	}
}
