/*
 * Handles the async loader's completion callback by showing the image from its disk cache. It
 * ignores the passed Drawable and decodes the JPEG stored in the external-storage PrePic folder
 * under a digest of the image path. A width of 50 sets the bitmap with a one-second fade-in, 200
 * sets it plainly, and any other width changes nothing.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.common.utils.DigestPass;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

public class CallbackImpl implements AsyncImageLoader.ImageCallback {
	
	private ImageView imageView;
	
	private String picPath="";
	
	/**
	 * 构造方法
	 * @param imageView		需要设置图片的ImageView组件
	 * @param context		当前类的Activity对象
	 */
	public CallbackImpl(ImageView imageView,Activity context){
		this.imageView = imageView;
		// The cache folder is external storage, then the app_name string, then PrePic.
		picPath=Environment.getExternalStorageDirectory()+"/"+context.getResources().getString(R.string.app_name)+"/PrePic/";
	}
	
	@Override
	public void imageLoaded(Drawable imageDrawable,int imageWidth, String imagePass) {
		//获取已经加密的图片名
		DigestPass dp = new DigestPass();
		// The file name is the digest of the image path plus .jpg, so only a file stored under
		// that same name is found.
		String  mPassword= dp.getDigestPassWord(imagePass);
		//设置整个图片的路径
		String absoluPass = picPath+mPassword+".jpg";
		//通过BitmapFactory获取图片本身
		Bitmap bitMap = BitmapFactory.decodeFile(absoluPass);
		// decodeFile returns null when the file is missing or cannot be decoded, and the ImageView
		// is then left unchanged.
		if(bitMap == null){
			Log.v("测试","是否为空");
		}else{
			if(imageWidth == 50){
				imageView.setImageBitmap(bitMap);
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(1000);
				imageView.setAnimation(aa);
			}else if(imageWidth == 200){
				imageView.setImageBitmap(bitMap);
			}
		}
	}
}
