/*
 * Sends one HTTP request to the Weibo API on the calling thread and returns the response body.
 * request encodes the parameters as a form body for POST or as a query string otherwise. It
 * attaches the header from Oauth2AccessTokenHeader when one is produced. The constructor's Token
 * is only exposed through getAccessToken; request uses its own token argument.
 */
package com.selmevia.weibo.sina.util;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 新浪微博接口的访问入口：持有 access token，发出 HTTP 请求
 * 
 */
public class Weibo {
	private Token mAccessToken;

	public Weibo(Token accessToken) {
		mAccessToken = accessToken;
	}

	public Token getAccessToken() {
		return mAccessToken;
	}

	/**
	 * 在调用线程中请求接口，返回响应正文
	 * 
	 * @param httpMethod
	 *            String - POST/GET
	 * @param token
	 *            有值时带上 OAuth2 认证头
	 * @throws WeiboException
	 *             网络错误或响应码不是200
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		HttpUriRequest request;
		try {
			// Any method other than exactly "POST", including null, is sent as GET.
			if ("POST".equals(httpMethod)) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params.getParams(), HTTP.UTF_8));
				request = post;
			} else {
				// This uses UTF-8 form encoding, so {a=1, b=x y} gives "a=1&b=x+y" and the request
				// goes to url?a=1&b=x+y. With no parameters, no "?" is appended.
				String query = URLEncodedUtils.format(params.getParams(), HTTP.UTF_8);
				request = new HttpGet(query.length() > 0 ? url + "?" + query : url);
			}
			String authHeader = new Oauth2AccessTokenHeader().getWeiboAuthHeader(url,
					httpMethod, params, Constants.CONSUMER_KEY[Constants.SINA],
					Constants.CONSUMER_SECRET[Constants.SINA], token);
			// A null header means the request is sent without authorization.
			if (authHeader != null) {
				request.setHeader("Authorization", authHeader);
			}

			// A new client is created per call, with 60-second connect and socket timeouts, so
			// each stalled phase can block the caller for up to a minute.
			HttpClient httpClient = new DefaultHttpClient();
			// 连接加个超时
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpResponse response = httpClient.execute(request);
			// The body is read before the status check so that a non-200 response's text becomes
			// the WeiboException message.
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new WeiboException(body);
			}
			return body;
		} catch (IOException e) {
			// Network and encoding failures are wrapped, so callers handle a single checked
			// exception type.
			throw new WeiboException(e);
		}
	}
}
