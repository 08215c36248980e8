/*
 * Contract for the "more" column, which fills a plain ListView for a column ID.
 */
package com.selmevia.appbuilder.service;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

public interface A10_MoreService {
	/**
	 * 读取文字列表内容.
	 */
	public Integer loadList(ListView mylist,String columnID,LinearLayout layout,RelativeLayout emptyLayout);
}
