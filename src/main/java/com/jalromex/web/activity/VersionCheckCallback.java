/*
 * Handles the version-check response for the main activity. An update offer is passed to the
 * activity's handler, and then the home page is loaded with the force-update flag. Failures are
 * ignored.
 */
package com.jalromex.web.activity;

import android.os.Bundle;
import android.os.Message;

import com.jalromex.web.net.DHotelResponseHandler;
import com.jalromex.web.util.Utils;

import org.json.JSONObject;

final class VersionCheckCallback extends DHotelResponseHandler {

    final MyActivity activity;

    VersionCheckCallback(MyActivity activity) {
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
            boolean isForceUpdate = false;
            if (response.has("version")) {
                final JSONObject version = response.getJSONObject("version");
                String updateUrl = version.optString("updateurl", "");
                // An update is offered only when version.updateurl is non-empty. The memo, force
                // flag and URL are bundled into a message with what 3 for mHandler.
                if (updateUrl.length() > 0) {
                    String forceUpdate = version.optString("forceupdate", "false");
                    // Boolean.valueOf is true only for "true" in any letter case, so "1" or "yes"
                    // mean no forced update.
                    isForceUpdate = Boolean.valueOf(forceUpdate);
                    String memo = version.optString("memo", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("memo", memo);
                    bundle.putBoolean("forceupdate", isForceUpdate);
                    bundle.putString("updateurl", updateUrl);
                    final Message message = new Message();
                    message.setData(bundle);
                    message.what = 3;
                    activity.mHandler.sendMessage(message);
                }
            }
            // Runs whether or not an update was offered, passing false when there was none. If
            // "version" exists but is not an object, getJSONObject throws and this call is
            // skipped.
            activity.loadHomePage(response, isForceUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
