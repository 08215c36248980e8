/*
 * Appends a map's entries to a base URL as a query string, passing only the values through
 * SendUtil.encode; keys are appended as given.
 */
package com.selmevia.common.utils;

import java.util.Map;

import com.selmevia.weibo.common.SendUtil;

/**
 * 拼接带查询参数的请求地址（供OAuth签名使用）
 */
public class UrlUtils {

	/** 返回 baseUrl?k1=v1&k2=v2...，参数值按RFC 3986编码 */
	public static String buildUrlByQueryStringMapAndBaseUrl(String baseUrl, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(baseUrl);
		String sep = "?";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sep).append(entry.getKey()).append("=").append(SendUtil.encode(entry.getValue()));
			sep = "&";
		}
		return sb.toString();
	}
}
