/*
 * Guide screen that pages through four bundled images in a HelpGallery and reveals the go button
 * only when the last image is reached. The button parses config.json from assets the same way the
 * loading screen does, then starts A01_MainFrameActivity with the first entry's frame type. It
 * never calls finish, so it stays open underneath until the inherited myexit broadcast closes it.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.pojo.AppConfigInfo;
import com.selmevia.appbuilder.views.HelpGallery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 引导画面
 */

public class A01_LoadingHelperActivity extends A00_MyExitActivity {
	private HelpGallery gallery = null;
	/**
	 * Bitmaps handed to the gallery; the page listener compares positions with this list's size.
	 */
	private ArrayList<Bitmap> list =new ArrayList<Bitmap>(); 
	private Button goBtn = null;
	List<AppConfigInfo> AppConfigInfo=null;									//配置文件类
	
	/**
	 * 画面初始化
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a01_loadinghelper);
		goBtn = (Button)findViewById(R.id.button);
		goBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAppConfig(A01_LoadingHelperActivity.this);
			}
		});
		gallery = (HelpGallery)findViewById(R.id.HelpGallery);
		// Four entries, so the listener below reveals the button at position 3 (size 4 minus 1).
		list.add(BitmapFactory.decodeResource(getResources(), R.drawable.bg));
		list.add(BitmapFactory.decodeResource(getResources(), R.drawable.bg));
		list.add(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
		list.add(BitmapFactory.decodeResource(getResources(), R.drawable.bg));
		gallery.setPicList(list);
		gallery.setOnPicChangedListener(new HelpGallery.OnPicChangedListener() {
			
			@Override
			public void onChanged(int postion) {
				// Nothing hides the button again, so it stays visible if the user pages back.
				if(postion == list.size()-1){
					goBtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * 获取app配置信息
	 */
	public void getAppConfig(Context context){				//获取app配置	
		// A parse failure returns without starting anything, leaving the guide on screen.
		String config=getConfig("config.json", context);
		Type type=new  TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		Gson gson=new Gson();
		try{
			AppConfigInfo=gson.fromJson("["+config+"]", type);					//将实体类信息转换为泛型类对象，如果解析失败可是config.json格式有错
		}catch (Exception e) {
			Log.v("测试", "尼玛 出错了");
			return;
		}
		Intent mainFrameIntent=new Intent();								//主框架
		mainFrameIntent.setClass(context, A01_MainFrameActivity.class);		//启动主框架
		Bundle bd=new Bundle();
		// Only the first config entry's frameType is sent, under the "frameType" extra.
		bd.putString("frameType", AppConfigInfo.get(0).getFrameType());		//框架类型
		mainFrameIntent.putExtras(bd);
		context.startActivity(mainFrameIntent);
	}
	/**
	 * 读取assets中的配置文件
	 * @param fileName
	 * @param context
	 * @return
	 */
	private String getConfig(String fileName,Context context)
	{
		// Decodes the asset as GB2312 and joins lines with no separator; on an IO error it returns
		// whatever was read so far.
		StringBuffer sb = new StringBuffer();
		AssetManager am = context.getResources().getAssets();
		try
		{
			InputStream is = am.open(fileName);
			BufferedReader bf=new BufferedReader(new InputStreamReader(is,"GB2312"));
			String line=null;
			while((line=bf.readLine())!=null){
				sb.append(line);
			}
		}catch (IOException e){e.printStackTrace();}
		return sb.toString();
	}

}
