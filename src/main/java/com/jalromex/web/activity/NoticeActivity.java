/*
 * Fullscreen, dialog-style activity for a pushed notice. onCreate copies the title, content,
 * landPage, stat fields, type and action_type from the intent, loads the logo and renders the
 * content as HTML. close and open are public View handlers; Back is swallowed. open finishes the
 * notice; for type 1 it reports a stat with pushType 2 and opens landPage in the dialer or a
 * viewer, and for any other type it hands landPage to MyActivity.
 */
package com.jalromex.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalromex.web.net.DHotelHttpClient;
import com.jalromex.web.net.DHotelRequestParams;
import com.jalromex.web.view.RemoteImage;
import com.jalromex.web.view.SmartImageView;
import com.ishow.dgfsc45.R;

/**
 * @description 通知提醒（弹窗），自定义消息通知，点击时候触发
 * 
 */
public class NoticeActivity extends Activity {

	protected static final String TAG = "AlertActivity";

	private Button close;

	/**
	 * String fields default to empty, so a missing extra never leaves them null; open relies on
	 * this when it calls landPage.startsWith.
	 */
	private String packagename = "";
	private String title = "";
	private String content = "";
	private String landPage = "";

	private SmartImageView icon;

	private int type = 0;
	private String id = "";
	private int user_id;
	private int action_type = 0;
	private String adId = "";
	private String materId = "";
	private String weight = "";
	private Button open;

	private void doStat() {
		try {
			DHotelRequestParams requestParams = new DHotelRequestParams();
			requestParams.put("adId", adId);
			requestParams.put("pushType", "2");
			requestParams.put("materId", materId);
			requestParams.put("weight", weight);
			// NoticeCallback receives the post result. Errors while building or sending are
			// printed and ignored, so open still navigates.
			NoticeCallback handler = new NoticeCallback(this);
			DHotelHttpClient.post(this, DHotelHttpClient.update, requestParams,
					handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description 关闭
	 * @param view
	 */
	public void close(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.alert_dialog);
		if (getIntent().getStringExtra("title") != null) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent().getStringExtra("adId") != null) {
			adId = getIntent().getStringExtra("adId");
		}
		if (getIntent().getStringExtra("materId") != null) {
			materId = getIntent().getStringExtra("materId");
		}
		if (getIntent().getStringExtra("weight") != null) {
			weight = getIntent().getStringExtra("weight");
		}
		if (getIntent().getStringExtra("landPage") != null) {
			landPage = getIntent().getStringExtra("landPage");
		}
		if (getIntent().getStringExtra("content") != null) {
			content = getIntent().getStringExtra("content");
		}

		if (getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		}

		// type chooses the branch in open, and action_type 1 hides the close button; both default
		// to 0.
		type = getIntent().getIntExtra("type", 0);
		action_type = getIntent().getIntExtra("action_type", 0);
		close = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		open = (Button) findViewById(R.id.alert_dialog_btn_ok);

		icon = (SmartImageView) findViewById(R.id.icon);
		// A missing or empty logo falls back to an empty RemoteImage with the app icon as default.
		// Otherwise the remote logo loads with def_icon as its default.
		if (getIntent().getStringExtra("logo") != null
				&& getIntent().getStringExtra("logo").length() > 0) {
			icon.setImage(new RemoteImage(getIntent().getStringExtra("logo")),
					R.drawable.def_icon);
		} else {
			icon.setImage(new RemoteImage(""), R.drawable.icon);
		}

		if (action_type == 1) {
			close.setVisibility(View.GONE);
		} else {
			close.setVisibility(View.VISIBLE);
		}

		TextView text = (TextView) findViewById(R.id.alert_title);
		text.setText(title);
		text = (TextView) findViewById(R.id.alert_content);
		// content is parsed as HTML, so tags in the notice are rendered rather than shown as text.
		text.setText(Html.fromHtml(content));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the notice cannot be closed that way. When action_type
		// is 1, the open button is the only visible way out.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * @Description 打开
	 * @param view
	 */
	public void open(View view) {
		// finish only marks the activity for closing; the method keeps running, so the intents
		// below still start.
		finish();
		if (type == 1) {
			doStat();
			if (landPage.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(landPage));
				startActivity(intent);
			} else {
				// Any non-tel landPage is sent as ACTION_VIEW with landPage as its data.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(landPage));
				startActivity(i);
			}
		} else {
			// For any type other than 1, landPage opens inside MyActivity, passed as url with type
			// set to 1.
			Intent it = new Intent(NoticeActivity.this, MyActivity.class);
			it.putExtra("type", 1);
			it.putExtra("url", landPage);
			startActivity(it);
		}
	}
}
