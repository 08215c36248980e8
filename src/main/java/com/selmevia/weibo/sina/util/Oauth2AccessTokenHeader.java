/*
 * HttpHeaderFactory for OAuth2: the header value is just the token behind an OAuth2 prefix, so no
 * parameters are signed and the signing hooks do nothing.
 */
package com.selmevia.weibo.sina.util;

/**
 * Oauth2 头
 * 
 * 
 */
public class Oauth2AccessTokenHeader extends HttpHeaderFactory{
	public Oauth2AccessTokenHeader() {
	}

	/**
	 * @param url
	 *            StringRequest URL
	 * @param httpMethod
	 *            String - POST/GET
	 * @param params
	 *            WeiboParameters - HTTP Request Parameters
	 * @param SOauthConsumerKey
	 *            String Weibo Consumer Key
	 * @param SOauthConsumerSecret
	 *            String Weibo Consumer Secret
	 * @param t
	 *            Token Oauth2AccessToken or OAuthToken
	 * @return authHead String, or null if there is no token
	 * @throws WeiboException
	 */
	public String getWeiboAuthHeader(String url,
			String httpMethod,
			WeiboParameters params,
			String SOauthConsumerKey, String SOauthConsumerSecret,
			Token t)
			throws WeiboException {
		// URL, method, parameters and consumer key and secret play no part; token abc yields
		// OAuth2 abc.
		if (t == null) {
			return null;
		}

		return "OAuth2 "+t.getToken();
	}

	@Override
	public void addAdditionalParams(WeiboParameters weiboParameters,
			WeiboParameters bundle) {
	}

	/**
	 * Returns null rather than an empty list, so callers must handle null signature parameters
	 * from this factory.
	 */
	@Override
	public WeiboParameters generateSignatureList(WeiboParameters bundle) {
		return null;
	}

	@Override
	public String generateSignature(String paramBaseString, Token token) throws WeiboException {
		return "";
	}

	
}
