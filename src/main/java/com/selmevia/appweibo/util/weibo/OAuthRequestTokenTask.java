/*
 * Fetches an OAuth 1 request token on a background thread through the signpost provider, then,
 * back on the UI thread, opens the returned authorization URL in the given WebView. Construct it
 * with the consumer, provider, callback URL and target view, then execute it once. The result
 * passes from doInBackground to onPostExecute in a Bundle under the key "url".
 */
package com.selmevia.appweibo.util.weibo;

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
			OAuthProvider provider, String callBackUrl,WebView wv) {
		this.consumer = consumer;
		this.provider = provider;
		this.callBackUrl = callBackUrl;
		this.wv = wv;
	}

	@Override
	protected Bundle doInBackground(Void... params) {
		try {

			Log.v("测试", "首次访问接口" + provider.getRequestTokenEndpointUrl());

			// This is a blocking network call. The provider signs the request with the consumer's
			// credentials and sends callBackUrl so the authorization page can redirect there
			// afterward.
			String url = provider.retrieveRequestToken(consumer, callBackUrl);
			Log.v("测试", "首次访问接口结束");
			Bundle bundle = new Bundle();
			bundle.putString("url", Uri.parse(url).toString());

			return bundle;

		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
		// Reached only after a signpost exception, which is only printed. Returning null makes
		// onPostExecute skip loading, so the WebView keeps its current page and the caller gets no
		// error signal.
		return null;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		if (result != null) {
			if (result.containsKey("url")) {
				String url = result.getString("url");
				Log.v("测试", "webView加载的url-->"+url);
					// JavaScript and zoom are enabled before loadUrl, so the authorization page
					// loads with those settings.
					wv.getSettings().setJavaScriptEnabled(true);
					wv.getSettings().setSupportZoom(true);
					wv.requestFocus();
    		        wv.loadUrl(url);
			}
			
		}

	}

}
