/*
 * ImageView that shows a fallback resource at once and then the image at a url, fetched by
 * AsyncImageLoader with this view as the callback.
 */
package com.jalromex.web.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalromex.web.util.AsyncImageLoader;
import com.jalromex.web.util.ImageCallback;

import org.json.JSONObject;

/**
 * @Description 显示网络图片的ImageView：先显示默认图，图片加载完成后替换
 */
public class SmartImageView extends ImageView implements ImageCallback {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(RemoteImage image, int fallbackResource) {
		setImageResource(fallbackResource);
		if (image.url != null && image.url.length() > 0) {
			// A bitmap returned at once is shown right away; otherwise onImageLoaded sets it
			// later.
			Bitmap bitmap = new AsyncImageLoader(getContext()).loadBitmapAsync(
					image.url, null, this);
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, JSONObject json) {
		setImageBitmap(bitmap);
	}
}
