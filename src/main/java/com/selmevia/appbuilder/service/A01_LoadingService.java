/*
 * Contract for the startup screen. One method takes the splash views to show, and the other takes
 * a Context and loads settings from a file.
 */
package com.selmevia.appbuilder.service;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public interface A01_LoadingService {
	/**
	 * 显示启动画面并检查版本更新.
	 */
	Integer getColumnList(String userData, Activity context,ImageView logo,RelativeLayout welcome,RelativeLayout bg);
	/**
	 * 根据文件取得设置参数.
	 */
	void getAppConfig(Context userContext);
}
