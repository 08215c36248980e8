/*
 * Holds one comment's author name, text and creation time, with the author nested as User; every
 * field is read-only.
 */
package com.selmevia.appbuilder.sina.model;

/**
 * 微博评论：评论人、内容和时间
 */
public class PingLun {
	private User user;
	private String text;
	private String created_at;

	/**
	 * 评论人
	 */
	public static class User {
		private String name;

		public String getName() {
			return name;
		}
	}

	public User getUser() {
		return user;
	}
	public String getText() {
		return text;
	}
	public String getCreated_at() {
		return created_at;
	}
}
