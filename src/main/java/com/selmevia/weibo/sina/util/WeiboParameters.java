/*
 * Ordered parameter list read by Weibo.request. getParams returns the live list, so callers supply
 * parameters by adding to it.
 */
package com.selmevia.weibo.sina.util;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数，按加入顺序保存
 * 
 */
public class WeiboParameters {
	private List<NameValuePair> mParams = new ArrayList<NameValuePair>();

	public List<NameValuePair> getParams() {
		return mParams;
	}
}
