/*
 * Finishes the OAuth 1.0a flow off the UI thread. doInBackground takes the callback Uri, reads the
 * verifier from its query, exchanges it for an access token through the provider, and saves the
 * token and secret in preferences under keys suffixed with the provider code. The retrieved flag
 * is the only signal from the background step to onPostExecute on the UI thread. When isSend is
 * set, onPostExecute either shows a failure toast or rebuilds a consumer from the saved pair and
 * posts content through SendUtil.
 */
package com.selmevia.appweibo.util.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import com.selmevia.weibo.common.SendUtil;

public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {

	private Context context;
	private OAuthConsumer consumer;
	private OAuthProvider provider;
	private SharedPreferences prefs;
	private int which;
	private String content = null;
	private boolean isSend;
	private Class<?> backClass;
	/**
	 * Set only after the token pair is committed; it stays false when any OAuth exception is
	 * caught, and onPostExecute treats that as a failed binding.
	 */
	private boolean retrieved = false;

	public RetrieveAccessTokenTask(Context context, OAuthConsumer consumer,
			OAuthProvider provider, SharedPreferences prefs, int which,
			String content,boolean isSend,Class<?> backClass) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
		this.prefs = prefs;
		this.which = which;
		this.content = content;
		this.isSend = isSend;
		this.backClass=backClass;
	}

	@Override
	protected Void doInBackground(Uri... params) {
		// Only the first Uri is used; executing with no argument throws here.
		final Uri uri = params[0];
		final String oauth_verifier = uri
				.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
		try {
			Log.v("测试", "retrieveAccessToken");
			// Marks the exchange as OAuth 1.0a, the version that sends the verifier with the
			// access token request.
			provider.setOAuth10a(true);
			provider.retrieveAccessToken(consumer, oauth_verifier);
			// Tokens are stored per provider index
			final SharedPreferences.Editor edit = prefs.edit();
			// The key is the OAuth parameter name followed by the provider code, so for SINA (1)
			// it ends in "1" and each provider's pair stays separate.
			edit.putString(oauth.signpost.OAuth.OAUTH_TOKEN + which,
					consumer.getToken());
			edit.putString(oauth.signpost.OAuth.OAUTH_TOKEN_SECRET + which,
					consumer.getTokenSecret());
			// commit() writes synchronously, which is acceptable here because this runs on the
			// background thread.
			edit.commit();
			retrieved = true;

		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Without isSend, nothing happens after either outcome.
		if (isSend && !retrieved) {
			Toast.makeText(context, "绑定失败", 2000).show();
		} else if (isSend) {
			// Reads back the values doInBackground committed, falling back to empty strings.
			String oAuth_token = prefs.getString(oauth.signpost.OAuth.OAUTH_TOKEN
					+ which, "");
			String Oauth_Token_Secret = prefs.getString(oauth.signpost.OAuth.OAUTH_TOKEN_SECRET
					+ which, "");
			// A fresh consumer is built from the stored pair instead of reusing the one that did
			// the exchange.
			consumer = new CommonsHttpOAuthConsumer(Constants.CONSUMER_KEY[which],
			Constants.CONSUMER_SECRET[which]);
			consumer.setTokenWithSecret(oAuth_token, Oauth_Token_Secret);
			// Every non-QQ provider goes through sinaSend, which takes the Commons HTTP consumer
			// type and so needs the cast; QQ gets the plain interface.
			if(which!=Constants.QQ){
				SendUtil.sinaSend(content, context,
				(CommonsHttpOAuthConsumer) consumer, which,backClass);
			}else{
				SendUtil.qqSend(content, context,
				consumer, which,backClass);
			}
			
		}
	}

}
