/*
 * Checked Throwable carrying a message, an error code and the failing URL; the getters are
 * package-private, so only this package can read the code and URL.
 */
package com.selmevia.weibo.sina.util;

/**
 * 对话框显示错误类
 * 
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	private int mErrorCode;
	private String mFailingUrl;

	/**
	 * 构造对话框错误类
	 * 
	 * @param message
	 *            错误消息
	 * @param errorCode
	 *            错误码
	 * @param failingUrl
	 *            错误URL
	 */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	int getErrorCode() {
		return mErrorCode;
	}

	String getFailingUrl() {
		return mFailingUrl;
	}
}
