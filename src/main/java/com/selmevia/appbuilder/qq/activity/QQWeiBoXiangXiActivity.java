/*
 * Reuses the generic detail page; the constructor sets platform 0 and the QQ comment list class
 * before any lifecycle method runs.
 */
package com.selmevia.appbuilder.qq.activity;

import com.selmevia.weibo.sina.WeiBoXiangXiActivity;

/**
 * 腾讯微博详细页面：与新浪的详细页面相同，平台为0，评论进入腾讯的评论列表
 */
public class QQWeiBoXiangXiActivity extends WeiBoXiangXiActivity {

	public QQWeiBoXiangXiActivity() {
		which = 0;
		pinglunList = QQWeiBoPinglunList.class;
	}
}
