/*
 * Token subtype whose constructors pass the token, and optionally its secret, straight to Token.
 */
package com.selmevia.weibo.sina.util;

public class AccessToken extends Token {

	public AccessToken(String token) {
		super(token);
	}

	public AccessToken(String token, String tokenSecret) {
		super(token, tokenSecret);
	}

}
