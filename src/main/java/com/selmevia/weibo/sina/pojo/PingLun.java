/*
 * Gson-filled record for one comment that reuses WeiBoGet.User for the author. created_at is kept
 * as the raw string and is formatted by the comment list.
 */
package com.selmevia.weibo.sina.pojo;

/**
 * 新浪微博评论 (comments/show.json 的 comments 元素)
 */
public class PingLun {
	private WeiBoGet.User user;
	private String text;
	private String created_at;

	public WeiBoGet.User getUser() {
		return user;
	}
	public String getText() {
		return text;
	}
	public String getCreated_at() {
		return created_at;
	}
}
