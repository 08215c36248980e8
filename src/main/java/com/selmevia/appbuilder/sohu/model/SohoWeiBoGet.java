/*
 * Holds one post: its id, text, time, two picture URLs, and the replied-to post's id, author and
 * text. Only the two counts have setters, because they are filled in after the post is built, so
 * both stay null until set.
 */
package com.selmevia.appbuilder.sohu.model;

/**
 * 搜狐微博一条微博，字段名与返回的json一致
 */
public class SohoWeiBoGet {
	private String id;
	private String text;
	private String created_at;
	private String small_pic;// 小图
	private String middle_pic;// 大图
	private String in_reply_to_status_id;// 被转发微博
	private String in_reply_to_screen_name;
	private String in_reply_to_status_text;
	/**
	 * 评论数和转发数由 counts.json 另行取得后设置
	 */
	private Integer comments_count;
	/**
	 * Like comments_count, stays null until its setter runs.
	 */
	private Integer retweet_count;

	public String getId() {
		return id;
	}
	public String getText() {
		return text;
	}
	public String getCreated_at() {
		return created_at;
	}
	public String getSmall_pic() {
		return small_pic;
	}
	public String getMiddle_pic() {
		return middle_pic;
	}
	public String getIn_reply_to_status_id() {
		return in_reply_to_status_id;
	}
	public String getIn_reply_to_screen_name() {
		return in_reply_to_screen_name;
	}
	public String getIn_reply_to_status_text() {
		return in_reply_to_status_text;
	}
	public Integer getComments_count() {
		return comments_count;
	}
	public void setComments_count(Integer comments_count) {
		this.comments_count = comments_count;
	}
	public Integer getRetweet_count() {
		return retweet_count;
	}
	public void setRetweet_count(Integer retweet_count) {
		this.retweet_count = retweet_count;
	}
}
