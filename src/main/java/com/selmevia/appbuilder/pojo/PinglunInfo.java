/*
 * Holds one comment's content and date text, both exposed only through getters.
 */
package com.selmevia.appbuilder.pojo;

/**
 * 一条评论（commentList.aspx 返回这些对象组成的JSON数组）
 */
public class PinglunInfo {
	private String Content;
	private String Adddate;

	public String getContent() {
		return Content;
	}

	public String getAdddate() {
		return Adddate;
	}
}
