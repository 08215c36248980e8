/*
 * Reuses the generic comment list with platform index 0, supplying only comments(id). That method
 * builds the request parameters, signs them with a consumer made from the QQ key and secret plus a
 * fixed token pair, and fetches JSON through QQListViewActivity.getContent. Gson then parses the
 * reply, and each entry becomes a row of nickname, text and formatted time.
 */
package com.selmevia.appbuilder.qq.activity;

import com.google.gson.Gson;
import com.selmevia.appbuilder.qq.model.QQWeiboGet;
import com.selmevia.appbuilder.qq.model.QQWeiboGet_date_info;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.weibo.sina.WeiBoPinglunList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * 腾讯微博评论列表：与新浪的评论列表相同，平台为0，评论用应用的令牌签名后从腾讯取
 */
public class QQWeiBoPinglunList extends WeiBoPinglunList {

	public QQWeiBoPinglunList() {
		which = 0;
	}

	@Override
	protected List<String[]> comments(String id) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("flag", "1");// 1为点评列表
		params.put("rootid", id);
		params.put("pageflag", "0");
		params.put("pagetime", "0");
		params.put("reqnum", "50");
		params.put("twitterid", "0");
		// 用应用的令牌签名
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				Constants.CONSUMER_KEY[Constants.QQ], Constants.CONSUMER_SECRET[Constants.QQ]);
		consumer.setTokenWithSecret("YOUR_ACCESS_TOKEN", "YOUR_ACCESS_TOKEN_SECRET");
		String json = QQListViewActivity.getContent(consumer, "http://open.t.qq.com/api/t/re_list", params);
		List<String[]> rows = new ArrayList<String[]>();
		// A reply whose data or info is missing makes this loop throw, and the exception leaves
		// through the method's throws clause.
		for (QQWeiboGet_date_info info : new Gson().fromJson(json, QQWeiboGet.class).getData().getInfo()) {
			// timestamp 以秒为单位
			rows.add(new String[] { info.getNick(), info.getText(), time.format(new Date(info.getTimestamp().longValue() * 1000L)) });
		}
		return rows;
	}
}
