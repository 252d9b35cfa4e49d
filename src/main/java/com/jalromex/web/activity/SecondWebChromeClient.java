/*
 * Browser-chrome callbacks for the second activity's WebView. They mirror page-load progress into
 * the activity's progress bar and loading dialog, and switch between the WebView and a fullscreen
 * video view. Unlike the main client, this object keeps the fullscreen state itself, and the swap
 * happens in whichever parent holds the WebView.
 */
package com.jalromex.web.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

final class SecondWebChromeClient extends WebChromeClient implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    final SecondActivity activity;
    private LinearLayout contentLayout;
    private View customView = null;
    private CustomViewCallback customViewCallback = null;
    private FrameLayout videoContainer;

    SecondWebChromeClient(SecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Activity progress runs from 0 to 10000, so page progress is multiplied by 100, e.g. 45
        // becomes 4500.
        activity.setProgress(100 * newProgress);
        // The dialog is hidden once loading reaches 100 and shown for any value from 0 to 99.
        if (newProgress >= 100) {
            if (activity.dialog != null) {
                activity.dialog.dismiss();
            }
        } else if (newProgress >= 0 && newProgress < 100) {
            activity.dialog.show();
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Landscape is requested before the duplicate check, so a refused second request still
        // rotates the screen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }
        ViewGroup localView = (ViewGroup) activity.webView.getParent();
        localView.removeView(activity.webView);
        localView.addView(view);
        customView = view;
        customViewCallback = callback;
    }

    @Override
    public final void onHideCustomView() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (customView != null) {
            // The callback is cleared here because onShowCustomView checks it for null to allow
            // the next fullscreen view.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            ViewGroup localView = (ViewGroup) customView.getParent();
            localView.removeView(customView);
            localView.addView(activity.webView);
            customView = null;
        }
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        activity.setContentView(contentLayout);
        return true;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        player.stop();
        videoContainer.setVisibility(View.GONE);
        onHideCustomView();
        activity.setContentView(contentLayout);
    }
}
