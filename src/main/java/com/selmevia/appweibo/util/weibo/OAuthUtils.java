/*
 * Copies every entry of a string map into a new HttpParameters set and installs it on the consumer
 * as its additional parameters, which signpost includes when it signs requests.
 */
package com.selmevia.appweibo.util.weibo;

import java.util.Iterator;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpParameters;

public class OAuthUtils {
	public static OAuthConsumer addAddtionalParametersFromMap(
			OAuthConsumer consumer, Map<String, String> map) {
		Iterator<String> iterator = map.keySet().iterator();
		HttpParameters httpparams = new HttpParameters();
		while (iterator.hasNext()) {
			String key = iterator.next();
			httpparams.put(key, map.get(key));
		}
		// The consumer is changed in place and returned for chaining; an empty map installs an
		// empty set.
		consumer.setAdditionalParameters(httpparams);
		return consumer;
	}
}
