/*
 * Adapts a String map into Apache HttpClient name-value pairs for form bodies and query strings.
 */
package com.selmevia.weibo.sina.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApacheUtils {

	/** Map转为可追加的NameValuePair列表，值原样保留（调用方已编码） */
	public static List<NameValuePair> convertMapToNameValuePairs(Map<String, String> map) {
		// A new ArrayList is returned so callers can add further pairs. Its order follows the
		// map's iteration order, and an empty map gives an empty list.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}
}
