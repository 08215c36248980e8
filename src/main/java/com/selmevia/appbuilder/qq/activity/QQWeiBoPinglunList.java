package com.selmevia.appbuilder.qq.activity;

import com.google.gson.Gson;
import com.selmevia.appbuilder.qq.model.QQWeiboGet;
import com.selmevia.appbuilder.qq.model.QQWeiboGet_date_info;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.common.utils.UrlUtils;
import com.selmevia.weibo.sina.WeiBoPinglunList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 腾讯微博评论列表：与新浪的评论列表相同，平台为0，评论用应用的令牌签名后从腾讯取
 */
public class QQWeiBoPinglunList extends WeiBoPinglunList {

	public QQWeiBoPinglunList() {
		which = 0;
	}

	/* 网络请求：第一个参数为请求URL，第二个参数为请求的参数，用应用的令牌签名 */
	private String getContent(String url, Map<String, String> params) throws Exception {
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				Constants.CONSUMER_KEY[0], Constants.CONSUMER_SECRET[0]);
		consumer.setTokenWithSecret("YOUR_ACCESS_TOKEN", "YOUR_ACCESS_TOKEN_SECRET");
		String signedUrl = UrlUtils.buildUrlByQueryStringMapAndBaseUrl(url, params);
		signedUrl = consumer.sign(signedUrl);
		HttpGet httpget = new HttpGet(signedUrl);
		httpget.getParams().setBooleanParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		StringBuilder sbJson = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 6000);
		HttpResponse response = client.execute(httpget);
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"), 8192);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sbJson.append(line);
			}
			reader.close();
		}
		return sbJson.toString();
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
		String json = getContent("http://open.t.qq.com/api/t/re_list", params);
		List<String[]> rows = new ArrayList<String[]>();
		for (QQWeiboGet_date_info info : new Gson().fromJson(json, QQWeiboGet.class).getData().getInfo()) {
			// timestamp 以秒为单位
			rows.add(new String[] { info.getNick(), info.getText(), time.format(new Date(info.getTimestamp().longValue() * 1000L)) });
		}
		return rows;
	}
}
