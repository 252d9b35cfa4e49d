/*
 * Background task that builds a SendMessageToWX.Req for sharing a web page and reports to the
 * activity's mHandler. It makes a 150x150 thumbnail and shrinks its encoded bytes from 30 KB up.
 * It picks the page URL and scene from shareType and leaves the request in activity.req. One
 * message is sent in every case: what 23 on success, or 22 if any step threw.
 */
package com.jalromex.web.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.Html;

import com.jalromex.web.net.DHotelHttpClient;
import com.jalromex.web.util.Utils;
import com.ishow.dgfsc45.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

final class ShareThread extends Thread {
	private final int shareType;
	private final String title;
	private final String url;
	private final String imageUrl;
	private final String description;
	final MyActivity activity;

	ShareThread(MyActivity activity, String description, String imageUrl, int shareType, String url, String title) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.shareType = shareType;
		this.url = url;
		this.title = title;
		this.description = description;
	}

	@Override
	public final void run() {
		Message message = this.activity.mHandler.obtainMessage();
		String shareUrl = "";

		try {
			Bitmap bitmap = null;
			String text = this.description;
			if ((this.imageUrl != null) && (!this.imageUrl.equals(""))) {
				bitmap = Utils.loadBitmap(this.imageUrl);
				
			} 
			// A missing or empty imageUrl, or a load that returns null, falls back to the bundled
			// icon.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.icon);
			} 
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
			// createScaledBitmap can return the same bitmap when it is already 150x150, so the
			// source is recycled only if a new thumbnail was made.
			if (bitmap != null && bitmap != thumbBitmap) {
				bitmap.recycle();
			} 
			WXWebpageObject webpage = new WXWebpageObject();
			// Types 1 and 2 share the server's share-detail page for the current tenant; any other
			// type shares the given URL.
			if (this.shareType == 1 || this.shareType == 2) {
				shareUrl = DHotelHttpClient.baseUrl + "web/info_shareDetail.do?";
				shareUrl += "tenantid=" +Utils.tenantId;
				webpage.webpageUrl = shareUrl;
			} else {
				webpage.webpageUrl = this.url;
			}
			
			WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
			// A null title or description throws at these length checks and ends as message 22.
			if (this.title.length() > 0) {
				mediaMessage.title = this.title;
			} else {
				mediaMessage.title = this.activity.getResources().getString(R.string.app_name);
			} 
			// The description is cut to 500 characters before its HTML is rendered to plain text.
			if (text.length() > 500) {
				text = text.substring(0, 500);
			} 
			mediaMessage.description = ("" + Html.fromHtml(text));
			
			byte[] thumbData = Utils.bitmapToBytes(thumbBitmap, false);
			if ((thumbData != null) && (thumbData.length > 0)) {
				// Integer division rounds down, e.g. 30,700 bytes gives 29 and is kept, while
				// 40,960 bytes gives 40 and is shrunk.
				int sizeKb = thumbData.length / 1024;
				if (sizeKb < 30.0D) {
					mediaMessage.thumbData = thumbData;
					thumbBitmap.recycle();
				} else {
					// shrink the thumbnail so that it ends up below about 30 KB
					double ratio = sizeKb / 30.0D;
					// Dividing each side by the square root of the ratio cuts the pixel count by
					// about the ratio, and by at least half. For example, 40 KB gives 1.33, which
					// is raised to 2, so the sides become about 106 px; 90 KB gives 3, about 87
					// px.
					if (ratio < 2.0D) {
						ratio = 2.0D;
						
					}
					Bitmap scaledBitmap = Utils.scaleBitmap(thumbBitmap,
							thumbBitmap.getWidth() / Math.sqrt(ratio),
							thumbBitmap.getHeight() / Math.sqrt(ratio));
					thumbData = Utils.bitmapToBytes(scaledBitmap, true);
					mediaMessage.thumbData = thumbData;
				}
				Utils.log("bys.length = " + thumbData.length / 1024);
			} else {
				
				Bitmap defaultBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.def_icon);
				Bitmap defaultThumb = Bitmap.createScaledBitmap(defaultBitmap, 150, 150, false);
				defaultBitmap.recycle();
				if (defaultThumb != null) {
					mediaMessage.thumbData = Utils.bitmapToBytes(defaultThumb, true);
				} 
			} 
			Utils.log("webpage.checkArgs() = " + webpage.checkArgs());

			this.activity.req = new SendMessageToWX.Req();
			this.activity.req.transaction = this.activity.buildTransaction("webpage");
			this.activity.req.message = mediaMessage;
			// Types 1 and 3 set scene 0 and types 2 and 4 set scene 1; other types keep the
			// request's default scene.
			if (this.shareType == 1 || this.shareType == 3) {
				this.activity.req.scene = 0;
			} else if ((this.shareType == 2) || (this.shareType == 4)) {
				
				this.activity.req.scene = 1;
			} 
			
			message.what = 23;
		} catch (Exception e) {
			
			e.printStackTrace();

			message.what = 22;
		} finally {
			this.activity.mHandler.sendMessage(message);
		} 
	} 
}
