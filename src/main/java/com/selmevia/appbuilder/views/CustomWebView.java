/*
 * Builds a WebView that fills its parent, installs its own WebClient, starts invisible and enables
 * zoom controls and JavaScript; calling change passes the view to the registered listener, if any.
 */
package com.selmevia.appbuilder.views;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {
	private WebViewClient client = null;
	private CustomWebViewListener listener = null;

	public CustomWebView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		client = new WebClient();
		setWebViewClient(client);
		setVisibility(ViewGroup.INVISIBLE);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Does nothing until setCustomWebViewListener has supplied a listener.
	 */
	public void change() {
		if (listener != null) {
			listener.change(this);
		}
	}

	public static abstract interface CustomWebViewListener {
		public abstract void change(CustomWebView view);
	}

	public void setCustomWebViewListener(CustomWebViewListener listener) {
		this.listener = listener;
	}
}
