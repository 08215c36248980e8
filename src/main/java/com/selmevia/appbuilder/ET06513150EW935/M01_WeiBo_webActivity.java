/*
 * Opens a web page for authorizing a microblog account. It clears all WebView cookies and uses the
 * "which" extra to pick one service's consumer key, secret and OAuth endpoint URLs. It then hands
 * the consumer, provider, callback URL and WebView to OAuthRequestTokenTask. A chrome client swaps
 * a loading panel for the content panel while the page loads. The consumer and provider are stored
 * in static fields so that M01_WeiboSendActivity.onNewIntent can reuse them when the callback
 * returns.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.appweibo.util.weibo.OAuthRequestTokenTask;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class M01_WeiBo_webActivity extends A00_MyExitActivity {
	
	/**
	 * Static so the send screen can read these same instances after the callback. They hold
	 * whatever this activity last created, and are null if its onCreate has not run in this
	 * process.
	 */
	public static OAuthConsumer consumer;
	public static OAuthProvider provider;
	LinearLayout llbg=null;
	RelativeLayout lbg=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m01_weibo_web);// 设置显示layout
		WebView webview = (WebView) findViewById(R.id.web);
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// Removing every cookie means the page starts without any cookies left from earlier
		// sessions.
		cookieManager.removeAllCookie();
		if (getIntent().getIntExtra("titlebar", 0) == 1) {
			((RelativeLayout) findViewById(R.id.llbgasd))
					.setVisibility(View.GONE);
		}
		llbg=(LinearLayout) findViewById(R.id.llbg);
		lbg=(RelativeLayout) findViewById(R.id.llloading);
		llbg.setVisibility(View.GONE);
		lbg.setVisibility(View.VISIBLE);
		// Defaults to 0, the only index that gets a CommonsHttpOAuthProvider. The same index
		// selects from all four Constants arrays, so it must lie within their bounds.
		final int which = getIntent().getIntExtra("which", 0);
		final String callBackUrl = getIntent().getStringExtra("callBackUrl");
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a value of exactly 100 shows the content. Any lower value, including the
				// start of a reload, brings the loading panel back.
				if(newProgress==100){
					llbg.setVisibility(View.VISIBLE);
					lbg.setVisibility(View.GONE);
				} else{
					llbg.setVisibility(View.GONE);
					lbg.setVisibility(View.VISIBLE);
				}
			}
		});
			consumer = new CommonsHttpOAuthConsumer(Constants.CONSUMER_KEY[which],
					Constants.CONSUMER_SECRET[which]);
			// 腾讯微博使用CommonsHttpOAuthProvider，其余使用DefaultOAuthProvider
			if (which == 0) {
				provider = new CommonsHttpOAuthProvider(Constants.REQUEST_URL[which], Constants.ACCESS_URL[which],Constants.AUTHORIZE_URL[which]);
			} else {
				provider = new DefaultOAuthProvider(Constants.REQUEST_URL[which], Constants.ACCESS_URL[which],Constants.AUTHORIZE_URL[which]);
			}
		new OAuthRequestTokenTask(consumer, provider, callBackUrl, webview).execute();
		
	}

}
