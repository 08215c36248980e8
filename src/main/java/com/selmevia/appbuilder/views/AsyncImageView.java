/*
 * Provides an ImageView that loads a URL itself. A file in cacheDir named by the URL's digest plus
 * ".jpg" is decoded and shown at once. Otherwise a loader created for that directory fetches the
 * image, and its callback sets the drawable.
 */
package com.selmevia.appbuilder.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selmevia.common.utils.DigestPass;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

/**
 * 异步加载网络图片的ImageView：先读缓存目录中的文件，没有再在子线程下载（并存入缓存目录），
 * 图片在UI线程设置。
 */
public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param url		图片地址
	 * @param cacheDir	缓存目录，以分隔符结尾
	 */
	public void asyncLoadBitmapFromUrl(String url, String cacheDir) {
		// The name is appended directly, so cacheDir must end with a separator; for example,
		// "/sdcard/x/" plus the digest plus ".jpg".
		Bitmap bitmap = BitmapFactory.decodeFile(cacheDir + new DigestPass().getDigestPassWord(url) + ".jpg");
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		// Every call that misses the file creates its own loader, with this cacheDir and 0.
		new AsyncImageLoader(cacheDir, 0).loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, int imageWidth, String imageUrl) {
				setImageDrawable(imageDrawable);
			}
		});
	}
}
