/*
 * Shows an RSS feed in an RSSView, with a loading panel covering the content until the feed is
 * ready. onCreate first reports the visit to the server's ComponentLog.aspx on a background
 * thread, tagged m_rss with the intent's id. It then sets the title and checks the rssUrl extra
 * and the network before calling setRSSUrl and refresh. RSSView calls finish(RSSView) through
 * OnRSSDataLoadListener, which swaps the loading panel for the content.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevia.appbuilder.module.rss.RSSView;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class M04_RssReaderActivity extends A00_MyExitActivity implements
		RSSView.OnRSSDataLoadListener {
	
	private RSSView rssView= null;
	private LinearLayout llbg=null;
	private RelativeLayout lbg=null;
	private TextView textView=null;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.m04_rssreader);

		// The server's reply is discarded, and the screen does not wait for this call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String id = getIntent().getStringExtra("id");
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "m_rss");
				params.put("id", id);
				JsonUtil jsonUtil = new JsonUtil();
				String url =CommonUtils.getServerPath(M04_RssReaderActivity.this)+"ComponentLog.aspx";
				jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
						M04_RssReaderActivity.this, url, params,false);
			}
		}).start();
		
		if (getIntent().getIntExtra("isTabbar", 0)==1) {
			((RelativeLayout) findViewById(R.id.llbgasd)).setVisibility(View.GONE);
		}

		rssView = (RSSView) findViewById(R.id.rssview);
		rssView.setOnRSSDataLoadListener(this);
		textView=(TextView) findViewById(R.id.titletext);
		String title =getIntent().getStringExtra("Title");
		// A null title also passes this check, because "".equals(null) is false, so setName and
		// setText then receive null.
		if (!"".equals(title)) {
			rssView.setName(title);
			textView.setText(title);
		}
		llbg=(LinearLayout) findViewById(R.id.llbg);
		lbg=(RelativeLayout) findViewById(R.id.llloading);
		llbg.setVisibility(View.GONE);
		lbg.setVisibility(View.VISIBLE);
		String url= getIntent().getStringExtra("rssUrl");

		// An empty url or no network returns early with the loading panel still showing, because
		// refresh never runs and finish(RSSView) is never called.
		if (url==null || url.equals("")) {
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			return;
		}else {
			if (!CommonUtils.checkNet(this)) {
				Toast.makeText(M04_RssReaderActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				return;
			}else {
				// If setRSSUrl or refresh throws, the content panel is shown at once with a toast
				// instead of waiting for the callback.
				try {
					rssView.setRSSUrl(url);
					rssView.refresh();
				} catch (Exception e) {
					
						llbg.setVisibility(View.VISIBLE);
						lbg.setVisibility(View.GONE);
						Toast.makeText(M04_RssReaderActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						return;
					
				}
			}
		}

	}

	@Override
	public void finish(RSSView view) {
		llbg.setVisibility(View.VISIBLE);
		lbg.setVisibility(View.GONE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("返回");
		// When isMore is absent or 0, every key returns false without reaching the superclass, so
		// its key handling is skipped. Any other value passes the key on.
		if (getIntent().getIntExtra("isMore", 0)==0) {
			System.out.println("false返回");
			return false;
		}else {
			System.out.println("true返回");
			return super.onKeyDown(keyCode, event);
		}
	}

}
