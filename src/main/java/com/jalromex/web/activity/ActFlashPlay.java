/*
 * Screen that loads its "url" extra in a JavaScript-enabled WebView; MyActivityTest expects
 * MyActivity's web client to open it for video pages. It lays a hidden, full-window FrameLayout
 * over the content and passes itself to FlashWebViewClient and FlashChromeClient, which can reach
 * mContentView and mFullscreenContainer.
 */
package com.jalromex.web.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ishow.dgfsc45.R;

/**
 * @Description 视频、游戏类网页的播放页面，支持全屏
 */
public class ActFlashPlay extends Activity {
	View mContentView;
	View mCustomView;
	FrameLayout mFullscreenContainer;

	public static int getPhoneAndroidSDK() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		WebView webView = (WebView) findViewById(R.id.webView);
		mContentView = webView;
		// The container stays GONE until something shows it, so until then the WebView remains
		// visible and receives touches.
		mFullscreenContainer = new FrameLayout(this);
		mFullscreenContainer.setVisibility(View.GONE);
		addContentView(mFullscreenContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new FlashWebViewClient(this));
		webView.setWebChromeClient(new FlashChromeClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
