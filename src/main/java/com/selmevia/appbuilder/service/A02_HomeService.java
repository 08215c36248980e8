/*
 * Contract for a home column backed by a DropRefresh_viewFlipperHeader_ListView. One call loads
 * the flipper header with its indicator row; the other loads the list rows, both by column ID.
 */
package com.selmevia.appbuilder.service;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmevia.appbuilder.service.impl.DropRefresh_viewFlipperHeader_ListView;

public interface A02_HomeService {
	/**
	 * 取得幻灯片信息.
	 */
	public Integer loadImageFlipper(String columnID,int c, int s, DropRefresh_viewFlipperHeader_ListView imageFlipperListView,
			LinearLayout indicator,RelativeLayout flist);	
	public Integer loadListView(DropRefresh_viewFlipperHeader_ListView listview,
			String columnID,LinearLayout flist);
}
