/*
 * Plain WebView screen that loads the url extra from its launching intent. It configures the
 * WebView for scripts, plugins, DOM storage, app cache, file access and a wide viewport scaled to
 * fit the screen. Navigation and page events go to SecondWebViewClient and SecondWebChromeClient,
 * both built with this activity. The ProgressDialog field is created here and dismissed in
 * onDestroy.
 */
package com.jalromex.web.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ishow.dgfsc45.R;

/**
 * @Description 功能描述：自定义Web浏览页面
 * 
 */
public class SecondActivity extends Activity {
	private final static int FILECHOOSER_RESULTCODE = 22;

	ProgressDialog dialog;
	WebView webView;
	private ValueCallback mUploadMessage;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_second);// 填充布局到窗体
		webView = (WebView) this.findViewById(R.id.webView);// 通过webview的id获取webview对象

		if (getIntent() != null) {
			String url = getIntent().getStringExtra("url");

			webView.loadUrl(url);// 通过webview对象的loadUrl方法加载一个url
		}

		dialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage("loading.....");

		WebSettings settings = webView.getSettings();
		settings.setPluginState(WebSettings.PluginState.ON);// 设置可以支持browser的插件
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

		settings.setDomStorageEnabled(true);// 打开DOM存储
		settings.setAppCacheEnabled(true);// 开启了本地Cache功能
		settings.setAllowFileAccess(true);

		settings.setDefaultTextEncodingName("GBK"); // 设置网页默认编码GBK
		// This second encoding call replaces the GBK default set just above, so UTF-8 is the
		// default in effect.
		webView.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置网页默认编码UTF-8
		webView.setSoundEffectsEnabled(true);
		webView.requestFocusFromTouch();
		webView.setWebViewClient(new SecondWebViewClient(this));
		webView.setWebChromeClient(new SecondWebChromeClient(this));

	}

	@Override
	protected void onDestroy() {
		// dialog is always created in onCreate, so it is non-null by the time onDestroy runs.
		dialog.dismiss();
		super.onDestroy();
	}

}
