/*
 * Mutable holder shared by OAuth 1 and OAuth 2 code. The string fields start empty and the expiry
 * starts at 0, so getToken returns null only if null is set explicitly.
 */
package com.selmevia.weibo.sina.util;

/**
 * 令牌基类：OAuth1 的 token/secret，OAuth2 的 access_token、过期时间和 refresh_token
 * 
 */
public class Token {
	private String mToken = "";
	private String mTokenSecret = "";
	private long mExpiresIn = 0;
	private String mRefreshToken = "";

	public Token() {
	}

	public Token(String token) {
		mToken = token;
	}

	public Token(String token, String tokenSecret) {
		mToken = token;
		mTokenSecret = tokenSecret;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	/**
	 * @param expiresIn
	 *            有效期（秒）
	 */
	public void setExpiresIn(long expiresIn) {
		// Stored as given, as a duration rather than an absolute time; nothing here converts or
		// checks it.
		mExpiresIn = expiresIn;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}
}
