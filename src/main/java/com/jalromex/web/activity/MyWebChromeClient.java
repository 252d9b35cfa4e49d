/*
 * Browser-chrome callbacks for the main activity's WebView: location prompts, storage quota
 * growth, image loading during page load, fullscreen video and file picking. Most state lives on
 * the activity. onShowCustomView and onHideCustomView cooperate through activity.customView,
 * customViewCallback and frameLayout. The file chooser parks its callback in
 * activity.uploadMessage.
 */
package com.jalromex.web.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

final class MyWebChromeClient extends WebChromeClient implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    final MyActivity activity;
    private LinearLayout contentLayout;
    private FrameLayout videoContainer;

    MyWebChromeClient(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin,
                                                         final GeolocationPermissions.Callback callback) {
        // Asks the user each time. OK grants the origin, while Cancel or backing out denies it.
        // The false third argument keeps WebView from remembering either answer.
        new AlertDialog.Builder(activity)
                .setMessage(origin + " wants to use your location.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public final void onExceededDatabaseQuota(String url,
                                              String databaseIdentifier, long currentQuota,
                                              long estimatedSize, long totalUsedQuota,
                                              WebStorage.QuotaUpdater updater) {
        // Grants double the estimate whatever is already used, e.g. an estimatedSize of 5 MB gives
        // a 10 MB quota.
        updater.updateQuota(estimatedSize * 2);
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Network images stay blocked below 50 and are allowed from 50 on, e.g. 30 blocks while 50
        // and 100 unblock. A new load that drops back under 50 blocks them again.
        if (progress >= 50) {
            activity.webView.getSettings().setBlockNetworkImage(false);
        } else {
            activity.webView.getSettings().setBlockNetworkImage(true);
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one fullscreen view is allowed at a time. A second request is refused at once
        // through its own callback.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Swaps the WebView out of frameLayout for the fullscreen view. It records the view and
        // callback on the activity, which onHideCustomView reads to undo the swap.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.frameLayout.removeView(activity.webView);
        activity.frameLayout.addView(view);
        activity.customView = view;
        activity.customViewCallback = callback;
        Log.e("webview", "onShowCustomView");
    }

    @Override
    public final void onHideCustomView() {
        // Without this guard, re-adding a WebView that already sits in frameLayout would throw
        // because it already has a parent.
        if (activity.customView == null) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.frameLayout.removeView(activity.customView);
        activity.customView = null;
        activity.frameLayout.addView(activity.webView);
        activity.customViewCallback.onCustomViewHidden();
        Log.e("webview", "onHideCustomView");
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        activity.setContentView(this.contentLayout);
        return true;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Ends fullscreen playback by stopping the player, hiding the video container, restoring
        // the WebView and resetting the content view.
        mp.stop();
        this.videoContainer.setVisibility(View.GONE);
        onHideCustomView();
        activity.setContentView(this.contentLayout);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback,
                                           WebChromeClient.FileChooserParams fileChooserParams) {
        // Double check that we don't have any existing callbacks
        if (activity.uploadMessage != null) {
            // A chooser request that is still pending is answered with null, completing it as
            // cancelled, before the new callback replaces it.
            activity.uploadMessage.onReceiveValue(null);
            activity.uploadMessage = null;
        }

        activity.uploadMessage = filePathCallback;

        // The intent built from the page's chooser parameters is started with request code 100, so
        // the picked files come back to the activity under that code.
        Intent intent = fileChooserParams.createIntent();
        try {
            activity.startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            // When no app can pick files, the stored callback is dropped and false is returned.
            // Returning true otherwise tells WebView the callback will be invoked later.
            activity.uploadMessage = null;
            Toast.makeText(activity.getApplicationContext(), "Cannot open file chooser", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

}
