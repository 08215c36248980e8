/*
 * Outer wrapper of a response; callers reach the items only through getData.
 */
package com.selmevia.appbuilder.qq.model;

/**
 * 腾讯微博接口返回的外层对象，微博列表在 data 中
 */
public class QQWeiboGet {
	private QQWeiboGet_date data;

	public QQWeiboGet_date getData() {
		return data;
	}
}
