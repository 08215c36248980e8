/*
 * Drives the splash screen. getColumnList loads the logo and background from assets, fades them in
 * over two seconds, and starts a worker thread that checks the network and asks the server for
 * version data. The thread reports one of three codes to a Handler on the calling thread: 1 to
 * continue, 2 to offer an update, 3 for no network. Every code path calls getAppConfig, which
 * parses config.json from assets and starts A01_MainFrameActivity with its frame type.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.A01_MainFrameActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.pojo.AppConfigInfo;
import com.selmevia.appbuilder.pojo.UpdateInfo;
import com.selmevia.appbuilder.service.A01_LoadingService;
import com.selmevia.common.utils.AESHelper;
import com.selmevia.common.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class A01_LoadingServiceImpl implements A01_LoadingService{
	/**
	 * Assigned inside getColumnList before the worker thread starts, which the thread needs
	 * because it posts its messages here.
	 */
	private Handler handler = null;
	String columnListJosn= null;
	/**
	 * Filled by getAppConfig from config.json. The worker thread's local list of the same name is
	 * a separate value.
	 */
	List<AppConfigInfo> AppConfigInfo =null;

	/**
	 * Reads config.json, parses it and starts the main frame activity. On a parse error it logs
	 * and returns without starting anything, which leaves the splash screen showing.
	 */
	public void getAppConfig(Context context) {
		String Json = getConfig("config.json",context);
		Type types = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		try{
				// The file holds one JSON object, so it is wrapped in brackets to parse as a
				// one-element list: {...} becomes [{...}].
				AppConfigInfo =new Gson().fromJson("["+Json+"]", types);
				
		}catch(Exception ex){
			 Log.v("测试", "尼玛 出错了");
			 return;
		}
		Intent myintent = new Intent();

		myintent.setClass(context, A01_MainFrameActivity.class);

		Bundle bundle = new Bundle();

		// Only the first entry is used, and its frame type travels to A01_MainFrameActivity under
		// the key frameType.
		bundle.putString("frameType",AppConfigInfo.get(0).getFrameType());//主画面类型,

		myintent.putExtras(bundle);

		context.startActivity(myintent);

	}

	/**
	 * Returns null in every case. The outcome of the startup work arrives later through the
	 * handler, not through the return value.
	 */
	public Integer getColumnList(String userData, Activity context,
			ImageView logo, RelativeLayout welcome,RelativeLayout bg) {
		// ============================初始化项目 logo===========================
			Bitmap logoBitmap=getImageFromAssetsFile("logo.png",context);
	    	// A missing or undecodable logo leaves the ImageView unchanged.
	    	if (logoBitmap ==null) {
			} else {
				logo.setImageBitmap(logoBitmap);
			}
		// ============================初始化项目 背景===========================
		BitmapDrawable bgDrawable=getDrawableFromAssetsFile("bg.png",context);
    	if (bgDrawable!= null) {
    		bg.setBackgroundDrawable(bgDrawable);
		}else{
			Log.v("测试", "木有找到");
		}
		
		welcome.setVisibility(View.VISIBLE);
		
		// A single animation object, alpha 0 to 1 over 2000 ms, is set on both views so they fade
		// in together.
		Animation   animation   =   new   AlphaAnimation(0.0f,1.0f);
		animation.setDuration(2000);
		logo.setAnimation(animation);
		welcome.setAnimation(animation);

			// Built without a Looper argument, so it is bound to the calling thread's Looper.
			// Calling getColumnList from the UI thread makes the dialogs below show there.
			handler = new Handler() {
				/**
				 * 处理流程.
				 */
				public void handleMessage(Message msg) {	
					// arg1 carries the code from the worker thread. Code 1 means go on, after a
					// 300 ms delay posted on this same handler.
					if (msg.arg1 == 1) {
												
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getAppConfig(context);
							}
						}, 300);
							
					}
			        
					// Code 2: the server reports a newer version. Both buttons still call
					// getAppConfig, so the app moves on whether or not the download page opens.
					if (msg.arg1 == 2) {
							new AlertDialog.Builder(context)
							.setTitle("下载更新")
							.setMessage("发现新版本,下载更新吗?")
							.setPositiveButton("下载更新",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The download address comes from the local config
											// list, not from the server reply.
											Uri uri = Uri.parse(CommonUtils
													.getAppConfigInfo(context).get(0)
													.getDownloadUrl());
											Log.v("测试","下载更新的URL--->"+uri);
											Intent intent = new Intent(Intent.ACTION_VIEW,uri);
											context.startActivity(intent);
											getAppConfig(context);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											getAppConfig(context);
										}
									}).create().show();
					}
					// Code 3: no network. Both buttons continue into the app, and the positive one
					// also opens the wireless settings screen.
					if(msg.arg1 ==3){
			            AlertDialog.Builder builder = new AlertDialog.Builder(context);
			            builder.setMessage(context.getResources().getString(R.string.asknetwork));
			            builder.setTitle(context.getResources().getString(R.string.messagetitle));
			            builder.setPositiveButton(context.getResources().getString(R.string.messagetrue), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	getAppConfig(context);
			                	context.overridePendingTransition(R.anim.zoomin, 0);
			                    context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			                }
			            });

			            builder.setNegativeButton(context.getResources().getString(R.string.messagecancel), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	getAppConfig(context);
			                	context.overridePendingTransition(R.anim.zoomin, 0);
			                	CommonUtils.AlertShort(context, context.getResources().getString(R.string.nonetwork),1);
			                }
			            });
			           builder.create().show();
					}
				}
			};
			
		// Network access and decryption run off the UI thread and report back only through
		// messages to the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!CommonUtils.checkNet(context)){
					Message msg = new Message();

					msg.arg1 = 3;

					msg.setTarget(handler);

					msg.sendToTarget();
				}else{
					List<AppConfigInfo>  AppConfigInfo=CommonUtils.getAppConfigInfo(context);
					JsonUtil jsonutil=new JsonUtil();
					// The first config entry's id is posted as pID to appUpd.aspx under the server
					// path.
					String pid=AppConfigInfo.get(0).getId();
					Map<String, String> map=new HashMap<String, String>();
					map.put("pID",pid);
					String vInfo=jsonutil.getServerPostResult(CommonUtils.getServerPath(context)+"appUpd.aspx",map);
					System.out.println("!!!!!!!!!!"+vInfo);
					// The reply is AES-decrypted before it is parsed.
					String vInfoStr=AESHelper.decrypt(vInfo, "YOUR_AES_KEY_16B");
					System.out.println("!!!!!!!!!!"+vInfoStr);
					
					Type types = new TypeToken<LinkedList<UpdateInfo>>() {}
					.getType();
					Gson gson = new Gson();
					List<UpdateInfo> vinfo = new ArrayList<UpdateInfo>();
					try {
					// As with config.json, the reply holds one object and is wrapped in brackets
					// to parse as a list.
					vinfo = gson.fromJson("["+vInfoStr.trim()+"]", types);
					// Versions are compared as integers. A server value of 5 against a local 4
					// sends code 2, while an equal or lower value sends code 1. A non-numeric
					// value throws and lands in the catch.
					if (Integer.parseInt(vinfo.get(0).getVersionCode()) > Integer.parseInt(CommonUtils.getAppConfigInfo(context).get(0).getVersionCode())) {
						Message msg = new Message();
						msg.arg1 = 2;
						msg.setTarget(handler);
						msg.sendToTarget();
					} else {
						Message msg = new Message();
						msg.arg1 =1;
						msg.setTarget(handler);
						msg.sendToTarget();
					}
					} catch (Exception e) {
					e.printStackTrace();
					// Any parse or number error here falls back to code 1, so the app still
					// starts.
					Message msg = new Message();
					msg.arg1 =1;
					msg.setTarget(handler);
					msg.sendToTarget();
					}
				}
			}
		}).start();
		return null;
	}
	
	
	/**
	 * 此方法从assets文件夹读取图片
	 *
	 * @return 读取不到图片时返回null
	 */
	private Bitmap getImageFromAssetsFile(String fileName,Context context) {
	// Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
	Bitmap image = null;
	AssetManager am = context.getResources().getAssets();
	try {
	InputStream is = am.open(fileName);
	image = BitmapFactory.decodeStream(is);
	is.close();
	} catch (IOException e) {
	e.printStackTrace();
	}
	return image;
	}
	/**
	 * Returns null only when opening or reading the asset fails. A file that cannot be decoded
	 * still yields a BitmapDrawable, wrapping a null bitmap.
	 */
	private BitmapDrawable getDrawableFromAssetsFile(String fileName,Context context) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
		InputStream is = am.open(fileName);
		image = BitmapFactory.decodeStream(is);
		is.close();
		return new BitmapDrawable(image);
		} catch (IOException e) {
		e.printStackTrace();
		return null;
		}
		
		}
	
	/**
	 * Reads an asset as GB2312 text and joins its lines with no separator. On an IO error it
	 * returns whatever was read before the error, which may be nothing.
	 */
	private String getConfig(String fileName,Context context) {
		StringBuffer sb = new StringBuffer();
		AssetManager am = context.getResources().getAssets();
		try {
		InputStream is = am.open(fileName);
		BufferedReader reader=new BufferedReader(new InputStreamReader(is,"GB2312"));
		String line; 
		
		while ((line = reader.readLine()) != null) {
		    sb.append(line);
		}
		} catch (IOException e) {
		e.printStackTrace();
		}
		return sb.toString();
		}
	
}
