/*
 * Polls a push endpoint in the background while a partial wake lock keeps the CPU running, and
 * posts a notification when the server reports a new version. onStartCommand builds one reusable
 * notification and a handler on its own HandlerThread, then sends message 0. Each cycle checks
 * connectivity, posts the stored "version" preference to push_01.aspx under the server path, and
 * reschedules itself. A numeric reply replaces that stored version. No network, a request
 * exception or a non-empty "istuisong" preference stops the service, and onDestroy releases the
 * lock and quits the thread.
 */
package com.selmevia.appbuilder.module;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selmevia.appbuilder.ET06513150EW935.M03_TuiSongActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageService extends Service {
	private Intent messageIntent = null;//Intent
	private PendingIntent messagePendingIntent = null;//PendingIntent
	/**
	 * Every notification uses this one ID, so a new message replaces the previous entry instead of
	 * adding another.
	 */
	private int messageNotificationID = 1000;//Notification的ID
	private Notification messageNotification = null;//Notification
	private NotificationManager messageNotificatioManager = null;// NotificationManager
	private PowerManager.WakeLock wakeLock;
	/**
	 * Non-null once polling has started, which is what onStartCommand checks to avoid a second
	 * loop.
	 */
	private Handler handler = null;

	// 不做实现
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 获得cpu使用权
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Already polling: a second start adds no loop and no lock.
		if (handler != null) {
			return super.onStartCommand(intent, flags, startId);
		}
		PowerManager pManager = ((PowerManager) getSystemService(POWER_SERVICE));
		// A partial lock keeps only the CPU running, so the screen can still turn off; it is held
		// until onDestroy.
		wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.mykal.views.module.MessageService");//WakeLock
		wakeLock.acquire();

		// Built once and reused by every cycle; setLatestEventInfo below refreshes its text and
		// target before each notify.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.icon;
		messageNotification.tickerText = "新消息";

		// 设置Notification的显示方式
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		messageNotification.defaults = Notification.DEFAULT_SOUND;

		messageNotificatioManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		// Message 0 runs one poll cycle on the thread below, off the main thread. The cycle
		// schedules the next one itself, so a single sendEmptyMessage(0) starts the loop.
		HandlerThread thread = new HandlerThread("MessageService");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Without a usable network the loop is not rescheduled; the service stops, and
					// polling resumes only on a new start.
					if (checkNet_(getApplicationContext())) {
						Log.v("测试", "有网络线程开启");
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// 0 is sent when no version has been stored yet.
						int version = prefs.getInt("version", 0);

						String path = CommonUtils.getServerPath(getApplicationContext());
						String pushServerPath = path + "push_01.aspx";
						Map<String, String> params = new HashMap<String, String>();
						params.put("version", version + "");

						JsonUtil jsonUtil = new JsonUtil();
						String timeStr = "";
						try {
							Log.v("测试", "这句");
							timeStr = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(getApplicationContext(), pushServerPath, params, false);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed request stops the service without rescheduling, so polling
							// stops until the service is started again.
							MessageService.this.stopSelf();
							return;
						}
						Log.v("测试", "推送得到的 第一个接口 信息--->" + timeStr);
						// A "false" reply is only logged; it fails the digit test below, so
						// nothing is stored and the loop reschedules as usual.
						if ("false".equals(timeStr)) {
							Log.v("测试", "不推了！睡眠！！ ");
						}
						// Only a reply of up to nine digits (an int) counts as a new version. It
						// is stored and sent back as "version" on the next poll.
						if (timeStr != null && timeStr.matches("^[0-9]{1,9}$")) {
							Log.v("测试", "这里应该推了");
							SharedPreferences.Editor editor = prefs.edit();
							// Example: reply "42" stores 42 and raises a notification. A ten-digit
							// reply such as "1234567890" fails the pattern, so parseInt never gets
							// a value above 999999999.
							editor.putInt("version", Integer.parseInt(timeStr));
							editor.commit();
							messageIntent = new Intent(MessageService.this, M03_TuiSongActivity.class);

							messagePendingIntent = PendingIntent.getActivity(MessageService.this, 0, messageIntent, 0);
							String companyName = CommonUtils.getCompanyName(getApplicationContext());
							messageNotification.setLatestEventInfo(MessageService.this, "来自【" + companyName + "】客户端的最新消息", "点击查看详情", messagePendingIntent);
							messageNotificatioManager.notify(messageNotificationID, messageNotification);
						}
						// 内存中存数据 保存与否 的 变量 用来 做判断
						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						String istuisongPrefs = sharedPreferences.getString("istuisong", "");
						Log.v("测试", "推送进程的问题- -内部的存值是啥？-->" + istuisongPrefs);
						// An empty or absent "istuisong" value keeps polling every 180000 ms; any
						// other value stops the service after this cycle, even one that just
						// showed a notification.
						if ("".equals(istuisongPrefs)) {
							handler.sendEmptyMessageDelayed(0, 1000 * 60 * 3);// 3分钟之后调用这个对象发送信息
						} else {
							Log.v("测试", "设置不推送关了进程");
							MessageService.this.stopSelf();
						}
					} else {
						Log.v("测试", "没网络推送线程关闭");
						MessageService.this.stopSelf();
					}
				}
			}
		};
		handler.sendEmptyMessage(0);
		return super.onStartCommand(intent, flags, startId);
	}

	// 释放cpu
	@Override
	public void onDestroy() {
		// wakeLock is only set in onStartCommand, so it is still null if the service is destroyed
		// without having been started.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// Ends the poll loop and its thread.
		if (handler != null) {
			// Quitting the looper discards the pending delayed message, so no further cycle runs.
			handler.getLooper().quit();
		}
		super.onDestroy();
	}

	/**
	 * Runs one poll with no rescheduling. The version handling matches the handler loop, but the
	 * URL is the serverpathsd string resource plus API/1.0/push_01.aspx, the title uses a fixed
	 * name, and a failed request just returns.
	 */
	class MessageThread extends Thread {
		public boolean isRunning = true;

		public void run() {
			Log.v("测试", "推送线程 跑没跑");
			if (checkNet_(getApplicationContext())) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				int version = prefs.getInt("version", 0);
				String pushServerPath = getResources().getString(R.string.serverpathsd) + "API/1.0/push_01.aspx";
				Map<String, String> params = new HashMap<String, String>();
				params.put("version", version + "");

				JsonUtil jsonUtil = new JsonUtil();
				String timeStr = "";
				try {
					Log.v("测试", "这句");
					timeStr = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(getApplicationContext(), pushServerPath, params, false);
				} catch (Exception e1) {
					return;
				}
				Log.v("测试", "推送得到的 第一个接口 信息--->" + timeStr);
				if ("false".equals(timeStr)) {
					Log.v("测试", "不推了！睡眠！！ ");
				} else if (timeStr != null && timeStr.matches("^[0-9]{1,9}$")) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("version", Integer.parseInt(timeStr));
					editor.commit();
					messageIntent = new Intent(MessageService.this, M03_TuiSongActivity.class);
					messagePendingIntent = PendingIntent.getActivity(MessageService.this, 0, messageIntent, 0);
					messageNotification.setLatestEventInfo(MessageService.this, "来自【示例应用】客户端的最新消息", "点击查看详情", messagePendingIntent);
					messageNotificatioManager.notify(messageNotificationID, messageNotification);
				}
			}
		}
	}

	/**
	 * True only when there is an active network, it reports itself available and the
	 * background-data setting is on; a null active network gives false.
	 */
	public static boolean checkNet_(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		} else {
			return info.isAvailable() && cm.getBackgroundDataSetting();
		}
	}
}
