/*
 * Contract for an image-grid column that fills a GridView for a column ID. The second overload
 * also takes an int columnorhang.
 */
package com.selmevia.appbuilder.service;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public interface A04_ImgListService {
	public Integer loadGridView(String columnID, GridView gridView,LinearLayout layout,RelativeLayout empty,String columnName);
	
	/**
	 * 读取图片表中的内容.
	 */
	public Integer loadGridView(String columnID, GridView gridView,LinearLayout layout,RelativeLayout empty, int columnorhang, String columnName);
}
