/*
 * Opens a web view for the OAuth sign-in of the platform chosen by the "which" extra, and shows a
 * loading overlay until the page has fully loaded. It builds a consumer from that index's key and
 * secret, and a provider from its request, access and authorize URLs. It keeps both in static
 * fields and hands them, with the "callBackUrl" extra and the web view, to OAuthRequestTokenTask.
 * WeiboCommonSendActivity later reads the same static pair in onNewIntent to trade the callback
 * for an access token.
 */
package com.selmevia.weibo.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmevia.appbuilder.ET06513150EW935.A00_MyExitActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.weibo.sina.util.Constants;
import com.selmevia.weibo.sina.util.OAuthRequestTokenTask;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class M01_WeiBo_webActivity extends A00_MyExitActivity {

	
	LinearLayout llbg = null;
	RelativeLayout llloading = null;
	/**
	 * Static so the send page can reach this pair after the callback; each onCreate replaces it,
	 * so the pair from the last sign-in page opened is the one used.
	 */
	public static OAuthProvider provider;// 该OAuthProvider对象用于从服务器提供方检索未授权和经授权的请求令
	public static OAuthConsumer consumer;// 该OAuthConsumer对象实际由请求调用（使用方）使用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m01_weibo_web);
		WebView webview = (WebView) findViewById(R.id.web);
		webview.getSettings().setJavaScriptEnabled(true);// 可用JS

		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		// All cookies are removed before sign-in, so the page does not pick up an earlier session.
		CookieSyncManager.createInstance(this.getApplicationContext());// 解决cookies
		CookieManager.getInstance().removeAllCookie();
		
		if (getIntent().getIntExtra("titlebar", 0) == 1) {
			RelativeLayout rlbg = (RelativeLayout) findViewById(R.id.llbgasd);
			rlbg.setVisibility(View.GONE);
		}

		llbg = (LinearLayout) findViewById(R.id.llbg);
		llloading = (RelativeLayout) findViewById(R.id.llloading);
		llbg.setVisibility(View.GONE);
		llloading.setVisibility(View.VISIBLE);
		// Index into the Constants arrays; a missing extra gives 0.
		int which = getIntent().getIntExtra("which", 0);
		String urlString = getIntent().getStringExtra("callBackUrl");
		webview.setWebChromeClient(new WebChromeClient() {// 监听webvew的加载进度的webChromeClient

					@Override
					public void onProgressChanged(WebView view, int progress) {// 每次加载更新的时候，都会调用该方法，新的进度由参数progress给出。
						if (progress == 100) {
							llbg.setVisibility(View.VISIBLE);
							llloading.setVisibility(View.GONE);
						} else {
							llbg.setVisibility(View.GONE);
							llloading.setVisibility(View.VISIBLE);
						}
					}
				});

		consumer = new CommonsHttpOAuthConsumer(Constants.CONSUMER_KEY[which],
				Constants.CONSUMER_SECRET[which]);
		// 选择平台,腾讯用CommonsHttpOAuthProvider
		if (which == 0) {
			provider = new CommonsHttpOAuthProvider(
					Constants.REQUEST_URL[which], Constants.ACCESS_URL[which],
					Constants.AUTHORIZE_URL[which]);

		} else {
			provider = new DefaultOAuthProvider(Constants.REQUEST_URL[which],
					Constants.ACCESS_URL[which], Constants.AUTHORIZE_URL[which]);
		}

		new OAuthRequestTokenTask(consumer, provider, urlString, webview)
				.execute();
	}

}
