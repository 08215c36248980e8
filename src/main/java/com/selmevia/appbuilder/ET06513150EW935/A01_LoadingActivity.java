/*
 * Splash screen that shows images from assets with a two-second fade-in, then decides where to go
 * next. A background thread checks the network. If the device is online, it posts the app id to
 * the server's update endpoint, decrypts and parses the reply, and compares its version code with
 * the one in the app config. The outcome reaches the UI thread as a Message on handler, and its
 * arg1 picks the branch: 1 goes straight on, 2 offers an update, 3 warns about the network. Each
 * branch ends in a call to getAppConfig, which reads config.json from assets, starts
 * A01_MainFrameActivity with its frame type and finishes this screen.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.pojo.AppConfigInfo;
import com.selmevia.appbuilder.pojo.UpdateInfo;
import com.selmevia.appbuilder.service.A01_LoadingService;
import com.selmevia.appbuilder.service.impl.A01_LoadingServiceImpl;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.AESHelper;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 启动画面以及加载配置文件
 */
public class A01_LoadingActivity extends A00_MyExitActivity{
	private A01_LoadingService loadingService=null;							//加载画面服务接口
	private ImageView imageView=null;										//logo图片对象
	private RelativeLayout bottomTextView=null;								//底部文字版权声明
	private TextView beta=null;
	private RelativeLayout bg=null;
	private Handler handler=null;											//线程操作
	/**
	 * Parsed entries of assets/config.json, filled by getAppConfig; only element 0 is read.
	 */
	List<AppConfigInfo> AppConfigInfo=null;									//配置文件类
	/**
	 * Shared by update() and its download listener; handlerVersion's what==2 re-posts this same
	 * notification object under id 1.
	 */
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * Folder on external storage named after the app, set by update(); the download is written to
	 * a file named update inside it.
	 */
	private String storagePath;
	/**
	 * Static, so one downloader outlives this Activity instance; update() creates it and sets its
	 * URL only when it is still null, and later calls reuse it.
	 */
	private static FileDownloader downloader = null;
	
	/**
	 * True while a progress refresh is queued on handlerVersion, so at most one refresh is pending
	 * at a time.
	 */
	private boolean hasNotify = false;
	
	/**
	 * Dispatches on msg.what: 0 loads the config after 300 ms, 1 shows dialog 0, 2 pushes the
	 * download notification and clears hasNotify so the next refresh can be queued.
	 */
	private Handler handlerVersion = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getAppConfig(A01_LoadingActivity.this);
					}
				}, 300);
			}else if(msg.what == 1){
				A01_LoadingActivity.this.showDialog(0);
			}else if(msg.what == 2){
				notificationManager.notify(1, notification);
				hasNotify = false;
			}
		};
	};

	/**
	 * 初始化
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a01_loading);
		imageView=(ImageView)findViewById(R.id.indexImageView);				//启动画面logo图片
		bottomTextView=(RelativeLayout)findViewById(R.id.Copyright);			//底部文字版权声明
		beta=(TextView)findViewById(R.id.beta);
		bg=(RelativeLayout)findViewById(R.id.bg);
		// Stays empty if the package lookup fails, so the version label shows blank instead of
		// aborting onCreate.
		String verName = "";
		try {
			verName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
		beta.setText(verName);
		loadingService=new A01_LoadingServiceImpl();
		TelephonyManager tm=(TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
		final String imei=tm.getDeviceId();
		Log.v("测试", "本地imei-->"+imei);
		// The device id is saved under "imei" on every launch; the first-run thread below uses the
		// same local value rather than reading it back.
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putString("imei", imei);
		edit.commit();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(A01_LoadingActivity.this);
				// isFirst defaults to true, so the device id goes to iOSKey.aspx on the first
				// launch after install; once the call returns the flag becomes false whatever res
				// holds.
				Boolean isFirst=sharedPreferences.getBoolean("isFirst",true);
				if(isFirst){
					JsonUtil ju=new JsonUtil();
					Map<String, String> nameValuePairs=new HashMap<String, String>();
					nameValuePairs.put("iOSKey", imei);
					String res=ju.checkNetAndgetHttpJsonAndSaveSD(A01_LoadingActivity.this, CommonUtils.getServerPath(A01_LoadingActivity.this)+"iOSKey.aspx", nameValuePairs,false);
					edit.putBoolean("isFirst", false);
					edit.commit();
					Log.v("测试","第一次安装访问返回的访问"+res);
				}
			}
		}).start();
		/**
		 * 显示图片
		 */
		Bitmap logo=getImageFromAssetsFile("logo.png", this);					//显示logo
		// logo.png and bg.png are optional: an unreadable asset yields null and the layout's own
		// images remain.
		if(logo!=null){
			imageView.setImageBitmap(logo);
		}
		BitmapDrawable bgd=getDrawableFromAssetsFile("bg.png", this);					//显示背景
		if(bgd!=null){
			bg.setBackgroundDrawable(bgd);
		}
		/*
		 * 2秒淡入显示启动画面
		 */
		this.bottomTextView.setVisibility(View.VISIBLE);
		AlphaAnimation animation=new AlphaAnimation(0.0f, 1.0f);				//透明度 0.0f完全透明
		animation.setDuration(2000); 
		imageView.setAnimation(animation);
		bottomTextView.setAnimation(animation);
		// Assigned before the checking thread starts below, so the thread's messages always target
		// a non-null handler.
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				// arg1 1 means no newer version or a failed check: wait 300 ms, then load the
				// config and open the main frame.
				if (msg.arg1 == 1)
				{
					handler.postDelayed(new Runnable() 
					{
						public void run()
						{
							getAppConfig(A01_LoadingActivity.this);
						}
					}, 300);
				}
				// arg1 2 means a newer version exists; both buttons go on to getAppConfig, and
				// "download" first opens the config's download URL with ACTION_VIEW so another app
				// handles it.
				if(msg.arg1 ==2)
				{
					AlertDialog isExit = new AlertDialog.Builder(A01_LoadingActivity.this)  
					.setTitle("下载更新")  
					.setMessage("发现新版本,下载更新吗?")  
					.setPositiveButton("下载更新", new DialogInterface.OnClickListener() {	  
						public void onClick(DialogInterface dialog, int which) { // 确定按钮事件  
							List<AppConfigInfo> appConfigInfo = CommonUtils.getAppConfigInfo(A01_LoadingActivity.this);
							Uri uri = Uri.parse(appConfigInfo.get(0).getDownloadUrl());
							Log.v("测试", "下载更新的URL--->"+uri);
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
							startActivity(intent);  
							getAppConfig(A01_LoadingActivity.this);
						}  
					})  
					.setNegativeButton("取消", new DialogInterface.OnClickListener() { // 取消按钮事件  
						public void onClick(DialogInterface dialog, int which) {  
							getAppConfig(A01_LoadingActivity.this);
						}  
					})  
					.create();
					isExit.show();  
				}
				// arg1 3 means no network; either button still opens the main frame, the positive
				// one also opens the system wireless settings and the negative one shows the
				// nonetwork notice.
				if(msg.arg1 ==3)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(A01_LoadingActivity.this);
					builder.setMessage(getResources().getString(R.string.asknetwork));
					builder.setTitle(getResources().getString(R.string.messagetitle));
					builder.setPositiveButton(getResources().getString(R.string.messagetrue), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 前往网络设置
							getAppConfig(A01_LoadingActivity.this);
							overridePendingTransition(R.anim.zoomin, 0);
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));// 跳转到系统的网络设置界面

						}
					});
					builder.setNegativeButton(getResources().getString(R.string.messagecancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getAppConfig(A01_LoadingActivity.this);
							overridePendingTransition(R.anim.zoomin, 0);
							CommonUtils.AlertShort(A01_LoadingActivity.this,
									getResources().getString(R.string.nonetwork), 1);
						}
					});
					builder.create().show();
				}
			}
		};
		/**
		 * 检查网络状况及版本更新
		 */
		Thread t=new Thread(new Runnable() 
		{
			public void run() 
			{
				// Runs off the UI thread because it does network I/O; every result goes back
				// through handler as arg1.
				boolean is=CommonUtils.checkNet(A01_LoadingActivity.this);
					if (!is) 
				{
					Message msg = new Message();
					msg.arg1 = 3;
					msg.setTarget(handler);
					msg.sendToTarget();
				} 
				else 
				{
					List<AppConfigInfo> appConfigInfo = CommonUtils.getAppConfigInfo(A01_LoadingActivity.this);	
					JsonUtil ju=new JsonUtil();
					Map<String, String> nameValuePairs=new HashMap<String, String>();
					// The first config entry's id identifies this app to appUpd.aspx.
					nameValuePairs.put("pID", appConfigInfo.get(0).getId());
					System.out.println("str00>>>>>"+CommonUtils.getServerPath(A01_LoadingActivity.this)+"appUpd.aspx");
				String json=ju.getServerPostResult(CommonUtils.getServerPath(A01_LoadingActivity.this)+"appUpd.aspx", nameValuePairs);
							
					System.out.println("!!!!!!!!!!"+json);				
						// The server reply is decrypted with AESHelper before it is parsed as
						// JSON.
						String result=AESHelper.decrypt(json,"AES_KEY_PLACEHOLDER");		 
						System.out.println("!!!!!!!!!!"+result);
						Type type=new  TypeToken<LinkedList<UpdateInfo>>(){}.getType();
						Gson gson=new Gson();
						try{
							List<UpdateInfo> li=new ArrayList<UpdateInfo>();
							// The reply is a single object; the brackets let Gson read it as a
							// list, and only element 0 is used. Example: server versionCode "5"
							// against local "4" gives 5 > 4 and sends arg1 2; "4" against "4"
							// sends arg1 1.
							li=gson.fromJson("["+result.trim()+"]",type);
							int newVersion = Integer.parseInt(li.get(0).getVersionCode());
							int localVersion = Integer.parseInt(CommonUtils.getAppConfigInfo(A01_LoadingActivity.this).get(0).getVersionCode());
							if(newVersion > localVersion){
								Message msg = new Message();
								msg.arg1 = 2;
								msg.setTarget(handler);
								msg.sendToTarget();
							}else{
								Message msg = new Message();
								msg.arg1 = 1;
								msg.setTarget(handler);
								msg.sendToTarget();
							}
						}catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.arg1 = 1;
							msg.setTarget(handler);
							msg.sendToTarget();
						}
					
				}
			}
		});
		t.start();
	}
	/**
	 * 获取assets文件图片
	 * @param fileName 图片名字
	 * @param context
	 * @return
	 */
		private Bitmap getImageFromAssetsFile(String fileName,Context context)
		{
			// Returns null when the asset cannot be opened; decodeStream also returns null for
			// data that is not an image, which the caller's null check covers.
			Bitmap image = null;
			AssetManager am = context.getResources().getAssets();
			try
			{
				InputStream is = am.open(fileName);
				image = BitmapFactory.decodeStream(is);
				is.close();
			}catch (IOException e){e.printStackTrace();image = null;}
			return image;
		}
		private BitmapDrawable getDrawableFromAssetsFile(String fileName,Context context)
		{
			// Same reading as getImageFromAssetsFile but wrapped in a BitmapDrawable; returns null
			// only when the asset cannot be opened.
			BitmapDrawable bd=null;
			Bitmap image = null;
			AssetManager am = context.getResources().getAssets();
			try
			{
				InputStream is = am.open(fileName);
				image = BitmapFactory.decodeStream(is);
				is.close();
			}catch (IOException e){e.printStackTrace();return null;}
			bd=new BitmapDrawable(image);
			return bd;
		}
	/**
	 * 读取assets中的配置文件
	 * @param fileName
	 * @param context
	 * @return
	 */
	private String getConfig(String fileName,Context context)
	{
		// Decodes the asset as GB2312 and joins lines with no separator, so config.json must not
		// rely on newlines; on an IO error it returns whatever was read so far.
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
	/**
	 * 获取app配置信息
	 */
	 public void getAppConfig(Context context){				//获取app配置	
		String config=getConfig("config.json", context);
		// config.json holds one object or a comma-separated run of objects; the added brackets
		// turn either into a JSON array, giving a list of one or more entries.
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
		// Only the first entry's frameType is passed on, in the extras under "frameType".
		bd.putString("frameType", AppConfigInfo.get(0).getFrameType());		//框架类型
		mainFrameIntent.putExtras(bd);
		context.startActivity(mainFrameIntent);
		// Finishing drops the splash from the back stack, so the main frame becomes the bottom
		// screen.
		finish();
	}

	
	 /**
 	 * 下载更新
 	 */
 	private void update() {
 		// Downloads the new package to storagePath/update and shows progress in notification 1.
 		// Listener state 2 swaps in an install intent, states 3 to 6 show an error text and make
 		// the notification auto-cancel, and state 1 changes nothing but still re-posts.
 		storagePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";
 		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
 		notification = new Notification(R.drawable.icon, "正在更新...", System.currentTimeMillis());
 		// A PendingIntent over an empty Intent fills contentIntent until state 2 replaces it with
 		// the install intent.
 		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
 		notification.contentIntent = pendingIntent;
 		final RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification);
 		view.setProgressBar(R.id.pb, 100, 0, false);
 		view.setTextViewText(R.id.msg, "正在连接...");
 		
 		notification.contentView = view;
 		notificationManager.notify(1, notification);
 		// Flags are set after the first notify, so they take effect on the next notify, which the
 		// listener makes on every state change.
 		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
 		
 		String temp = "";
 	
 		try {
 			// The download URL is URL-encoded before it reaches the downloader; if encoding
 			// throws, temp stays empty.
 			temp = URLEncoder.encode(
					CommonUtils.getAppConfigInfo(this).get(0)
 					.getDownloadUrl(), "UTF-8");
	 	} catch (Exception e) {}
			
		if (downloader == null) {
			downloader = new FileDownloader(A01_LoadingActivity.this);
			downloader.setURL(temp,storagePath+"update");
			Log.v("测试1", temp);
		}

		/* 下载监听器 */
		downloader.setDownloadListener(new FileDownloader.DownloadListener() {

			@Override
			public void onStateChanged(FileDownloader.DownloadListener dl, int state) {
					
				switch (state) {
				case 0:
					view.setTextViewText(R.id.msg, "开始下载");
					break;

				case 1:
					break;
				case 2:
					// 下载完成，点击通知安装
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(downloader.getFilePath())), "application/vnd.android.package-archive");
					// FLAG_ONE_SHOT lets the install PendingIntent fire once, and FLAG_AUTO_CANCEL
					// removes the notification when it is tapped.
					notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
					notification.defaults = Notification.DEFAULT_ALL;
					notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
					
					// Cancels any queued refresh; hasNotify then stays true, so later progress
					// callbacks queue no more refreshes.
					handlerVersion.removeMessages(2);
					view.setViewVisibility(R.id.pb, View.GONE);
					view.setTextViewText(R.id.msg, "下载完成，点击安装");
					break;
					
				case 5:
					notification.defaults = Notification.DEFAULT_ALL;
					notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
					view.setTextViewText(R.id.msg, "发生错误");
					break;

				case 4:
					view.setTextViewText(R.id.msg, "网络异常");
					notification.defaults = Notification.DEFAULT_ALL;
					notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
					
					break;

				case 6:
					notification.defaults = Notification.DEFAULT_ALL;
					notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
					view.setTextViewText(R.id.msg, "无SD卡");
					
					break;
				case 3:
					notification.defaults = Notification.DEFAULT_ALL;
					notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
					view.setTextViewText(R.id.msg, "SD卡空间不足");
					
					break;
				}

				// Every state, including 1, re-posts notification 1 with the current view and
				// flags.
				notificationManager.notify(1, notification);
			}

			@Override
			public void onDateChanged(FileDownloader.DownloadListener dl) {
				
				// getProgress is scaled as a 0..1 fraction: 0.375 becomes 37 after the int cast
				// truncates, shown as text and as 37 of 100 on the bar.
				view.setTextViewText(R.id.msg, "已下载 - "	+ (int) (downloader.getProgress() * 100) + "%");
				view.setProgressBar(R.id.pb, 100, (int) (downloader.getProgress() * 100), false);
				
				// Only the RemoteViews is updated here; the visible notification is refreshed
				// through handlerVersion about one second later, at most one refresh at a time.
				if(!hasNotify){
					handlerVersion.sendEmptyMessageDelayed(2, 1000);
					hasNotify = true;
				}
			}
		});
 		downloader.start();
 	}

}
