/*
 * Holds one channel's title and date plus its items; items stay in the order added, and
 * getAllItems returns that same list, not a copy.
 */
package com.selmevia.appbuilder.module.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个RSS频道：标题、发布时间和按文档顺序排列的条目
 */
public class RSSFeed {
	private String title = null;
	private String pubDate = null;
	private List<RSSItem> itemList = new ArrayList<RSSItem>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void addItem(RSSItem item) {
		itemList.add(item);
	}

	public List<RSSItem> getAllItems() {
		return itemList;
	}
}
