/*
 * WebChromeClient for ActFlashPlay that handles fullscreen video. Showing a custom view moves it
 * into the activity's fullscreen container, hides the content view and forces landscape. Hiding it
 * reverses those steps and returns to portrait. The activity's mCustomView field records whether a
 * custom view is up, and the callback saved at show time is told when the view is hidden.
 */
package com.jalromex.web.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * @Description 继承WebChromeClient，提供视频类游戏类支持
 * 
 */
final class FlashChromeClient extends WebChromeClient {
	final ActFlashPlay play;
	private CustomViewCallback customViewCallback;
	/**
	 * Holds the orientation read just before entering fullscreen; the two-argument
	 * onShowCustomView passes it into the three-argument overload.
	 */
	private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	FlashChromeClient(ActFlashPlay activity) {
		play = activity;
	}

	@Override
	public final void onHideCustomView() {
		play.mContentView.setVisibility(View.VISIBLE);
		if (play.mCustomView != null) {
			play.mCustomView.setVisibility(View.GONE);
			play.mFullscreenContainer.removeView(play.mCustomView);
			play.mCustomView = null;
			play.mFullscreenContainer.setVisibility(View.GONE);
			try {
				// Exceptions from the saved callback are ignored, so the orientation reset below
				// still runs.
				customViewCallback.onCustomViewHidden();
			} catch (Exception e) {

			}
			play.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public final void onShowCustomView(View view, int orientation,
			CustomViewCallback callback) {
		// A custom view is already showing, so the new one is refused at once by reporting it
		// hidden.
		if (play.mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		} else if (ActFlashPlay.getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// This runs only when getPhoneAndroidSDK reports ICE_CREAM_SANDWICH or later.
			play.mFullscreenContainer.addView(view);
			play.mCustomView = view;
			this.customViewCallback = callback;
			this.savedOrientation = play.getRequestedOrientation();
			play.mContentView.setVisibility(View.INVISIBLE);
			play.mFullscreenContainer.setVisibility(View.VISIBLE);
			play.mFullscreenContainer.bringToFront();
			play.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		onShowCustomView(view, this.savedOrientation, callback);
		super.onShowCustomView(view, callback);
	}
}
