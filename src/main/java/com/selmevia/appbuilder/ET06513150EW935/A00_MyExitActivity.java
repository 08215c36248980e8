/*
 * Base screen that closes itself when the app-wide "myexit" broadcast arrives, so one
 * sendBroadcast finishes every open screen extending it. The receiver is registered in onResume
 * and unregistered in onDestroy, and exceptions from either are swallowed.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 收到退出广播后自行关闭的Activity基类
 */
public class A00_MyExitActivity extends Activity{
	BroadcastReceiver exitReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	public void onResume(){
		try{
			super.onResume();
			IntentFilter filter = new IntentFilter();
			filter.addAction("myexit");
			registerReceiver(exitReceiver, filter);
		}catch (Exception e) {}
	};

	@Override
	protected void onDestroy() {
		try{
			super.onDestroy();
			unregisterReceiver(exitReceiver);
		}catch(Exception e){
		}
	}
}
