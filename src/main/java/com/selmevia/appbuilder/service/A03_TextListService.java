/*
 * Contract for a text-list column. It fills a DropRefreshListView and its ScrollTitle for a column
 * ID, with an empty-state layout and a reload button passed in.
 */
package com.selmevia.appbuilder.service;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmevia.appbuilder.service.impl.DropRefreshListView;
import com.selmevia.appbuilder.views.ScrollTitle;

public interface A03_TextListService {
	/**
	 * 读取文字列表内容.
	 */
	public Integer loadList(DropRefreshListView mylist, ScrollTitle scrolltitle,String columnID,
			String name,LinearLayout layout,RelativeLayout emptyLayout,Button reload);
}
