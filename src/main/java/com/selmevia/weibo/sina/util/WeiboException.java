/*
 * Checked exception for failed API calls, carrying either the server's response text or the
 * underlying I/O cause.
 */
package com.selmevia.weibo.sina.util;

/**
 * 请求新浪微博接口失败时抛出的异常
 * 
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Throwable cause) {
		super(cause);
	}
}
