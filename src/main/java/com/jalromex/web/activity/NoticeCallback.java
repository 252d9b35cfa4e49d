/*
 * Response handler for the notice activity's request. A JSON success is routed to onSuccess, which
 * only logs the response text, and failures are ignored, so the activity is left unchanged either
 * way.
 */
package com.jalromex.web.activity;

import com.jalromex.web.net.DHotelResponseHandler;
import com.jalromex.web.util.Utils;

import org.json.JSONObject;

final class NoticeCallback extends DHotelResponseHandler {
    final NoticeActivity activity;

    NoticeCallback(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onJsonSuccess(JSONObject response) {
        onSuccess(response);
    }

    @Override
    public final void onFailure(Throwable error) {
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            Utils.log(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
