/*
 * Loads images by URL behind a soft-reference memory cache. A hit returns the Drawable at once. A
 * miss returns null and starts a worker thread that downloads the image, optionally writes it to
 * disk, then posts to the main looper to fill the cache and call ImageCallback. Cache writes
 * happen only inside the posted runnables.
 */
package com.selmevia.common.utils.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.DigestPass;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 图片异步加载：内存缓存命中直接返回，否则在子线程下载，
 * 先存为 dir + 摘要(url) + ".jpg"（dir为null时不存文件），再在UI线程回调。
 * 内存缓存只在UI线程读写。
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the garbage collector drop cached images under memory pressure, which is
	 * why a hit also checks that get() is not null.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private String dir;
	private int size;

	/**
	 * @param dir	图片保存目录，以分隔符结尾
	 * @param size	回调时传回的宽度值
	 */
	public AsyncImageLoader(String dir, int size) {
		this.dir = dir;
		this.size = size;
	}

	/** 返回内存中已有的图片，没有则返回null并异步加载，加载完成后回调 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		// Each miss starts its own thread with no deduplication. Two calls for the same URL before
		// the first completes download twice, and the later result replaces the cache entry.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadBitmapFromUrl(imageUrl);
				// A failed download ends the thread silently and the callback is never invoked, so
				// a null from loadDrawable may be final.
				if (bitmap == null)
					return;
				if (dir != null) {
					try {
						// The file is written before posting, so it exists by the time the
						// callback runs. A failed write is only logged, and the image is still
						// delivered.
						CommonUtils.saveFile(bitmap, new DigestPass().getDigestPassWord(imageUrl) + ".jpg", dir);
					} catch (IOException e) {
						Log.e("AsyncImageLoader", "保存图片失败 " + imageUrl);
					}
				}
				final Drawable drawable = new BitmapDrawable(bitmap);
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						// size is the value passed to the constructor, not the bitmap's measured
						// width.
						imageCallback.imageLoaded(drawable, size, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	// 下载图片，失败返回null
	private Bitmap loadBitmapFromUrl(String url) {
		try {
			InputStream is = CommonUtils.getImageStream(url);
			if (is == null)
				return null;
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("AsyncImageLoader", "下载图片失败 " + url);
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, int imageWidth, String imageUrl);
	}
}
