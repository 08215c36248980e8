/*
 * Passes a null directory and zero to the shared loader's constructor, so no files are kept.
 */
package cn.edu.nuc.image;

/**
 * 微博界面的图片加载器：与通用加载器共用下载和内存缓存，不保存文件
 */
public class AsyncImageLoader extends com.selmevia.common.utils.imageload.AsyncImageLoader {

	public AsyncImageLoader() {
		super(null, 0);
	}
}
