/*
 * Read-only view of one post or comment parsed from JSON. source nests the same type for a
 * forwarded post. timestamp is a Number, so callers convert it themselves, as QQWeiBoPinglunList
 * does with longValue.
 */
package com.selmevia.appbuilder.qq.model;

import java.util.List;

/**
 * 腾讯微博一条微博（或评论）。timestamp 以秒为单位；image 为图片地址前缀，
 * 后加 "/160" 为小图，加 "/320" 为大图。
 */
public class QQWeiboGet_date_info {
	private String id;
	private String text;
	private String nick;
	private Number timestamp;
	private List<String> image;
	private Integer count;// 转播数
	private Integer mcount;// 评论数
	private QQWeiboGet_date_info source;// 被转播的微博

	public String getId() {
		return id;
	}
	public String getText() {
		return text;
	}
	public String getNick() {
		return nick;
	}
	public Number getTimestamp() {
		return timestamp;
	}
	public List<String> getImage() {
		return image;
	}
	public Integer getCount() {
		return count;
	}
	public Integer getMcount() {
		return mcount;
	}
	public QQWeiboGet_date_info getSource() {
		return source;
	}
}
