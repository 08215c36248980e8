/*
 * Copies map entries into Signpost additional parameters on a consumer so that they are included
 * when it signs.
 */
package com.selmevia.weibo.sina.util;

import java.util.Iterator;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpParameters;

/**
 * oauth signpost 封装
 * 
 */
public class OAuthUtils {

	public static OAuthConsumer addAddtionalParametersFromMap(
			OAuthConsumer consumer, Map<String, String> parameters) {
		Iterator<String> it = parameters.keySet().iterator();
		// 添加参数，用于 Signpost 根据规则进行对签名基准字符串加密
		HttpParameters hp = new HttpParameters();
		while (it.hasNext()) {

			String key = it.next();
			String value = parameters.get(key);
			hp.put(key, value);
		}
		// This replaces any earlier set, and an empty map installs an empty one; the same consumer
		// is returned for chaining.
		consumer.setAdditionalParameters(hp);
		return consumer;
	}
}
