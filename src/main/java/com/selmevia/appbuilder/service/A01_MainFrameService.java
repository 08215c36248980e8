/*
 * Contract for the main frame. It reads a frame type from the launching Intent, builds the bottom
 * menu for that type from a TcolumnList list, and supplies such a list.
 */
package com.selmevia.appbuilder.service;

import android.content.Intent;
import android.widget.LinearLayout;

import com.selmevia.appbuilder.pojo.TcolumnList;
import com.selmevia.appbuilder.views.AnimationBottom;

import java.util.List;

public interface A01_MainFrameService {
	/**
	 * 获取主画面类型.
	 */
	Integer getFrameType(Intent myintent );
	
	/**
	 * 初始化底部菜单
	 */
	public Integer initBottomNav(Integer frameType, AnimationBottom pageMainFrame, LinearLayout navbar, List<TcolumnList> pageColumnList);

	List<TcolumnList> getAppConfigFromSDCard();

}
