/*
 * Keeps every link inside the same WebView and notifies the hosting CustomWebView when a page
 * starts and when it finishes loading. It must only be set on a CustomWebView, because any other
 * WebView makes the casts below fail.
 */
package com.selmevia.appbuilder.views;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * CustomWebView的WebViewClient：链接在本视图内打开，页面开始和结束加载时通知CustomWebView
 */
public class WebClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL here keeps navigation in this view instead of
		// handing the URL to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		((CustomWebView) view).change();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		((CustomWebView) view).change();
	}
}
