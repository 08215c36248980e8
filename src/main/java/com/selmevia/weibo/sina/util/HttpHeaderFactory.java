/*
 * Abstract hooks for building a signed authorization header. Subclasses choose which parameters
 * are signed, add extra ones from the request bundle, and sign the base string with a Token,
 * reporting failure as WeiboException.
 */
package com.selmevia.weibo.sina.util;

/**
 * 认证头生成器基类
 * 
 */
public abstract class HttpHeaderFactory {

	public HttpHeaderFactory() {
	}

	/**
	 * 把 bundle 中参与签名的附加参数加入 weiboParameters
	 */
	public abstract void addAdditionalParams(WeiboParameters weiboParameters,
			WeiboParameters bundle);

	/**
	 * 生成参与签名的参数列表
	 */
	public abstract WeiboParameters generateSignatureList(WeiboParameters bundle);

	/**
	 * 对签名基串签名
	 */
	public abstract String generateSignature(String paramBaseString, Token token)
			throws WeiboException;
}
