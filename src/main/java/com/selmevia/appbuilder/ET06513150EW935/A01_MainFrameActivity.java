/*
 * Main container that hosts the app's pages under a bottom navigation bar. onCreate hands
 * A01_MainFrameService the frame type from the starting intent, the bar, the body area and the
 * config read from the SD card, and the service builds the navigation. Back asks for confirmation;
 * on exit it broadcasts "myexit" to close every A00_MyExitActivity, then finishes itself, since it
 * extends ActivityGroup and has no receiver of its own.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selmevia.appbuilder.pojo.TcolumnList;
import com.selmevia.appbuilder.service.A01_MainFrameService;
import com.selmevia.appbuilder.service.impl.A01_MainFrameServiceImpl;
import com.selmevia.appbuilder.views.AnimationBottom;

import java.util.List;

/**
 * APP主界面框架类
 */
public class A01_MainFrameActivity extends ActivityGroup{
	/**
	 * Static flag: when it is true at resume the bar returns to its previous item and the flag is
	 * cleared, so each setting acts once.
	 */
	public static boolean isMap=false;
	private LinearLayout bodyView;											//内容区
	
	private int frameType=1; 												//框架类型
	private AnimationBottom ab=null;
	private A01_MainFrameService frameService=null;
	private LinearLayout homedescribe=null;
	
	protected void onResume() {
		if(isMap){
			ab.returnLastOne();
			isMap = false;
		}
		super.onResume();
	}

	/**
	 * 初始化
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a01_mainframe);
		ab=(AnimationBottom)findViewById(R.id.animationBottom);				//底部导航条
		bodyView=(LinearLayout)findViewById(R.id.body);						//内容区
		
		homedescribe = (LinearLayout)findViewById(R.id.homedescribe);//提示信息框画面
		frameService=new A01_MainFrameServiceImpl(A01_MainFrameActivity.this);
		frameType=frameService.getFrameType(getIntent());					//获取框架类型
		List<TcolumnList> appConfigFromSDCard = frameService.getAppConfigFromSDCard();
		frameService.initBottomNav(frameType,ab,bodyView,appConfigFromSDCard);
		// The hint panel starts hidden, and a tap on it hides it again.
		homedescribe.setVisibility(View.GONE);
		homedescribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homedescribe.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * 点击返回键，退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this).setMessage("确定退出吗").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  Intent i=new Intent();
                  i.setAction("myexit");
                  sendBroadcast(i);
                  A01_MainFrameActivity.this.finish();
              }
          }).setNegativeButton("取消",null).create().show();
		}
		// Returns false for every key, including Back after the dialog is shown.
		return false;
	}
}
