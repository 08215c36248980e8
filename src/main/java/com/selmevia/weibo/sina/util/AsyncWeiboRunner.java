/*
 * Runs a Weibo request off the caller's thread: request starts a new Thread that calls
 * Weibo.request with the runner's shared Weibo instance and its current access token, then reports
 * either the response string or the WeiboException to a RequestListener.
 */
package com.selmevia.weibo.sina.util;

import android.content.Context;

import java.io.IOException;

/**
 * 访问新浪微博接口的请求类
 * 
 */
public class AsyncWeiboRunner {
	private Weibo mWeibo;

	/**
	 * 创建请求Runner
	 * 
	 * @param weibo
	 *            Weibo
	 */
	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	/**
	 * 请求新浪微博（在新线程中执行）
	 * 
	 * @param context
	 *            Context
	 * @param url
	 *            StringRequest URL
	 * @param params
	 *            WeiboParameters
	 * @param httpMethod
	 *            String - POST/GET
	 * @param listener
	 *            RequestListener
	 */
	public void request(final Context context, final String url,
			final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		// A fresh thread is started per call, so concurrent calls run in parallel against the same
		// Weibo, and both listener callbacks run on this worker thread, not on the caller's.
		new Thread() {
			public void run() {
				try {
					String resp = mWeibo.request(context, url, params,
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	/**
	 * 请求新浪微博接口的监听器接口定义
	 * 
	 */
	public interface RequestListener {

		/**
		 * 请求完成
		 * 
		 * @param response
		 *            服务器返回的数据
		 */
		public void onComplete(String response);

		/**
		 * 执行请求时因网络错误异常终止
		 * 
		 * @param e
		 *            抛出的异常对象
		 */
		public void onIOException(IOException e);

		/**
		 * 执行请求服务器抛出错误
		 * 
		 * @param e
		 *            抛出的异常对象
		 */
		public void onError(WeiboException e);
	}

}
