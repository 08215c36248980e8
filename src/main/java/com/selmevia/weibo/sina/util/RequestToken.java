/*
 * Token subtype holding only a token string, passed to Token's one-argument constructor.
 */
package com.selmevia.weibo.sina.util;

public class RequestToken extends Token {

	public RequestToken(String token) {
		super(token);
	}

}
