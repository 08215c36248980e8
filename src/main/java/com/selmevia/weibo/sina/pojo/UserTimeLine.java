/*
 * Wrapper matching the top-level statuses array of the timeline response. The list is null when
 * that key is absent.
 */
package com.selmevia.weibo.sina.pojo;

import java.util.List;

/**
 * 新浪微博用户时间线 (statuses/user_timeline.json)
 */
public class UserTimeLine {
	private List<WeiBoGet> statuses;

	public List<WeiBoGet> getStatuses() {
		return statuses;
	}

}
