/*
 * Holds one push message's text, readable only through its getter.
 */
package com.selmevia.appbuilder.pojo;

/**
 * 一条推送内容（push_02.aspx 返回这些对象组成的JSON数组）
 */
public class PushInfo {
	private String PushContent;

	public String getPushContent() {
		return PushContent;
	}
}
