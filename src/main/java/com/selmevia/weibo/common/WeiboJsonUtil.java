/*
 * Fetches text, expected to be JSON, from a server and caches each successful reply as a file in
 * an app-named folder on external storage. When the device is offline, or the caller forces the
 * cache, the cached copy is returned instead. checkNetAndgetHttpJsonAndSaveSD uses a GET when no
 * parameters are given and a form POST otherwise. Both fetch methods return the whole body, or the
 * sentinel "error" on any failure. When an online fetch fails, the registered OnnoNetConListener
 * is called; apart from it and the log tag, calls share no state.
 */
package com.selmevia.weibo.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.DigestPass;
import com.selmevia.appweibo.util.weibo.SSLSocketFactoryEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WeiboJsonUtil {
    private String tag = "测试";

    /**
     * Optional callback, called only by checkNetAndgetHttpJsonAndSaveSD when an online fetch
     * returns "error"; while it is null, failures are silent. It shares its name with its
     * interface type.
     */
    private OnnoNetConListener OnnoNetConListener;

    public interface OnnoNetConListener {
        void noNetConListener();
    }

    /**
     * 判断网络,和更加情况读取cache或者直接访问服务器并且存储
     *
     * @param url          URL
     * @param paramMap     访问参数
     * @param fromCacheSdc 我是否强制读取Cache
     */
    public String checkNetAndgetHttpJsonAndSaveSD(Context context,
                                                  String url, Map<String, String> paramMap,
                                                  Boolean fromCacheSdc) {
        String jsonResult = "";
        String path = Environment.getExternalStorageDirectory() + "/"
                + context.getResources().getString(R.string.app_name) + "/";
        String cachePath = Environment.getExternalStorageDirectory() + "/"
                + context.getResources().getString(R.string.app_name) + "/"
                + "Cache/";
        String nameCache;
        // The cache key is the URL plus the map's toString, so one URL with different parameters
        // gets a separate cache file; for example url "a" with {k=v} gives "a{k=v}".
        if (paramMap != null)
            nameCache = url + paramMap.toString();
        else
            nameCache = url;
        // The full cache path is prefixed before digesting, so the digest also changes with
        // storage location and app name.
        nameCache = cachePath + nameCache;

        DigestPass digestPass = new DigestPass();
        // The same digest is the file name for both the write after a fetch and the read when
        // offline, which is what lets a later offline call find the saved reply.
        String digestPassWord = digestPass.getDigestPassWord(nameCache);
        Log.v(tag, "访问 url-->" + url);
        Log.v(tag, "访问 参数-->" + paramMap);

        // The server is contacted only when a connection exists and the cache is not forced; every
        // other case reads the cache.
        if (CommonUtils.checkNet(context) && !fromCacheSdc) {
            try {
                // 防止没有sd卡, 异常,直接中断下面程序
                CommonUtils.createDir(path);
                CommonUtils.createDir(cachePath);

            } catch (IOException e) {
                Log.e(tag, "创建sd卡路径失败,io错误");
                e.printStackTrace();
            }

            // A null map selects GET; any non-null map, even an empty one, selects POST.
            if (paramMap == null) {
                jsonResult = getServerGetResult(url);

            } else {
                jsonResult = getServerPostResult(url, paramMap);

            }
            Log.v(tag, "访问 返回的json-->" + jsonResult);
            // Only a reply that is not the "error" sentinel overwrites the cache file, so a failed
            // fetch leaves the last good copy on disk.
            if (!jsonResult.equals("error")) {
                // 成功就存储
                CommonUtils.createFile(cachePath + digestPassWord);

                CommonUtils.print(jsonResult, cachePath + digestPassWord);
            } else {
                // On failure the caller gets an empty string, not "error", and this branch never
                // falls back to the cached copy.
                if (OnnoNetConListener != null) {
                    OnnoNetConListener.noNetConListener();
                }
                jsonResult = "";

            }
        } else {
            String sdcJsonStr = CommonUtils.readFileSdcard(cachePath
                    + digestPassWord);
            // A null read means no cache file exists, so the netWorkError string resource is
            // returned in place of JSON.
            if (sdcJsonStr != null) {
                jsonResult = sdcJsonStr;
            } else {
                jsonResult = context.getResources().getString(
                        R.string.netWorkError);

            }
        }
        return jsonResult;
    }

    /**
     * 通过post获得链接服务器返回的信息
     *
     * @param webService 链接加参数
     * @param attrs      post参数
     */
    public String getServerPostResult(String webService,
                                      Map<String, String> attrs) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        HttpResponse response = null;
        // Starts as the failure sentinel; every early return below hands back "error".
        String result = "error";

        // 创建访问链接
        HttpPost httpRequest = null;
        HttpParams params;
        SSLSocketFactoryEx sslSocketFactory=null;
        HttpClient httpClient=null;
        try {
            // Key and SSL setup exceptions are only printed, and execution goes on.
            sslSocketFactory = new SSLSocketFactoryEx(null);
            httpClient = sslSocketFactory.getNewHttpClient();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        try {
            // A malformed URL makes the constructor throw IllegalArgumentException, which ends the
            // call with "error".
            httpRequest = new HttpPost(webService);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return result;
        }

        // Each map entry becomes one form field, URL-encoded as UTF-8 in the request body.
        if (attrs != null) {
            // post提交 参数
            List<NameValuePair> params_post = new ArrayList<NameValuePair>();
            Set<String> keySet = attrs.keySet();
            for (String key : keySet) {
                params_post.add(new BasicNameValuePair(key, attrs.get(key)));
            }
            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params_post,
                        "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return result;
            }

        }

        params = httpClient.getParams();
        // Connect and read timeouts are both 3000 ms and are set on the client's params before
        // execute.
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        HttpConnectionParams.setSoTimeout(params, 3000);

        try {
            // 获取服务器返回的数据
            response = httpClient.execute(httpRequest);
            if (null==response){
                return "error";
            }
        } catch (ClientProtocolException e) {
            return result;
        } catch (IOException e) {
            return result;
        } catch (IllegalArgumentException e) {
            return result;
        }

        HttpEntity entity = response.getEntity(); // 获取整个返回的内容

        if (entity != null) {
            try {
                // The body is decoded as UTF-8 through an 8192-character buffer.
                reader = new BufferedReader(new InputStreamReader(
                        entity.getContent(), "UTF-8"), 8192);
            } catch (IllegalStateException e) {
                return result;
            } catch (IOException e) {
                return result;
            }
            String line;
            try {
                // readLine drops line terminators, so a multi-line body is joined into one line
                // without newlines.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close(); // 关掉连接
            } catch (IOException e) {
                return result;
            }
            // A body starting with "<!DOCT" is taken to be an HTML page rather than JSON; it is
            // logged and reported as "error".
            if (builder.toString().startsWith("<!DOCT")) {
                Log.e(tag, builder.toString());
                Log.e(tag, "服务器挂啦");
                result = "error";
            } else
                result = builder.toString(); // 返回不为空,返回返回信息
        } else {
            // A response without an entity counts as a failure.
            result = "error";
        }

        return result;
    }

    /**
     * 通过get方式访问服务器返回json结果
     *
     * @param webService 链接加参数， 参数用"?"告知
     */
    public String getServerGetResult(String webService) {
        // 请求链接
        StringBuilder builder = new StringBuilder();
        BufferedReader reader;
        HttpGet httpRequest;
        HttpResponse response;
        String result = "error";
        // 访问地址，通过"?"传递参数

        try {
            // Unlike the POST path, the request is built before the client, so a bad URL returns
            // before any SSL setup.
            httpRequest = new HttpGet(webService);
        } catch (IllegalArgumentException e) {
            return result;
        }
        HttpClient httpClient = null;
        try {
            httpClient = new SSLSocketFactoryEx(null).getNewHttpClient();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        HttpParams params = httpClient.getParams();
        // 设置连接和响应速度有限时间，60秒
        HttpConnectionParams.setConnectionTimeout(params, 1000 * 60);
        HttpConnectionParams.setSoTimeout(params, 1000 * 60);
        // 客户端发送请求
        try {
            // 获取服务器返回的数据
            response = httpClient.execute(httpRequest);
            if (null==response){
                return "error";
            }
        } catch (ClientProtocolException e) {
            return result;
        } catch (IOException e) {
            return result;
        } catch (IllegalArgumentException e) {
            return result;
        }

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                reader = new BufferedReader(new InputStreamReader(
                        entity.getContent(), "UTF-8"), 8192);
            } catch (IllegalStateException e) {
                return result;
            } catch (IOException e) {
                return result;
            }
            String line;
            try {
                // Lines are concatenated without separators, as in the POST path.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close(); // 关掉连接
            } catch (IOException e) {
                return result;
            }
            // No "<!DOCT" check here, so any body, HTML included, is returned as is; an empty body
            // yields "" rather than "error".
            result = builder.toString(); // 返回不为空,返回返回信息
        } else {
            // 服务器响应没有数据
            result = "error";
        }

        return result;
    }

    public OnnoNetConListener getOnnoNetConListener() {
        return OnnoNetConListener;
    }

    /**
     * Pass null to stop failure notifications.
     */
    public void setOnnoNetConListener(OnnoNetConListener onnoNetConListener) {
        OnnoNetConListener = onnoNetConListener;
    }

}
