/*
 * Shows a text list with a scrolling title bar. It binds the views and passes the list.aspx and
 * catalog.aspx addresses to A03_TextListServiceImpl.loadList, which loads them into those views.
 * Key handling depends on how the screen was opened: only callers that pass a nonzero "isMore" or
 * "isBar" get Activity's default key handling.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.appbuilder.service.A03_TextListService;
import com.selmevia.appbuilder.service.impl.A03_TextListServiceImpl;
import com.selmevia.appbuilder.service.impl.DropRefreshListView;
import com.selmevia.appbuilder.views.ScrollTitle;
import com.selmevia.common.utils.CommonUtils;

/*****
 * 文本列表集合
 *
 */
public class  A03_TextListActivity extends A00_MyExitActivity {

	private DropRefreshListView listView = null;
	private ScrollTitle scrollTitle = null;
	private A03_TextListService listService = null;
	private LinearLayout llbg = null;
	private RelativeLayout lbg = null;
	private TextView title = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a03_textlist);
		listView = (DropRefreshListView)findViewById(R.id.listView);
		scrollTitle = (ScrollTitle)findViewById(R.id.scrollTitle);
		llbg = (LinearLayout)findViewById(R.id.llbg);
		lbg = (RelativeLayout)findViewById(R.id.llloading);
		title = (TextView)findViewById(R.id.titletext);
		// The caller supplies the screen title through the "Title" extra.
		title.setText(getIntent().getStringExtra("Title"));
		if(getIntent().getIntExtra("titlebar", 0)==1){
			((RelativeLayout)findViewById(R.id.llbgasd)).setVisibility(View.GONE);
		}
		listService = new A03_TextListServiceImpl(this,this);
		listService.loadList(listView, scrollTitle, CommonUtils.getServerPath(this)
				+ "list.aspx", CommonUtils.getServerPath(this)
				+ "catalog.aspx", llbg, lbg, null);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
		System.out.println("返回");
		// Both extras default to 0 when absent.
		int isMore=getIntent().getIntExtra("isMore", 0);
		int isBar=getIntent().getIntExtra("isBar",0);
		// With neither extra set both are 0 and false is returned without super, so Back is not
		// acted on here. A screen opened with isMore 1, as the grid page does, goes to super and
		// gets the default handling.
		if(isMore==0&&isBar==0){
			System.out.println("false返回");
			return false;
		}else{
			System.out.println("true返回");
			return super.onKeyDown(keyCode, event);
		}
	
	}
}
