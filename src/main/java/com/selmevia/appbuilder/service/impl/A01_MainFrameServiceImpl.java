/*
 * Builds the app's main tabbed frame from a bundled JSON config and hosts each tab's activity
 * inside a LinearLayout through the ActivityGroup's LocalActivityManager. getAppConfigFromSDCard
 * reads config.json from assets and parses its column entries. initBottomNav takes such a column
 * list and lays out up to four named bottom buttons plus a "更多" button. Selected tabs go through
 * showView, which uses getSkipclass to map a column's type and memo to the target Intent. The
 * five-slot view list caches each tab's decor view so that later taps reuse it. The constructor
 * also schedules a delayed check that starts MessageService when no push flag is stored.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.A01_MainFrameActivity;
import com.selmevia.appbuilder.ET06513150EW935.A02_HomeActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListGripViewActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListSingleActivity;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A05_SingleHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.A06_ReviewListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A06_ReviewSubmitActivity;
import com.selmevia.appbuilder.ET06513150EW935.A10_MoreActivity;
import com.selmevia.appbuilder.ET06513150EW935.A12_Call_Activity;
import com.selmevia.appbuilder.ET06513150EW935.A13_Erweima_Activity;
import com.selmevia.appbuilder.ET06513150EW935.M02_MapsActivity;
import com.selmevia.appbuilder.ET06513150EW935.M04_RssReaderActivity;
import com.selmevia.appbuilder.ET06513150EW935.M05_wapActivity;
import com.selmevia.appbuilder.ET06513150EW935.M06_TitleBarActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.module.MessageService;
import com.selmevia.appbuilder.pojo.AppConfigInfo;
import com.selmevia.appbuilder.pojo.TcolumnList;
import com.selmevia.appbuilder.qq.activity.QQListViewActivity;
import com.selmevia.appbuilder.service.A01_MainFrameService;
import com.selmevia.appbuilder.sohu.activity.SohoListViewActivity;
import com.selmevia.appbuilder.views.AnimationBottom;
import com.selmevia.appbuilder.w163.activity.W163ListViewActivity;
import com.selmevia.weibo.sina.ListViewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the service for a frame activity that owns the ActivityGroup, and keeps per-tab view
 * state between clicks.
 */
public class A01_MainFrameServiceImpl implements A01_MainFrameService {

	

	/**
	 * Created in the constructor on the calling thread's looper; its only use is the delayed
	 * push-service check.
	 */
	Handler handler=null;
	private ActivityGroup activityGroup;
	/**
	 * Stays null until the delayed runnable runs, 18 seconds after construction.
	 */
	private SharedPreferences prefs=null;

	/**
	 * 存放activity页面
	 */
	private  ArrayList<View> list;
	
	public A01_MainFrameServiceImpl(ActivityGroup activityGroup) {
		this.activityGroup=activityGroup;
		this.list=new ArrayList<View>();
		//添加元素
		list.add(null);
		list.add(null);
		list.add(null);
		list.add(null);
		list.add(null);
		
		handler=new Handler();
		// 18*1000 gives an 18000 ms delay before the preferences are read.
		handler.postDelayed(new Runnable() {
			
			public void run() {
				prefs = PreferenceManager.getDefaultSharedPreferences(activityGroup);
				// 未设置推送标记时开启消息服务
				if("".equals(prefs.getString("istuisong", ""))){
					activityGroup.startService(new Intent(activityGroup, MessageService.class));
				}
			}
		}, 18*1000);
	}
	
	@Override
	public List<TcolumnList> getAppConfigFromSDCard() {

		// getConfig yields an empty string if the asset can't be opened.
		String json=getConfig("config.json", activityGroup);
		
		
		Log.v("测试", "配置信息-->"+json);
		Gson gson=new Gson();
		
		Type type=new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list;
		
		try{
			// Wrapping the text in brackets turns one top-level config object into a one-element
			// list, so list.get(0) below is that object.
			list=gson.fromJson("["+json+"]", type);
		}catch(Exception e){
			Log.e("测试", "解析本地 R.raw.config 出错");
			return null;
		}
		
		// Only the first parsed config entry's columns are used.
		List<TcolumnList> columns=list.get(0).getColumns();
		Log.v("测试", "框架页数量->"+(columns!=null?columns.size():0));
		// A null or empty column list is reported as null, which initBottomNav handles by showing
		// only the "更多" page.
		if(columns!=null&&columns.size()>0){
			return columns;	
		}
		
		return null;
	}
	/**
	 * 读取本地配置文件
	 * @param fileName 文件名称
	 * @param context  上下文信息
	 * @return
	 */
	private String getConfig(String fileName,Context context){
		// Lines are appended with their line breaks dropped, which doesn't matter for JSON; if an
		// IOException occurs, whatever was read so far is returned.
		StringBuffer sb = new StringBuffer();
		//InputStream 配置文件的流
    	AssetManager assetManager = context.getResources().getAssets();
    	try {
    		Log.v("测试", "读取本地json方式进了没");
			InputStream is = assetManager.open(fileName);
			// The asset bytes are decoded as GB2312, not as the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GB2312"));
			String line;
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Parses a JSON column array into TcolumnList entries. On a parse failure the host
	 * ActivityGroup is finished and list keeps its initial empty ArrayList, so the method returns
	 * null; an empty parsed array also returns null.
	 */
	public List<TcolumnList> getNewsList(String message) {

		List<TcolumnList> list=new ArrayList<TcolumnList>();
		Type type = new TypeToken<LinkedList<TcolumnList>>() {
		}.getType();
		Gson gson = new Gson();
		Log.v("测试", "从本地读取的json-->"+message);
		try{
			// The brackets make a comma-separated run of column objects parse as one list.
			list = gson.fromJson("["+message.trim()+"]", type);
		}catch(Exception e){
			activityGroup.finish();
		}
		
		if(list!=null&&list.size()<=0){
			return null;	
		}

		return list;
	}

	@Override
	public Integer getFrameType(Intent intent) {
		
		if(!intent.equals(null)){
			Bundle extras=intent.getExtras();
			if(extras!=null){
				//判断是否含有frameType		
				if(extras.containsKey("frameType")){
					// frameType is carried as a string extra and parsed here; a non-numeric value
					// makes Integer.parseInt throw NumberFormatException.
					return Integer.parseInt(extras.getString("frameType"));
				}
			}
		}
		
		// Default frame type when the intent has no extras or no frameType key.
		return 1;	
	}
	
	@Override
	public Integer initBottomNav(Integer frameType,AnimationBottom bottom,LinearLayout layout,final List<TcolumnList> items) {		
		
		// Every frame type currently takes the same layout path, and the method always returns
		// null.
		switch(frameType){
		case 1:

			initBottomNav(bottom,layout,items);
			break;
		case 2:
			initBottomNav(bottom,layout,items);
			break;
		default:
			initBottomNav(bottom,layout,items);
			break;
		}
		
		
		return null;
	}
	
	/**
	 * 最多显示4个按钮
	 * @param bottom
	 * @param items
	 */
	private void initBottomNav(AnimationBottom bottom,final LinearLayout bodyView,final List<TcolumnList> items)
	{
		// Label text size for every button added below.
		bottom.setTextSizeDP(12);
		
		// With more than four columns, the first four get icons 1 to 4 and the loop stops at j ==
		// 4 to add "更多". For example, 6 items produce buttons for items 0 to 3 and then "更多", five
		// in all.
		if(items!=null&&items.size()>4){
			
			int j=0;
			for(int i=0;i<items.size();i++){
				if(j==4){
					bottom.addButton(R.drawable.icon_5, R.drawable.icon_s5,"更多");
					break;
				}
				
				switch(i){
				case 0:
					bottom.addButton(R.drawable.icon_1, R.drawable.icon_s1,items.get(i).getName());
					break;
				case 1:
					bottom.addButton(R.drawable.icon_2, R.drawable.icon_s2,items.get(i).getName());
					break;
				case 2:
					bottom.addButton(R.drawable.icon_3, R.drawable.icon_s3,items.get(i).getName());
					break;
				case 3:
					bottom.addButton(R.drawable.icon_4, R.drawable.icon_s4,items.get(i).getName());
					break;
				}
				j++;
			}
			
		}else{
			// With no columns, only the "更多" button is shown and the More page is loaded. The
			// method returns before setting a click listener.
			if(items==null){
				bottom.addButton(R.drawable.icon_5, R.drawable.icon_s5,"更多");
				
				Log.v("测试", "直接跳转更多");

				bodyView.removeAllViews();
				//添加第一tab 的view
				bodyView.addView(
						activityGroup.getLocalActivityManager().startActivity("a01_home1", 
								new Intent(activityGroup,A10_MoreActivity.class)).getDecorView(),
						new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));

				bottom.setCurrent(R.drawable.nav02);
				return ;
			}
			
			// With one to four columns, each gets its own icon and "更多" is appended last. For
			// example, 3 items give four buttons, and flag 3 then lands on "更多" through showView's
			// size check.
			for(int i=0;i<items.size();i++){
				
				switch(i){
				case 0:
					bottom.addButton(R.drawable.icon_1, R.drawable.icon_s1,items.get(i).getName());
					break;
				case 1:
					bottom.addButton(R.drawable.icon_2, R.drawable.icon_s2,items.get(i).getName());
					break;
				case 2:
					bottom.addButton(R.drawable.icon_3, R.drawable.icon_s3,items.get(i).getName());
					break;
				case 3:
					bottom.addButton(R.drawable.icon_4, R.drawable.icon_s4,items.get(i).getName());
					break;
				}
				
			}
			bottom.addButton(R.drawable.icon_5, R.drawable.icon_s5,"更多");
		}
		
		// nav02 is passed as the current marker after the buttons exist.
		bottom.setCurrent(R.drawable.nav02);
		
		//添加第一tab 的view
		bodyView.addView(
				activityGroup.getLocalActivityManager().startActivity("a01_home0", 
						getSkipclass(items, 0, activityGroup).putExtra("id", items.get(0).getId())
															 .putExtra("Title", items.get(0).getName())
															 .putExtra("type", items.get(0).getType())
															 .putExtra("mome", items.get(0).getMemo())
					).getDecorView(),
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		// Caches the first tab's view in slot 0, taking child 0 as the view just added when
		// bodyView started empty, so re-selecting tab 0 reuses it.
		list.set(0, bodyView.getChildAt(0));
		//底部导航栏的事件监听
		bottom.setListener(new AnimationBottom.AnimationBottomListener() {
			
			public void click(AnimationBottom sender, int flag) {
				
				// A map column in one of the first four slots opens M02_MapsActivity as a separate
				// activity with request code 1 instead of being embedded, and sets the frame's
				// isMap flag. The return skips the tab swap.
				if(items.size()>0&&items.size()>flag){
					String type=items.get(flag)!=null?items.get(flag).getType():null;
					if("m_map".equals(type)&&flag<=3){

						activityGroup.startActivityForResult(new Intent(activityGroup,M02_MapsActivity.class)
						.putExtra("info", 	  items.get(flag).getBaoliu())
						.putExtra("Title", 	  items.get(flag).getName())
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 
						1);
						activityGroup.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						A01_MainFrameActivity.isMap=true;
						return ;
					}
	    		}
				
				
				// Flags 0 to 4 map one-to-one to showView; any other flag is ignored.
				switch(flag){
				case 0:
					//选第一个
					showView(0, bodyView, items);
					break;
				case 1:
					//选第2个
					showView(1, bodyView, items);
					break;
				case 2:
					//选第3个
					showView(2, bodyView, items);				
					break;
				case 3:
					//选第4个
					showView(3, bodyView, items);
					break;
				case 4:
					//选第5个
					showView(4, bodyView, items);
					break;
				}
			}
		});	
	}

	
	/**
	 * 根据点击的底部导航条显示activity对应的页面
	 * @param flag
	 * @param items 
	 */
	private void showView(int flag, LinearLayout bodyView,List<TcolumnList> items) {
		
		Log.v("测试", "items.size()"+items.size());
		Log.v("测试", "flag"+flag);
		// A flag at or past the column count means the "更多" button was tapped. For example, with 3
		// items flag 3 loads A10_MoreActivity.
		if(items.size()<=flag){
			Log.v("测试", "直接跳转更多");
			bodyView.removeAllViews();
			bodyView.addView(
					activityGroup.getLocalActivityManager().startActivity("a01_home1", 
							new Intent(activityGroup,A10_MoreActivity.class)).getDecorView(),
					new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
			return ;
		}
		
		// A cached view for this slot is re-attached without restarting its activity.
		if(this.list.get(flag)!=null){
			bodyView.removeAllViews();
			bodyView.addView(this.list.get(flag));
			return ;
		}
		
		// Each tab uses its own LocalActivityManager id, so activities for different tabs are kept
		// apart.
		switch(flag){
		case 0:

			// Slot 0 is filled by initBottomNav, so this branch runs only while that slot is still
			// empty. It passes the tab index, not the column type, as "type".
			bodyView.removeAllViews();
				bodyView.addView(
						activityGroup.getLocalActivityManager().startActivity("a01_home2123", 
								getSkipclass(items, flag, activityGroup).putExtra("Title", items.get(0).getName())
																		.putExtra("type", flag)
																		.putExtra("mome", items.get(0).getMemo())
								).getDecorView(),
						new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			break;
		case 1:
			Log.v("测试", "我点击了第二项");
			bodyView.removeAllViews();
			bodyView.addView(
					activityGroup.getLocalActivityManager().startActivity("a01_home3123", 
							getSkipclass(items, flag, activityGroup).putExtra("Title", items.get(1).getName()).putExtra("type", flag)
							.putExtra("id", items.get(1).getId()).putExtra("mome", items.get(1).getMemo())
							).getDecorView(),
					new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
			break;
		case 2:

			bodyView.removeAllViews();
			bodyView.addView(
					activityGroup.getLocalActivityManager().startActivity("a01_home4", 
							getSkipclass(items, flag, activityGroup).putExtra("Title", items.get(2).getName())
							.putExtra("type", flag).putExtra("id", items.get(2).getId()).putExtra("mome", items.get(2).getMemo())
							).getDecorView(),
					new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
			break;
		case 3:
			// "type" is put twice; the later string from getType replaces the int index, because
			// extras keep one value per key.
			bodyView.removeAllViews();
			bodyView.addView(
					activityGroup.getLocalActivityManager().startActivity("a01_home5", 
							getSkipclass(items, flag, activityGroup).putExtra("Title", items.get(3).getName())
																    .putExtra("type", flag)
																	.putExtra("id", items.get(3).getId())
																	.putExtra("type", items.get(3).getType())
																	.putExtra("mome", items.get(3).getMemo())
							).getDecorView(),
					new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
			break;
		case 4:
				// Reached only when there are more than four columns, where button 4 is "更多".
				bodyView.removeAllViews();
				bodyView.addView(
						activityGroup.getLocalActivityManager().startActivity("a01_home6", 
								new Intent(activityGroup,A10_MoreActivity.class)).getDecorView(),
						new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			break;
		}
		
		
		// m_wap pages are not cached, so they are rebuilt each time they are selected.
		if(!"m_wap".equals(items.get(flag).getType())){
			this.list.set(flag, bodyView.getChildAt(0));			
		}
		
	}

	
	
	private Intent getSkipclass(List<TcolumnList> list, int i , ActivityGroup activity) {
		Intent intent=new Intent();
		
		// In the branch where memo isn't "2", no check matches m_jiugongge, so this earlier
		// assignment is the one that stands for that type.
		if("m_jiugongge".equals(list.get(i).getType())){
			intent.setClass(activity, A03_TextListGripViewActivity.class)
		      .putExtra("id", list.get(i).getId());
		}
		
		// A memo of "2" routes every type except the grid to M06_TitleBarActivity, skipping the
		// type table below.
		if(list.get(i).getMemo().equals("2")){
			if("m_jiugongge".equals(list.get(i).getType())){
				intent.setClass(activity, A03_TextListGripViewActivity.class)
			      .putExtra("id", list.get(i).getId());
			}else{
				intent.setClass(activity, M06_TitleBarActivity.class)
			      .putExtra("id", list.get(i).getId());
			}

		}else{
			if("m_home".equals(list.get(i).getType())){
					intent.setClass(activity, A02_HomeActivity.class);
			}
			if("m_infolist".equals(list.get(i).getType())&&list.get(i).getMemo().equals("2")){
				intent.setClass(activity, A03_TextListActivity.class)
					.putExtra("item", list.get(i)).putExtra("id", list.get(i).getId());
			}
			// Any m_infolist column ends up on A03_TextListSingleActivity with the column itself
			// as the "item" extra.
			if("m_infolist".equals(list.get(i).getType())){
				intent.setClass(activity, A03_TextListSingleActivity.class)
					  .putExtra("item", list.get(i)).putExtra("id", list.get(i).getId())
					  .putExtra("type", list.get(i).getType());
			}
			if("m_piclist".equals(list.get(i).getType())){
				intent.setClass(activity, A04_ImgListActivity.class)
					  .putExtra("item", list.get(i)).putExtra("id", list.get(i).getId())
					  .putExtra("type", list.get(i).getType());
			}
			if("m_review".equals(list.get(i).getType())){
				intent.setClass(activity, A06_ReviewListActivity.class);
			}
			if("m_singlepage".equals(list.get(i).getType())){
				intent.setClass(activity, A05_SingleHtmlActivity.class)
					.putExtra("id", list.get(i).getId()).putExtra("mainTitle", list.get(i).getName())
				  .putExtra("type", list.get(i).getType());
			}
			// The four weibo variants share the same extras, with the column's baoliu value passed
			// as "nick".
			if("m_weibo".equals(list.get(i).getType())){
				intent.setClass(activity, ListViewActivity.class)
					.putExtra("nick", list.get(i).getBaoliu()).putExtra("Title", list.get(i).getName())
					.putExtra("id", list.get(i).getId());
			}
			if("m_weibo_163".equals(list.get(i).getType())){
				intent.setClass(activity, W163ListViewActivity.class)
					.putExtra("nick", list.get(i).getBaoliu()).putExtra("Title", list.get(i).getName())
					.putExtra("id", list.get(i).getId());
			}
			if("m_weibo_qq".equals(list.get(i).getType())){
				intent.setClass(activity, QQListViewActivity.class)
					.putExtra("nick", list.get(i).getBaoliu()).putExtra("Title", list.get(i).getName())
					.putExtra("id", list.get(i).getId());
			}
			if("m_weibo_sohu".equals(list.get(i).getType())){
				intent.setClass(activity, SohoListViewActivity.class)
					.putExtra("nick", list.get(i).getBaoliu()).putExtra("Title", list.get(i).getName())
					.putExtra("id", list.get(i).getId());
			}
			// For RSS the baoliu value is passed as the feed URL.
			if("m_rss".equals(list.get(i).getType())){
				intent.setClass(activity, M04_RssReaderActivity.class)
					.putExtra("rssUrl", list.get(i).getBaoliu()).putExtra("Title", list.get(i).getName())
					.putExtra("id", list.get(i).getId());
			}
			// This embedded map target applies when the map column sits at flag 4 or later, or
			// when it is the initial tab; otherwise the click handler opens it separately.
			if("m_map".equals(list.get(i).getType())){

				intent.setClass(activity, M02_MapsActivity.class)
						.putExtra("Title", list.get(i).getName())
						.putExtra("info", 	list.get(i).getBaoliu())
						.putExtra("id", list.get(i).getId());

			}
			if("m_message".equals(list.get(i).getType())){
				intent.setClass(activity, A06_ReviewSubmitActivity.class).putExtra("id", list.get(i).getId());
			}
			// For m_wap, m_tel and m_erweima, baoliu is passed under "url".
			if("m_wap".equals(list.get(i).getType())){
				intent.setClass(activity, M05_wapActivity.class).putExtra("url", list.get(i).getBaoliu()).putExtra("id", list.get(i).getId());
			}
			/***
			 * 拨打电话
			 */
			if("m_tel".equals(list.get(i).getType())){
				intent.setClass(activity, A12_Call_Activity.class).putExtra("url", list.get(i).getBaoliu()).putExtra("id", list.get(i).getId());
			}
			/**
			 * 二维码的页面跳转
			 */
			if("m_erweima".equals(list.get(i).getType())){
				intent.setClass(activity, A13_Erweima_Activity.class).putExtra("url", list.get(i).getBaoliu()).putExtra("id", list.get(i).getId());
			}
					
		}

		// Callers add Title, type, id and mome extras on top of the ones set here.
		return intent;
	}	
	
	
}
