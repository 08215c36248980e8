/*
 * Shows a home list whose header flips through images, filled from the server's list.aspx by
 * A02_HomeServiceImpl into the list, content and loading views bound here. The title comes from
 * the "Title" extra, and the title bar is hidden when "titlebar" is 1.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.appbuilder.service.A02_HomeService;
import com.selmevia.appbuilder.service.impl.A02_HomeServiceImpl;
import com.selmevia.appbuilder.service.impl.DropRefresh_viewFlipperHeader_ListView;
import com.selmevia.common.utils.CommonUtils;

/***
 * 图片播放列表
 *
 */
public class A02_HomeActivity extends A00_MyExitActivity{
	private DropRefresh_viewFlipperHeader_ListView listView = null;
	private A02_HomeService homeService = null;
	private LinearLayout llbg = null;
	private RelativeLayout lbg = null;
	private TextView title = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a02_home);
		Log.v("测试", "home页面 onCreate");
		listView = (DropRefresh_viewFlipperHeader_ListView)findViewById(R.id.listView);
		llbg = (LinearLayout)findViewById(R.id.llbg);
		lbg = (RelativeLayout)findViewById(R.id.llloading);
		title = (TextView)findViewById(R.id.titletext);
		title.setText(getIntent().getStringExtra("Title"));
		// The extra defaults to 0, so the title bar stays visible unless the caller passes exactly
		// 1.
		if(getIntent().getIntExtra("titlebar", 0)==1){
			((RelativeLayout)findViewById(R.id.llbgasd)).setVisibility(View.GONE);
		}
		// The service receives the views and carries out the fetch and the display itself.
		homeService = new A02_HomeServiceImpl(this);
		homeService.loadImageFlipper(CommonUtils.getServerPath(this)
				+ "list.aspx",
				R.layout.a02_home_imageviewflipper_item, R.id.imageView,listView,llbg,lbg);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
		// Returning false without calling super skips Activity's default key handling, Back
		// included, and reports every key as unhandled.
		return false;

	}
}
