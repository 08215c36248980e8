/*
 * Gson-filled record of one post, with picture URLs at three sizes, counts and the author.
 * retweeted_status nests another WeiBoGet of the same shape for the quoted post and is null when
 * there is none.
 */
package com.selmevia.weibo.sina.pojo;

/**
 * 新浪微博一条微博，字段名与返回的json一致
 */
public class WeiBoGet {
	private String created_at;
	private String mid;
	private String text;
	private String thumbnail_pic;// 小图
	private String bmiddle_pic;// 中图
	private String original_pic;// 原图
	/**
	 * The Integer counts are null, not 0, when the JSON omits them.
	 */
	private Integer reposts_count;// 转发数
	private Integer comments_count;// 评论数
	private User user;
	private WeiBoGet retweeted_status;// 被转发的微博

	/**
	 * 微博作者
	 */
	public static class User {
		private String name;

		public String getName() {
			return name;
		}
	}

	public String getCreated_at() {
		return created_at;
	}
	public String getMid() {
		return mid;
	}
	public String getText() {
		return text;
	}
	public String getThumbnail_pic() {
		return thumbnail_pic;
	}
	public String getBmiddle_pic() {
		return bmiddle_pic;
	}
	public String getOriginal_pic() {
		return original_pic;
	}
	public Integer getReposts_count() {
		return reposts_count;
	}
	public Integer getComments_count() {
		return comments_count;
	}
	public User getUser() {
		return user;
	}
	public WeiBoGet getRetweeted_status() {
		return retweeted_status;
	}
}
