/*
 * Plain data holder for one post and the post it replies to, filled by field name from the JSON
 * response, so the snake_case field names must match the JSON keys exactly. Only the text and
 * picture fields have setters, because those are the values rewritten after parsing. The id,
 * timestamp, reply id, reply user name and counts are read-only.
 */
package com.selmevia.appbuilder.w163.model;

/**
 * 网易微博一条微博，字段名与返回的json一致。
 * 网易的图片以短链接放在正文开头，列表页取出后用 setter 换成图片地址。
 */
public class W163WeiBoGet {
	private String id;
	private String text;
	private String created_at;
	private String thumbnail_pic;// 小图
	private String bmiddle_pic;// 大图
	/**
	 * The in_reply_* fields describe the quoted post and stay null when the JSON does not contain
	 * them.
	 */
	private String in_reply_to_status_id;// 被转发微博
	private String in_reply_to_user_name;
	private String in_reply_to_status_text;
	private String in_reply_thumbnail_pic;
	private String in_reply_bmiddle_pic;
	/**
	 * The counts are Integer rather than int, so a key missing from the JSON leaves null instead
	 * of 0. Unboxing them without a null check can throw.
	 */
	private Integer retweet_count;// 转发数
	private Integer comments_count;// 评论数

	public String getId() {
		return id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getCreated_at() {
		return created_at;
	}
	public String getThumbnail_pic() {
		return thumbnail_pic;
	}
	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}
	public String getBmiddle_pic() {
		return bmiddle_pic;
	}
	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}
	public String getIn_reply_to_status_id() {
		return in_reply_to_status_id;
	}
	public String getIn_reply_to_user_name() {
		return in_reply_to_user_name;
	}
	public String getIn_reply_to_status_text() {
		return in_reply_to_status_text;
	}
	public void setIn_reply_to_status_text(String in_reply_to_status_text) {
		this.in_reply_to_status_text = in_reply_to_status_text;
	}
	public String getIn_reply_thumbnail_pic() {
		return in_reply_thumbnail_pic;
	}
	public void setIn_reply_thumbnail_pic(String in_reply_thumbnail_pic) {
		this.in_reply_thumbnail_pic = in_reply_thumbnail_pic;
	}
	public String getIn_reply_bmiddle_pic() {
		return in_reply_bmiddle_pic;
	}
	public void setIn_reply_bmiddle_pic(String in_reply_bmiddle_pic) {
		this.in_reply_bmiddle_pic = in_reply_bmiddle_pic;
	}
	public Integer getRetweet_count() {
		return retweet_count;
	}
	public Integer getComments_count() {
		return comments_count;
	}
}
