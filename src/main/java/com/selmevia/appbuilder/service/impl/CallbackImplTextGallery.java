/*
 * Binds a pre-read image to one TextGallery slot when an asynchronous image load completes. Each
 * instance holds its slot position and the pre-read directory on external storage, so each gallery
 * item needs its own callback. The drawable and position handed to imageLoaded are ignored; the
 * bitmap is decoded from disk instead.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.views.TextGallery;
import com.selmevia.common.utils.DigestPass;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

/**
 * 如果异步加载图片，每产生一个textGallery，必须new一个回调实现类
 * 结合TextGallery的回调方法updateElementImg，将图片和滚动条目的位置，进行绑定显示
 * 
 */
public class CallbackImplTextGallery implements AsyncImageLoader.ImageCallback {
	private TextGallery textGallery = null;
	private int position;
	private String str_path2 = "";//原图目录

	public CallbackImplTextGallery(TextGallery textGallery, int position,
			Activity activity) {
		super();
		this.textGallery = textGallery;
		this.position = position;
		this.str_path2 = Environment.getExternalStorageDirectory() + "/"
				+ activity.getResources().getString(R.string.app_name)
				+ "/PrePic/";
	}

	// 因为已经经过预读,先从预读取内读,不再进行图片的加载操作
	public void imageLoaded(Drawable imageDrawable, int positionT,
			String imageUrl) {
		DigestPass dp = new DigestPass();
		// The file name is the digest of the image URL plus ".jpg". If that file is missing or
		// cannot be decoded, the slot is left unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(str_path2
				+ dp.getDigestPassWord(imageUrl) + ".jpg");
		if (bitmap == null)
			Log.v("测试1", "异步加载回调 图片为空");
		else {
			Log.v("测试1", "异步加载回调 pos ->" + position);
			textGallery.updateElementImg(position, bitmap);
		}
	}

}
