/*
 * Shared constants for the OAuth flows: the QQ, SINA, W163 and SOHU ints index the parallel
 * four-entry arrays of request, access, authorize and update URLs and of consumer keys and
 * secrets, so every array must keep the same order. Per-provider token strings and the callback
 * URI pieces are fixed fields.
 */
package com.selmevia.weibo.sina.util;

/**
 * 常量类
 * 
 */
public class Constants {
	public static final String ENCODING = "UTF-8";

	/**
	 * Valid indexes into the arrays are 0 to 3; SINAZhuanfa is 4, one past the last entry, so
	 * using it as an index into these arrays throws ArrayIndexOutOfBoundsException.
	 */
	public static final int QQ = 0;
	public static final int SINA = 1;
	public static final int W163 = 2;
	public static final int SOHU = 3;
	public static final int SINAZhuanfa = 4;

	// ==============================================

	// 获取request token的请求地址
	public static final String[] REQUEST_URL = {
			"http://open.t.qq.com/cgi-bin/request_token",
			"http://api.t.sina.com.cn/oauth/request_token",
			"http://api.t.163.com/oauth/request_token",
			"http://api.t.sohu.com/oauth/request_token"

	};

	// 获取access token的请求地址
	public static final String[] ACCESS_URL = {
			"http://open.t.qq.com/cgi-bin/access_token",
			"http://api.t.sina.com.cn/oauth/access_token",
			"http://api.t.163.com/oauth/access_token",
			"http://api.t.sohu.com/oauth/access_token"

	};

	// ==================================================
	// 认证授权页面的url
	public static final String[] AUTHORIZE_URL = {
			"http://open.t.qq.com/cgi-bin/authorize",
			"http://api.t.sina.com.cn/oauth/authorize",
			"http://api.t.163.com/oauth/authenticate",
			"http://api.t.sohu.com/oauth/authorize"

	};
	// =========================================================

	// consumer信息
	public static final String CONSUMER_KEY[] = { "YOUR_QQ_CONSUMER_KEY", "YOUR_SINA_CONSUMER_KEY",
			"YOUR_W163_CONSUMER_KEY", "YOUR_SOHU_CONSUMER_KEY" };// 替换为开发者的
																// consumer key

	public static final String CONSUMER_SECRET[] = {
			"YOUR_QQ_CONSUMER_SECRET", // 腾讯
			"YOUR_SINA_CONSUMER_SECRET", // 新浪
			"YOUR_W163_CONSUMER_SECRET", // 网易
			"YOUR_SOHU_CONSUMER_SECRET" // 搜狐
	};// ，替换为开发者的consumer

	/**
	 * One token and secret pair per provider index; the pair for index 1 carries no suffix, and
	 * the SOHU pair uses the suffix soho.
	 */
	public static final String OAuth_token_qq = "YOUR_QQ_OAUTH_TOKEN";
	public static final String OAuth_token_secret_qq = "YOUR_QQ_OAUTH_TOKEN_SECRET";
	public static final String OAuth_token = "YOUR_SINA_OAUTH_TOKEN";
	public static final String OAuth_token_secret = "YOUR_SINA_OAUTH_TOKEN_SECRET";
	public static final String OAuth_token_w163 = "YOUR_W163_OAUTH_TOKEN";
	public static final String OAuth_token_secret_w163 = "YOUR_W163_OAUTH_TOKEN_SECRET";
	public static final String OAuth_token_soho = "YOUR_SOHU_OAUTH_TOKEN";
	public static final String OAuth_token_secret_soho = "YOUR_SOHU_OAUTH_TOKEN_SECRET";

	// 接口地址，用于接口调用
	public static final String ADD_URL[] = {
			"http://open.t.qq.com/api/t/add",
			"http://api.t.sina.com.cn/statuses/update.json",
			"http://api.t.163.com/statuses/update.json",
			"http://api.t.sohu.com/statuses/update.json",

	};

	public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow";
	public static final String OAUTH_CALLBACK_HOST = "callback";// 回调用的主机名，应该为唯一字符串用来和其他配置URI
																// SCHEME区别
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME
			+ "://" + OAUTH_CALLBACK_HOST;
	public static final String OAUTH_CALLBACK_URLQdtravel = OAUTH_CALLBACK_SCHEME
			+ "://" + "callbackQdtravel";

}
