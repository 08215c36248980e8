/*
 * Runs the first OAuth 1 step off the main thread: the signpost provider fetches a request token
 * and returns the authorization URL, which onPostExecute loads into the supplied WebView. Execute
 * it once per instance. The same consumer and provider objects must be used for the later
 * access-token step, which depends on state this call leaves on them.
 */
package com.selmevia.weibo.sina.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class OAuthRequestTokenTask extends AsyncTask<Void, Bundle, Bundle> {

	private OAuthConsumer consumer;
	private OAuthProvider provider;
	private String callBackUrl;
	private WebView wv;

	public OAuthRequestTokenTask(OAuthConsumer consumer,
			OAuthProvider provider, String callBackUrl, WebView wv) {
		this.consumer = consumer;
		this.provider = provider;
		this.callBackUrl = callBackUrl;
		this.wv = wv;
	}

	@Override
	protected Bundle doInBackground(Void... arg0) {
		try {
			// 调用接口得到一个带有oauth_token的授权链接地址.
			// 并保存在provider中,用于下次请求access_token.
			Log.v("测试", "首次访问接口" + provider.getRequestTokenEndpointUrl());

			String url = provider.retrieveRequestToken(consumer, callBackUrl);
			Log.v("测试", "首次访问接口结束");
			// 返回获取到的带oauth_token的链接
			Bundle b = new Bundle();
			// Uri.parse followed by toString yields the same text. The Bundle key "url" is what
			// onPostExecute checks for.
			b.putString("url", Uri.parse(url).toString());
			return b;
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
		// Reached only after a signpost exception. Returning null makes onPostExecute do nothing,
		// so the user sees no page change and no error.
		return null;
	}

	@Override
	protected void onPostExecute(Bundle r) {
		// 回到UI界面，在WebView中加载授权页面，进行用户的授权工作
		if (r != null && r.containsKey("url")) {
			String url = r.getString("url");
			Log.v("测试", "webView加载的url-->" + url);
			// Settings are changed before loadUrl so the authorization page loads with JavaScript
			// and zoom enabled.
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportZoom(true);
			wv.requestFocus();
			wv.loadUrl(url);
		}
	}
}
