/*
 * Token filled either from a token and secret or by parsing a JSON token response.
 */
package com.selmevia.weibo.sina.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oauth2 Token类
 * 
 * 
 */
public class Oauth2AccessToken extends Token {


	public Oauth2AccessToken(String jsonText) {

		// Null or brace-less text is skipped and malformed JSON is swallowed, leaving the fields
		// unset; missing keys give "" or 0, so {"access_token":"abc"} yields token abc and expiry
		// 0.
		if (jsonText != null && (jsonText.indexOf("{") >= 0)) {
			try {
				JSONObject json = new JSONObject(jsonText);
				this.setToken(json.optString("access_token"));
				this.setExpiresIn(json.optInt("expires_in"));
				this.setRefreshToken(json.optString("refresh_token"));

			} catch (JSONException je) {
			}

		}
	}

	/**
	 * 构造OAuth2 Token
	 * 
	 * @param token
	 *            String - Oauth2 Token
	 * @param secret
	 *            String - Oauth2 Token Secret
	 */
	public Oauth2AccessToken(String token, String secret) {
		super(token, secret);
	}

}
