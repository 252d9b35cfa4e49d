/*
 * Hands each WebView download request to the activity's openurl, passing only the URL. User agent,
 * content disposition, MIME type and length are ignored, and any exception from openurl is
 * swallowed.
 */
package com.jalromex.web.activity;

import android.webkit.DownloadListener;

final class DownloadStartListener implements DownloadListener {
    final MyActivity activity;

    DownloadStartListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
                                      String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.openurl(url);
        } catch (Exception e) {
        }
    }
}
