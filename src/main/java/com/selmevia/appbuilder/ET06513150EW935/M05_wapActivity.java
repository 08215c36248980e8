/*
 * Shows one web page inside a CustomWebView that is added at run time to layout_web. Back, forward
 * and refresh controls act on the visible view. The field current holds the index of the visible
 * child. changeTo hides the old child and shows the new one, and the forward button follows the
 * visible view's history through the change callback. Page progress drives both the loading panel
 * and the spinning refresh button. The visit is reported to ComponentLog.aspx on a background
 * thread, tagged m_wap.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmevia.appbuilder.module.RotateView;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.appbuilder.views.CustomWebView;
import com.selmevia.common.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class M05_wapActivity extends A00_MyExitActivity implements View.OnClickListener, CustomWebView.CustomWebViewListener {
	private RelativeLayout layout_web=null;
	/**
	 * It stays -1 when no url extra is given, because addOption is never called.
	 */
	private int current=-1;	 				//当前显示的网页视图的索引
	private ImageView btn_goback=null;			//回退按钮
	private Button btn_goforward=null;			//向前按钮
	private RotateView btn_refresh=null; 		//刷新按钮
	LinearLayout llbg=null;//加载完成后显示的内容
	RelativeLayout lbg=null;//加载圈
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = getIntent().getStringExtra("id");
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "m_wap");
				params.put("id", id);
				JsonUtil jsonUtil = new JsonUtil();
				String url =CommonUtils.getServerPath(M05_wapActivity.this)+"ComponentLog.aspx";
				jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
						M05_wapActivity.this, url, params,false);
			}
		}).start();
		// isTabbar 1 hides the llbgasd layout.
		if (getIntent().getIntExtra("isTabbar", 0)==1) {
			((RelativeLayout) findViewById(R.id.llbgasd)).setVisibility(View.GONE);
		}
		
		llbg=(LinearLayout) findViewById(R.id.llbg);
		lbg=(RelativeLayout) findViewById(R.id.llloading);
		llbg.setVisibility(View.GONE);
		lbg.setVisibility(View.VISIBLE);
		
		layout_web=(RelativeLayout)findViewById(R.id.brower_layout_web);
		btn_goback=(ImageView)findViewById(R.id.brower_btn_back);
		btn_goback.setOnClickListener(this);
		btn_goforward=(Button)findViewById(R.id.brower_btn_forward);
		btn_goforward.setOnClickListener(this);
		btn_refresh=(RotateView)findViewById(R.id.brower_btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_refresh.setRotateSpeed(500);
		String url=getIntent().getStringExtra("url");

		// Without a url no web view exists, so onClick and change find no child at index -1.
		if (url!=null) {
			addOption(url);
		}
		

	}
	private void addOption(String url){
		CustomWebView webView=new CustomWebView(this);
		webView.setCustomWebViewListener(this);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// This runs many times during each load, including reloads. The panels show
				// loading until progress reaches 100, and the refresh button spins until then.
				if (newProgress == 100) {
					// 网页加载完成
					btn_refresh.stopRotate();
					llbg.setVisibility(View.VISIBLE);
					lbg.setVisibility(View.GONE);
				} else {
					// 加载中
					btn_refresh.startRotate();
					llbg.setVisibility(View.GONE);
					lbg.setVisibility(View.VISIBLE);
				}

			}

		
		});
		layout_web.addView(webView);
//		URL有值，则载入此网页
		if(url!=null){
			webView.loadUrl(url);
		}
		// The new view is always the last child. With a single page its index is 0.
		changeTo(layout_web.getChildCount()-1);
	}
	private void changeTo(int index) {
		if(index==-1){
			return ;
		}
		// The previous view is only made invisible, not removed, so it keeps its page history.
		if(current!=-1){
//			把当前可见的视图隐藏掉
			layout_web.getChildAt(current).setVisibility(View.INVISIBLE);
		}
//		把新index的视图显示出来
		layout_web.getChildAt(index).setVisibility(View.VISIBLE);
		
		current=index;
		CustomWebView web=(CustomWebView)layout_web.getChildAt(current);
	    
		// The forward button is enabled only if the newly shown view has forward history.
		btn_goforward.setEnabled(web.canGoForward());
		
	}

	@Override
	public void onClick(View v) {
		//获取当前显示的WAP面板（没有url时为null）
		CustomWebView web=(CustomWebView)layout_web.getChildAt(current);
		if(v==btn_goback){
			System.out.println("我点了没");
			// When there is no history left, back finishes the activity only if isMore is nonzero,
			// for example 2 from the RSS item screen. Otherwise the button does nothing.
			if (web!=null && web.canGoBack()) {
				System.out.println("asdbbbb");
				web.goBack();
			} else {
				
				System.out.println("asd");
				//浏览器退出
				if (getIntent().getIntExtra("isMore", 0)!=0) {
					finish();
				}
			}
			
		}else if(v==btn_goforward && web!=null){
			web.goForward();
		}else if(v==btn_refresh && web!=null){
			web.reload();
		}
	}

	/**
	 * CustomWebView calls this when its state changes. Only the visible view updates the forward
	 * button, so hidden views cannot change it.
	 */
	@Override
	public void change(CustomWebView view) {
		//获取当前显示的WAP面板
		CustomWebView web=(CustomWebView)layout_web.getChildAt(current);
		//如果它是被激活的浏览器
		if(view==web){
			//更改前进按钮的状态
			btn_goforward.setEnabled(web.canGoForward());
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("返回");
		// When isMore is absent or 0, every key returns false without reaching the superclass. Any
		// other value passes the key on.
		if (getIntent().getIntExtra("isMore", 0)==0) {
			System.out.println("false返回");
			return false;
		}else {
			System.out.println("true返回");
			return super.onKeyDown(keyCode, event);
		}
	}	

}
