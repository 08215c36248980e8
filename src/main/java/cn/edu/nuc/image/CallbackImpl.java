/*
 * Receives a finished image through the shared loader's callback and sets it on the ImageView
 * given at construction; the width and URL arguments are ignored.
 */
package cn.edu.nuc.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selmevia.common.utils.imageload.AsyncImageLoader.ImageCallback;

/**
 * 把加载完成的图片设置到ImageView上
 */
public class CallbackImpl implements ImageCallback {

	private ImageView imageView;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, int imageWidth, String imageUrl) {
		imageView.setImageDrawable(imageDrawable);
	}
}
