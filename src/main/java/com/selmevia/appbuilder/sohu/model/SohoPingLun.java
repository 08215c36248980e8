/*
 * Holds one comment's author, text and creation time; the author's name is read from User's
 * screen_name, and every field is read-only.
 */
package com.selmevia.appbuilder.sohu.model;

/**
 * 搜狐微博评论：评论人、内容和时间
 */
public class SohoPingLun {
	private User user;
	private String text;
	private String created_at;

	/**
	 * 评论人
	 */
	public static class User {
		private String screen_name;

		public String getScreen_name() {
			return screen_name;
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
