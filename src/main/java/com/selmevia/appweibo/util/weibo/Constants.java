/*
 * Holds fixed OAuth settings for four microblog services. The int codes QQ, SINA, W163 and SOHU
 * double as indexes into the parallel arrays, so one provider's consumer key, secret and endpoints
 * all sit at the same position. RetrieveAccessTokenTask, for example, reads CONSUMER_KEY[which]
 * and CONSUMER_SECRET[which] with the same code it uses to name its stored preference keys.
 */
package com.selmevia.appweibo.util.weibo;

public class Constants {
	// QQ 0
	// Sina 1
	// 163 2
	// Sohu 3
	public static final int QQ = 0;
	public static final int SINA = 1;
	public static final int W163 = 2;
	public static final int SOHU = 3;
	public static final int SINAZhuanfa=4;

	public static final String ENCODING = "UTF-8";

	/**
	 * Every array below keeps the order QQ, Sina, 163, Sohu, so adding a provider means appending
	 * to each array at the same position.
	 */
	public static final String[] CONSUMER_KEY = { "YOUR_QQ_CONSUMER_KEY", "YOUR_SINA_CONSUMER_KEY",
			"YOUR_163_CONSUMER_KEY", "YOUR_SOHU_CONSUMER_KEY" };
	public static final String[] CONSUMER_SECRET = {
			"YOUR_QQ_CONSUMER_SECRET",
			"YOUR_SINA_CONSUMER_SECRET",
			"YOUR_163_CONSUMER_SECRET",
			"YOUR_SOHU_CONSUMER_SECRET" };
	public static final String[] REQUEST_URL = {
			"http://open.t.qq.com/cgi-bin/request_token",
			"http://api.t.sina.com.cn/oauth/request_token",
			"http://api.t.163.com/oauth/request_token",
			"http://api.t.sohu.com/oauth/request_token" };
	public static final String[] ACCESS_URL = {
			"http://open.t.qq.com/cgi-bin/access_token",
			"http://api.t.sina.com.cn/oauth/access_token",
			"http://api.t.163.com/oauth/access_token",
			"http://api.t.sohu.com/oauth/access_token" };
	public static final String[] AUTHORIZE_URL = {
			"http://open.t.qq.com/cgi-bin/authorize",
			"http://api.t.sina.com.cn/oauth/authorize",
			"http://api.t.163.com/oauth/authenticate",
			"http://api.t.sohu.com/oauth/authorize" };
	public static final String[] ADD_URL = {
			"http://open.t.qq.com/api/t/add",
			"http://api.t.sina.com.cn/statuses/update.json",
			"http://api.t.163.com/statuses/update.json",
			"http://api.t.sohu.com/statuses/update.json",};
	
	public static final String OAuth_token = "YOUR_OAUTH_TOKEN";
	public static final String OAuth_token_secret = "YOUR_OAUTH_TOKEN_SECRET";
	
	public static final String OAuth_token_qq = "YOUR_QQ_OAUTH_TOKEN";
	public static final String OAuth_token_secret_qq = "YOUR_QQ_OAUTH_TOKEN_SECRET";
	
	public static final String OAuth_token_w163 = "YOUR_163_OAUTH_TOKEN";
	public static final String OAuth_token_secret_w163 = "YOUR_163_OAUTH_TOKEN_SECRET";
	
	public static final String OAuth_token_soho = "YOUR_SOHU_OAUTH_TOKEN";
	public static final String OAuth_token_secret_soho = "YOUR_SOHU_OAUTH_TOKEN_SECRET";
	
	public static final String OAUTH_CALLBACK_HOST = "callback";
	public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow";
	/**
	 * Built by concatenation, so it always follows the scheme and host constants above, joined by
	 * "://".
	 */
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME
			+ "://" + OAUTH_CALLBACK_HOST;
	

}
