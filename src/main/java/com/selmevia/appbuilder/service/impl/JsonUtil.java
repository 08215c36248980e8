/*
 * Fetches JSON text with an HTTP POST of form parameters. It adds an app id, a platform flag and
 * an AES-encrypted key built from the stored IMEI and version code. A successful reply is
 * decrypted and written to a cache file on external storage, named by a digest of the cache path,
 * URL and parameters. When the server fails, when there is no network, or when the cache is
 * forced, that file is read back instead. The request helpers report every failure as the literal
 * string "error", the only failure signal the fetch methods test for.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.common.utils.AESHelper;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.DigestPass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * {字符串与json数据的转换工具类,用于客户端与服务器端json数据交互}
 * 
 * 
 */
public class JsonUtil {

	private String tag = "测试";

	/**
	 * {先尝试网络访问服务器}
	 * 
	 * @param url
	 *            {web服务器路径}
	 * @param map
	 *            {map类型的方法参数}
	 * @param deadCache
	 *            {是否强制读缓存}
	 * @return {返回json字符串,失败时返回缓存内容或错误提示}
	 */
	public String checkNetAndgetHttpJsonAndSaveSD(Activity context, String url,
			Map<String, String> map, Boolean deadCache) {
		String path = Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.app_name) + "/";
		String cachepath = Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.app_name)
				+ "/Cache/";
		// Only the first app config entry is used, so the config list must not be empty.
		String appId = CommonUtils.getAppConfigInfo(context).get(0).getId();
		String versionCode = CommonUtils.getAppConfigInfo(context).get(0)
				.getVersionCode();
		String imei = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("imei", "");

		// map must be non-null because it is written to before any check, and the caller's map
		// keeps the three added entries. With a non-null map, the null test below always takes the
		// POST branch.
		map.put("pID", appId);
		map.put("plat", "1");
		StringBuffer k = new StringBuffer();
		// The key plaintext is imei|versionCode|1, e.g. IMEI "123" and version "5" give "123|5|1".
		// With no stored IMEI the first field is empty.
		k.append(imei).append("|").append(versionCode).append("|").append("1");
		// 对key进行加密
		map.put("key", AESHelper.encrypt(k.toString(), "PLACEHOLDER_KEY_"));
		// 缓存文件名由缓存目录、url和参数生成摘要
		String fileName = cachepath + url + (map != null ? map.toString() : "");
		String jsonfileName = new DigestPass().getDigestPassWord(fileName);
		String json = "";

		Log.v(tag, "访问 url-->" + url);
		Log.v(tag, "访问 参数-->" + map);

		// 服务器访问
		if (CommonUtils.checkNet(context) && deadCache != true) {
			try {
				// A directory failure is only logged, and the request still runs.
				CommonUtils.createDir(path);
				CommonUtils.createDir(cachepath);
			} catch (IOException e) {
				Log.e(tag, "创建sd卡路径失败,io错误");
				e.printStackTrace();
			}
			if (map == null)
				json = getServerGetResult(url);
			else
				json = getServerPostResult(url, map);

			Log.v(tag, "访问 返回的json-->" + json);

			// Any reply other than "error", including an empty body, is decrypted and overwrites
			// the cache file.
			if (!json.equals("error")) {
				// 解密返回的字符串
				json = AESHelper.decrypt(json, "PLACEHOLDER_KEY_");
				CommonUtils.createFile(cachepath + jsonfileName);
				CommonUtils.print(json, cachepath + jsonfileName);
			} else {
				// 如果服务器连接失败，读取本地缓存
				json = CommonUtils.readFileSdcard(cachepath + jsonfileName);

				if (json == null) {
					// 无缓存时返回服务器连接失败提示
					json = context.getResources().getString(
							R.string.serverconnection_error);
				}
			}
		} else {
			// 无网络，从sd卡中读取
			json = CommonUtils.readFileSdcard(cachepath + jsonfileName);

			// A forced cache read with no cache file returns the no-network message even when a
			// network is available.
			if (json == null)
				json = context.getResources().getString(
						R.string.netWorkError);// 无缓存时返回无网络提示
		}

		return json;
	}

	/**
	 * {先尝试网络访问服务器}
	 * 
	 * @param url
	 *            {web服务器路径}
	 * @param map
	 *            {map类型的方法参数}
	 * @param deadCache
	 *            {是否强制读缓存}
	 * @return {返回json字符串,失败时返回缓存内容或错误提示}
	 */
	public String checkNetAndgetHttpJsonAndSaveSD(Context context, String url,
			Map<String, String> map, Boolean deadCache) {
		// Same body as the Activity overload, which Java picks for an Activity argument, so a
		// change must be made in both.
		String path = Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.app_name) + "/";
		String cachepath = Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.app_name)
				+ "/Cache/";

		String appId = CommonUtils.getAppConfigInfo(context).get(0).getId();
		String versionCode = CommonUtils.getAppConfigInfo(context).get(0)
				.getVersionCode();
		String imei = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("imei", "");

		map.put("pID", appId);
		map.put("plat", "1");
		StringBuffer k = new StringBuffer();
		k.append(imei).append("|").append(versionCode).append("|").append("1");
		// 对key进行加密
		map.put("key", AESHelper.encrypt(k.toString(), "PLACEHOLDER_KEY_"));
		// 缓存文件名由缓存目录、url和参数生成摘要
		String fileName = cachepath + url + (map != null ? map.toString() : "");
		String jsonfileName = new DigestPass().getDigestPassWord(fileName);
		String json = "";

		Log.v(tag, "访问 url-->" + url);
		Log.v(tag, "访问 参数-->" + map);

		// 服务器访问
		if (CommonUtils.checkNet(context) && deadCache != true) {
			try {
				CommonUtils.createDir(path);
				CommonUtils.createDir(cachepath);
			} catch (IOException e) {
				Log.e(tag, "创建sd卡路径失败,io错误");
				e.printStackTrace();
			}
			if (map == null)
				json = getServerGetResult(url);
			else
				json = getServerPostResult(url, map);

			Log.v(tag, "访问 返回的json-->" + json);

			if (!json.equals("error")) {
				// 解密返回的字符串
				json = AESHelper.decrypt(json, "PLACEHOLDER_KEY_");
				CommonUtils.createFile(cachepath + jsonfileName);
				CommonUtils.print(json, cachepath + jsonfileName);
			} else {
				json = CommonUtils.readFileSdcard(cachepath + jsonfileName);

				if (json == null) {
					// 无缓存时返回服务器连接失败提示
					json = context.getResources().getString(
							R.string.serverconnection_error);
				}
			}
		} else {
			// 无网络，从sd卡中读取
			json = CommonUtils.readFileSdcard(cachepath + jsonfileName);

			if (json == null)
				json = context.getResources().getString(
						R.string.netWorkError);// 无缓存时返回无网络提示
		}

		return json;
	}

	/**
	 * Returns the response body, or "error" if the URL is malformed, encoding fails, the request
	 * throws, there is no entity, or the body looks like an HTML page.
	 */
	public String getServerPostResult(String url, Map<String, String> params) {
		StringBuilder builder = new StringBuilder();
		HttpPost httpPost;
		String errorString = "error";

		try {
			httpPost = new HttpPost(url);
		} catch (IllegalArgumentException e) {
			return errorString;
		}
		// 生成请求参数
		if (params != null) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			Set<String> keys = params.keySet();
			for (String key : keys) {
				nvps.add(new BasicNameValuePair(key, params.get(key)));
			}
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "error";
			}
		}

		// Each call creates a new client. Connect and read timeouts are both 60000 ms, so a call
		// can wait about a minute to connect and again for data.
		HttpClient httpClient = new DefaultHttpClient();
		// 连接加个超时
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);

		HttpResponse response;

		try {
			response = httpClient.execute(httpPost);
			if (response == null) {
				return "error";
			}
		} catch (ClientProtocolException e) {
			return errorString;
		} catch (IOException e) {
			return errorString;
		} catch (IllegalArgumentException e) {
			return errorString;
		}

		// The HTTP status code is not inspected; any response with an entity is read as the
		// result.
		HttpEntity httpEntity = response.getEntity();
		if (httpEntity != null) {
			BufferedReader bufferedReader;
			try {
				// 8 * 1024 gives an 8192-character buffer, and the body is decoded as UTF-8
				// whatever the response charset.
				bufferedReader = new BufferedReader(new InputStreamReader(
						httpEntity.getContent(), "UTF-8"), 8 * 1024);

			} catch (IllegalStateException e) {
				return errorString;
			} catch (IOException e) {
				return errorString;
			}
			String line = null;
			try {
				// readLine strips line endings, so a multi-line body comes back joined with no
				// separators.
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				bufferedReader.close();
			} catch (IOException e) {
				return errorString;
			}
		} else {
			return errorString;
		}
		String res;
		// A body starting with "<html>" is taken as an error page, e.g.
		// "<html><body>500</body></html>" becomes "error". Bodies of 7 characters or fewer pass
		// through unchanged.
		if (builder.toString().length() > 7
				&& builder.toString().substring(0, 6).equals("<html>")) {
			res = errorString;
		} else
			res = builder.toString();

		return res;
	}

	/**
	 * GET counterpart with no parameters and no HTML check, so an HTML page is returned like any
	 * other body.
	 */
	public String getServerGetResult(String url) {
		StringBuilder builder = new StringBuilder();
		HttpGet httpGet;
		String errorstring = "error";

		try {
			httpGet = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			return errorstring;
		}

		HttpClient httpClient = new DefaultHttpClient();
		// 连接加个超时
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);

		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			if (response == null) {
				return "error";
			}
		} catch (ClientProtocolException e) {
			return errorstring;
		} catch (IOException e) {
			return errorstring;
		} catch (IllegalArgumentException e) {
			return errorstring;
		}

		HttpEntity httpEntity = response.getEntity();

		if (httpEntity != null) {
			BufferedReader bufferedReader;
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(
						httpEntity.getContent(), "UTF-8"), 8 * 1024);

			} catch (IllegalStateException e) {
				return errorstring;
			} catch (IOException e) {
				return errorstring;
			}
			String line = null;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				bufferedReader.close();
			} catch (IOException e) {
				return errorstring;
			}
		} else {
			return errorstring;
		}

		return builder.toString();
	}
}
