/*
 * Shows one image from the "url" extra. A ScaleImageView built in code becomes the whole content,
 * then a loader with no cache directory fetches the URL, and the callback hands its bitmap to the
 * view.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.selmevia.appbuilder.views.ScaleImageView;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

/**
 * 显示网页中点击的图片（extra "url" 为完整地址），可双指缩放。图片在子线程下载。
 */
public class PicActivity extends A00_MyExitActivity {
	private ScaleImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ScaleImageView(this);
		setContentView(imageView);
		String url = getIntent().getStringExtra("url");
		new AsyncImageLoader(null, 0).loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, int imageWidth, String imageUrl) {
				// The cast requires the loader to deliver a BitmapDrawable, because ScaleImageView
				// is given the bitmap rather than the drawable.
				imageView.setImageBitmap(((BitmapDrawable) imageDrawable).getBitmap());
			}
		});
	}
}
