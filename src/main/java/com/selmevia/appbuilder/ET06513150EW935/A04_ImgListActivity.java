/*
 * Shows a grid of image entries. onCreate sets the title from the intent and may hide the title
 * bar, then hands the list.aspx URL, the grid and both layouts to A04_ImgListServiceImpl to fill.
 * onKeyDown passes keys to the default handling only when the activity was opened with a non-zero
 * "isMore" or "isBar" extra.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.appbuilder.service.A04_ImgListService;
import com.selmevia.appbuilder.service.impl.A04_ImgListServiceImpl;
import com.selmevia.common.utils.CommonUtils;

/**list 页，图片宫格
 */
public class A04_ImgListActivity extends A00_MyExitActivity{
	
	private GridView gridView=null;
	private A04_ImgListService imgListService=null;
	private LinearLayout llbg=null;
	private RelativeLayout lbg=null;
	private TextView title=null;
	private String id=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a04_imglist);
		gridView=(GridView)findViewById(R.id.gridview);

		llbg=(LinearLayout)findViewById(R.id.llbg);
		lbg=(RelativeLayout)findViewById(R.id.llloading);
		title=(TextView)findViewById(R.id.titletext);
		
		String Title = getIntent().getStringExtra("Title");
		title.setText(Title);
		// A "titlebar" extra of 1 hides the llbgasd bar; any other value, or no extra (default 0),
		// keeps it.
		if(getIntent().getIntExtra("titlebar", 0)==1){
			RelativeLayout llbgasd= (RelativeLayout)findViewById(R.id.llbgasd);
			llbgasd.setVisibility(View.GONE);
		}
		
		imgListService=new A04_ImgListServiceImpl(A04_ImgListActivity.this);
		String str=CommonUtils.getServerPath(A04_ImgListActivity.this)+"list.aspx";//接口
		imgListService.loadGridView(str,gridView,llbg,lbg,id);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("返回");
		// Otherwise false is returned without calling super, so the default Activity handling is
		// skipped for every key, back included, and this activity does not close itself on back.
		if(getIntent().getIntExtra("isMore", 0)!=0 || getIntent().getIntExtra("isBar", 0)!=0){
			System.out.println("true返回");
			return super.onKeyDown(keyCode, event);
		}else{
			System.out.println("false返回");
			return false;
		}
	}
}
