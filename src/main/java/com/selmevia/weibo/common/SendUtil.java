/*
 * Posts reposts, comments and new statuses to several microblog HTTP APIs with OAuth-signed
 * requests, then reports the outcome with a toast. The Sina, 163 and Sohu paths build a form body,
 * sign an Apache HttpPost with the given consumer and send it through DefaultHttpClient. The QQ
 * paths differ: they sign an empty HttpPost, parse the resulting Authorization header back into
 * key/value pairs, join those pairs with their own parameters into one form string, and send it
 * through httpPost on HttpURLConnection. Repost and status methods send from a new thread and post
 * the toast back to the main looper, while the comment methods for Sina, 163 and Sohu send on the
 * calling thread.
 */
package com.selmevia.weibo.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonParser;

import com.selmevia.weibo.sina.util.ApacheUtils;
import com.selmevia.weibo.sina.util.Constants;
import com.selmevia.weibo.sina.util.OAuthUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static helpers and constants and keeps no state between calls, so its methods can be
 * called in any order.
 */
public class SendUtil {
	/**读取响应时的缓冲区大小*/  
    private static final int BUFFER = 8192;  
    /**连接超时时间*/  
    private static final int TIME_OUT = 6 * 1000; 
    /**编码*/  
    private static final String CHARTSET = "UTF-8"; 
    /**请求类型*/  
    private static final String METHOD_POST = "POST";
    /**成功响应码*/  
    private static final int HTTP_OK=200;
	/**
	 * Reposts the Sina status with this id, adding contentstr as the repost text when it is not
	 * null. It returns 1 as soon as the worker thread starts, before any network work, so the only
	 * sign of the outcome is the toast.
	 */
	public static Integer sinazhuanfaSend(final String id,final Context ct, final OAuthConsumer consumer,final int which,
    		final String contentstr) {
		Thread thread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	List<BasicNameValuePair> var = new ArrayList<BasicNameValuePair>();
	        	// which selects both the consumer key sent as "source" here and, in sinaSend, the
	        	// post URL. A value outside the array's range throws inside the worker thread, and
	        	// no toast is shown.
	        	var.add(new BasicNameValuePair("source", Constants.CONSUMER_KEY[which]));
	        	var.add(new BasicNameValuePair("id", id));
	        	// A null contentstr leaves the status field out entirely rather than sending an
	        	// empty value.
	        	if(contentstr!=null){
	        		var.add(new BasicNameValuePair("status", contentstr));
	        	}
	        	HttpPost request = new HttpPost("http://api.t.sina.com.cn/statuses/repost.json");
	        	HttpResponse response = null;
				try {
					// The form entity is set before consumer.sign, so the body is already on the
					// request when the consumer signs it.
					request.setEntity(new UrlEncodedFormEntity(var, "UTF-8"));
					// Turns off the Expect: 100-continue handshake, so the body goes out with the
					// headers instead of waiting for an interim reply from the server.
					request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
					consumer.sign(request);
					response = new DefaultHttpClient().execute(request);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The toast comes before the null check, so a failure is reported even when no
				// response arrived. response stays null whenever any of the caught exceptions
				// fired.
				toast(ct, succeeded(response) ? "发送成功" : "发送失败");
				if (response == null) {
					return;
				}
	            HttpEntity entity = response.getEntity();
	            // The body is only printed to standard output. Success was already decided from
	            // the status code alone.
	            String str = parseStringFromEntity(entity);
	            System.out.println(str);
	        }
	    });
	     thread.start();
	    				
		return 1;
	}
	
	/**
	 * Works like sinazhuanfaSend against the 163 API. The id is carried in the URL path, and the
	 * form holds only the optional status text, with no source field.
	 */
	public static Integer w163zhuanfaSend(final String id,final Context ct, final OAuthConsumer consumer,final int which,
    		final String contentstr) {
		Thread thread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	List<BasicNameValuePair> var = new ArrayList<BasicNameValuePair>();
	        	if(contentstr!=null){
	        		var.add(new BasicNameValuePair("status", contentstr));
	        	}
	        	// The id is put into the path as given, so id 123 gives
	        	// .../statuses/retweet/123.json.
	        	HttpPost request = new HttpPost("http://api.t.163.com/statuses/retweet/"+id+".json");
	        	HttpResponse response = null;
				try {
					request.setEntity(new UrlEncodedFormEntity(var, "UTF-8"));
					request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
					consumer.sign(request);
					response = new DefaultHttpClient().execute(request);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				toast(ct, succeeded(response) ? "发送成功" : "发送失败");
				if (response == null) {
					return;
				}
	            HttpEntity entity = response.getEntity();
	            String str = parseStringFromEntity(entity);
	            System.out.println(str);
	        }
	    });
	     thread.start();
	    				
		return 1;
	}
	
	/**
	 * Works like the 163 variant against the Sohu API, using the transmit path with the id in the
	 * URL and the optional status text as the only form field.
	 */
	public static Integer sohuzhuanfaSend(final String id,final Context ct, final OAuthConsumer consumer,final int which,
    		final String contentstr) {
		Thread thread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	List<BasicNameValuePair> var = new ArrayList<BasicNameValuePair>();
	        	if(contentstr!=null){
	        		var.add(new BasicNameValuePair("status", contentstr));
	        	}
	        	HttpPost request = new HttpPost("http://api.t.sohu.com/statuses/transmit/"+id+".json");
	        	HttpResponse response = null;
				try {
					request.setEntity(new UrlEncodedFormEntity(var, "UTF-8"));
					request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
					consumer.sign(request);
					response = new DefaultHttpClient().execute(request);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				toast(ct, succeeded(response) ? "发送成功" : "发送失败");
				if (response == null) {
					return;
				}
	            HttpEntity entity = response.getEntity();
	            String str = parseStringFromEntity(entity);
	            System.out.println(str);
	        }
	    });
	     thread.start();
	    				
		return 1;
	}
	
	
	
	/**
	 * Encoding, signing, header parsing and query building all run on the calling thread. Only the
	 * HTTP POST and the reply check run on the new thread. It returns 1 right after starting that
	 * thread.
	 */
	public static Integer qqzhuanfaSend(String id, Context ct, OAuthConsumer consumer, int which, String content) {
		Map<String, String> params = new HashMap<String, String>();
        // Content is percent-encoded here with encode, and the resulting value goes both to
        // OAuthUtils before signing and into the body. list4str later adds no encoding of its own.
        params.put("content", encode(content));// 转播时附带的内容
        // 获取本机非回环IP地址（仅打印）
        String ip = "";
        try {
            // Walks every interface and address, so ip ends as the last non-loopback address
            // enumerated. It stays "" when there is none or when SocketException is thrown, and it
            // is only printed.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                Enumeration<InetAddress> allAddress = ni.getInetAddresses();
                while (allAddress.hasMoreElements()) {
                    InetAddress inet = allAddress.nextElement();
                    if (!inet.isLoopbackAddress()) {
                        ip = inet.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        System.out.println(ip);
        params.put("reid", id);// 原微博消息id
        params.put("clientip", "203.0.113.1");// 用户IP地址，参与签名
        params.put("format", "json");
        HttpPost post = new HttpPost("http://open.t.qq.com/api/t/re_add");

        // Signing uses the consumer that OAuthUtils returns after being handed params, not the
        // consumer passed in directly.
        OAuthConsumer signer = OAuthUtils.addAddtionalParametersFromMap(consumer, params);

        try {
            signer.sign(post);
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e1) {
            e1.printStackTrace();
        } catch (OAuthCommunicationException e2) {
            e2.printStackTrace();
        }
        // substring(5) removes the five-letter "OAuth" scheme word at the start of the signed
        // header. The trim then drops the space, leaving the comma-separated key="value" list for
        // parseMapFromString.
        String oauthHeader = post.getFirstHeader("Authorization").getValue();
        String realm = oauthHeader.substring(5).trim();
        Map<String, String> header_info = parseMapFromString(realm);

        // 拼接HTTP POST请求的所有参数
        List<NameValuePair> pairs = ApacheUtils.convertMapToNameValuePairs(header_info);
        List<NameValuePair> tmp = ApacheUtils.convertMapToNameValuePairs(params);
        pairs.addAll(tmp);
        // finalHttpQuery, ct and the other captured locals are read by the anonymous Runnable, so
        // they must stay effectively final.
        String finalHttpQuery = list4str(pairs);
        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String value2="";
				boolean ok = false;
				try {
					// httpPost returns the body on status 200 or a fixed prefix followed by the
					// code otherwise. A reply that is not JSON makes qqSucceeded throw, the
					// catch-all branch takes it, and ok stays false, so the toast reports failure.
					value2 = httpPost("http://open.t.qq.com/api/t/re_add",finalHttpQuery);
					System.out.println(value2);
					ok = qqSucceeded(value2);
		        } catch (OAuthMessageSignerException e) {
		            e.printStackTrace();
		        } catch (OAuthExpectationFailedException e1) {
		            e1.printStackTrace();
		        } catch (OAuthCommunicationException e2) {
		            e2.printStackTrace();
		        }catch (Exception e3) {
		            e3.printStackTrace();
		        }
				toast(ct, ok ? "发送成功" : "发送失败");
			}
		});
		thread.start();
		return 1;

	}
	
	/** 请求有应答且状态为 200 */
	private static boolean succeeded(HttpResponse response) {
		// Only an exact 200 counts. A 201 or a 302 reply is reported as a failure, just like a
		// null response.
		return response != null && response.getStatusLine().getStatusCode() == HTTP_OK;
	}

	/** 腾讯微博返回 ret 为 0 的 JSON 才算成功（无法解析时抛出异常） */
	private static boolean qqSucceeded(String reply) {
		// For example, {"ret":0} gives true and {"ret":3} gives false. If the object has no "ret"
		// member, get returns null and the call throws a NullPointerException to the caller.
		return JsonParser.parseString(reply).getAsJsonObject().get("ret").getAsInt() == 0;
	}

	/** 请求结束后在主线程提示结果 */
	private static void toast(final Context ct, final String text) {
		// Posts to the main looper so that worker threads can show the result, because a Toast has
		// to be created on a thread with a Looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ct, text, 2000).show();
			}
		});
	}

	/**
	 * Returns null instead of throwing when reading fails, since every exception is swallowed.
	 * Callers here only print the result.
	 */
	private static String parseStringFromEntity(HttpEntity entity) {
        InputStream inputStream = null;
        String str = null;
        try {
                inputStream = entity.getContent();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops the line breaks and nothing puts them back, so a body of "a\nb"
                // comes back as "ab".
                while ((line = in.readLine()) != null) {
                        buffer.append(line);
                }
                str = buffer.toString();
        } catch (Exception e) {
        }
        return str;
}

	/**
	 * Unlike the repost methods, this runs the whole request on the calling thread and returns 1
	 * only after the reply, or failure, is known. The text goes in the "comment" field.
	 */
	public static Integer sinapinglunSend(final String id,final Context ct,final OAuthConsumer consumer,final int which,
			final String comment) {
		List<BasicNameValuePair> var = new ArrayList<BasicNameValuePair>();
    	var.add(new BasicNameValuePair("source", Constants.CONSUMER_KEY[which]));
    	var.add(new BasicNameValuePair("id", id));
    	if(comment!=null){
    		var.add(new BasicNameValuePair("comment", comment));
    	}
    	HttpPost request = new HttpPost("http://api.t.sina.com.cn/statuses/comment.json");
    	HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(var, "UTF-8"));
			request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			consumer.sign(request);
			response = new DefaultHttpClient().execute(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing response skips reading the body. The toast below still runs and reports
		// failure.
		if (response != null) {
	        HttpEntity entity = response.getEntity();
	        String str = parseStringFromEntity(entity);
	        System.out.println("~~"+str);
		}
        // The Toast is made directly, not through toast(), so the calling thread must have a
        // Looper.
        Toast.makeText(ct, succeeded(response) ? "评论成功" : "评论失败", 2000).show();
    				
		return 1;
	}
	
	/**
	 * Same synchronous flow as sinapinglunSend against the 163 reply endpoint. It sends no source
	 * field and puts the text in "status" rather than "comment".
	 */
	public static Integer w163pinglunSend(final String id,final Context ct,final OAuthConsumer consumer,final int which,
			final String content) {
		List<BasicNameValuePair> var = new ArrayList<BasicNameValuePair>();
		var.add(new BasicNameValuePair("id", id));
    	if(content!=null){
    		var.add(new BasicNameValuePair("status", content));
    	}
    	HttpPost request = new HttpPost("http://api.t.163.com/statuses/reply.json");
    	HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(var, "UTF-8"));
			request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			consumer.sign(request);
			response = new DefaultHttpClient().execute(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null) {
	        HttpEntity entity = response.getEntity();
	        String str = parseStringFromEntity(entity);
	        System.out.println("~~"+str);
		}
        Toast.makeText(ct, succeeded(response) ? "评论成功" : "评论失败", 2000).show();
    				
		return 1;
	}
	/**
	 * Same synchronous flow as sinapinglunSend against the Sohu comment endpoint, with id and
	 * comment as the only form fields.
	 */
	public static Integer sohupinglunSend(final String id,final Context ct,final OAuthConsumer consumer,final int which,
			final String comment) {
		List<BasicNameValuePair> var = new ArrayList<BasicNameValuePair>();
    	var.add(new BasicNameValuePair("id", id));
    	if(comment!=null){
    		var.add(new BasicNameValuePair("comment", comment));
    	}
    	HttpPost request = new HttpPost("http://api.t.sohu.com/statuses/comment.json");
    	HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(var, "UTF-8"));
			request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			consumer.sign(request);
			response = new DefaultHttpClient().execute(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null) {
	        HttpEntity entity = response.getEntity();
	        String str = parseStringFromEntity(entity);
	        System.out.println("~~"+str);
		}
        Toast.makeText(ct, succeeded(response) ? "评论成功" : "评论失败", 2000).show();
    				
		return 1;
	}

	/**
	 * Same flow as qqzhuanfaSend. Only the endpoint changes to api/t/comment, and the text comes
	 * from comment.
	 */
	public static Integer qqpinglunSend(final String id, Context ct, OAuthConsumer consumer, int which, String comment) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("content", encode(comment));// 评论内容
        // 获取本机非回环IP地址（仅打印）
        String ip = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                Enumeration<InetAddress> allAddress = ni.getInetAddresses();
                while (allAddress.hasMoreElements()) {
                    InetAddress inet = allAddress.nextElement();
                    if (!inet.isLoopbackAddress()) {
                        ip = inet.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        System.out.println(ip);
        params.put("clientip", "203.0.113.1");// 用户IP地址，参与签名
        params.put("format", "json");
        params.put("reid", id);
        HttpPost post = new HttpPost("http://open.t.qq.com/api/t/comment");

        OAuthConsumer signer = OAuthUtils.addAddtionalParametersFromMap(consumer, params);

        try {
            signer.sign(post);
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e1) {
            e1.printStackTrace();
        } catch (OAuthCommunicationException e2) {
            e2.printStackTrace();
        }
        String oauthHeader = post.getFirstHeader("Authorization").getValue();
        String realm = oauthHeader.substring(5).trim();
        Map<String, String> header_info = parseMapFromString(realm);

        // 拼接HTTP POST请求的所有参数
        List<NameValuePair> pairs = ApacheUtils.convertMapToNameValuePairs(header_info);
        List<NameValuePair> tmp = ApacheUtils.convertMapToNameValuePairs(params);
        pairs.addAll(tmp);
        String finalHttpQuery = list4str(pairs);
        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String value2="";
				boolean ok = false;
				try {
					value2 = httpPost("http://open.t.qq.com/api/t/comment",finalHttpQuery);
					System.out.println(value2);
					ok = qqSucceeded(value2);
		        } catch (OAuthMessageSignerException e) {
		            e.printStackTrace();
		        } catch (OAuthExpectationFailedException e1) {
		            e1.printStackTrace();
		        } catch (OAuthCommunicationException e2) {
		            e2.printStackTrace();
		        }catch (Exception e3) {
		            e3.printStackTrace();
		        }
				toast(ct, ok ? "发送成功" : "发送失败");
			}
		});
		thread.start();
		return 1;

	}

	/**
	 * The post URL comes from Constants.ADD_URL[which] and the source key from
	 * CONSUMER_KEY[which], so both arrays must have an entry at which. The request runs on a new
	 * thread.
	 */
	public static void sinaSend(final String content, final Context ct, final CommonsHttpOAuthConsumer consumer, final int which,Class<?> cl) {
		Thread thread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	List<BasicNameValuePair> var = new ArrayList<BasicNameValuePair>();
	        	var.add(new BasicNameValuePair("source", Constants.CONSUMER_KEY[which]));
	        	var.add(new BasicNameValuePair("status", content));
	        	HttpPost request = new HttpPost(Constants.ADD_URL[which]);
	        	HttpResponse response = null;
				try {
					request.setEntity(new UrlEncodedFormEntity(var, "UTF-8"));
					request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
					consumer.sign(request);
					response = new DefaultHttpClient().execute(request);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				toast(ct, succeeded(response) ? "发送成功" : "发送失败");
				if (response == null) {
					return;
				}
	            // The body is read here with getResponse instead of parseStringFromEntity, which
	            // keeps its line breaks, and is only printed.
	            InputStream stream;
				try {
					stream = response.getEntity().getContent();
					System.out.println(getResponse(stream));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	    });
	     thread.start();
		     
	    	// The activity for cl starts right after the thread starts, without waiting, so
	    	// navigation happens before the toast reports the result.
	    	Intent intent = new Intent(ct, cl);
	    	ct.startActivity(intent);	//跳转到指定界面
	}

	/**
	 * Follows the QQ signing flow of qqzhuanfaSend against api/t/add, then opens the cl activity
	 * right away, as sinaSend does.
	 */
	public static void qqSend(String content, Context ct, OAuthConsumer consumer, int which, Class<?> cl) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("content", encode(content));// 发布新消息内容
        // 获取本机非回环IP地址（仅打印）
        String ip = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                Enumeration<InetAddress> allAddress = ni.getInetAddresses();
                while (allAddress.hasMoreElements()) {
                    InetAddress inet = allAddress.nextElement();
                    if (!inet.isLoopbackAddress()) {
                        ip = inet.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        System.out.println(ip);
        params.put("clientip", "203.0.113.1");// 用户IP地址，参与签名
        params.put("format", "xml");
        HttpPost post = new HttpPost("http://open.t.qq.com/api/t/add");

        OAuthConsumer signer = OAuthUtils.addAddtionalParametersFromMap(consumer, params);

        try {
            signer.sign(post);
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e1) {
            e1.printStackTrace();
        } catch (OAuthCommunicationException e2) {
            e2.printStackTrace();
        }
        String oauthHeader = post.getFirstHeader("Authorization").getValue();
        String realm = oauthHeader.substring(5).trim();
        Map<String, String> header_info = parseMapFromString(realm);

        // 拼接HTTP POST请求的所有参数
        List<NameValuePair> pairs = ApacheUtils.convertMapToNameValuePairs(header_info);
        List<NameValuePair> tmp = ApacheUtils.convertMapToNameValuePairs(params);
        pairs.addAll(tmp);
        String finalHttpQuery = list4str(pairs);
        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String value2="";
				boolean ok = false;
				try {
					value2 = httpPost("http://open.t.qq.com/api/t/add",finalHttpQuery);
					System.out.println(value2);
					ok = qqSucceeded(value2);
		        } catch (OAuthMessageSignerException e) {
		            e.printStackTrace();
		        } catch (OAuthExpectationFailedException e1) {
		            e1.printStackTrace();
		        } catch (OAuthCommunicationException e2) {
		            e2.printStackTrace();
		        }catch (Exception e3) {
		            e3.printStackTrace();
		        }
				toast(ct, ok ? "发送成功" : "发送失败");
			}
		});
		thread.start();
    	Intent intent = new Intent(ct, cl);
    	ct.startActivity(intent);	//跳转到指定界面
	}

	/**
	 * Signs a POST to the user_timeline endpoint with no extra parameters and logs the reply from
	 * a new thread. It shows its toast and opens cl at once, before the request finishes.
	 */
	public static void qqSend2(String content, Context ct, OAuthConsumer consumer, Class<?> cl) {
		Map<String, String> params = new HashMap<String, String>();
        encode(content);
        // 获取本机非回环IP地址（仅打印）
        String ip = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                Enumeration<InetAddress> allAddress = ni.getInetAddresses();
                while (allAddress.hasMoreElements()) {
                    InetAddress inet = allAddress.nextElement();
                    if (!inet.isLoopbackAddress()) {
                        ip = inet.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        System.out.println(ip);
        Log.v("测试", "我虚了、、");
        HttpPost post = new HttpPost("http://open.t.qq.com/api/statuses/user_timeline");
        OAuthConsumer signer = OAuthUtils.addAddtionalParametersFromMap(consumer, params);
        try {
            signer.sign(post);
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e1) {
            e1.printStackTrace();
        } catch (OAuthCommunicationException e2) {
            e2.printStackTrace();
        }
        String oauthHeader = post.getFirstHeader("Authorization").getValue();
        String realm = oauthHeader.substring(5).trim();
        Map<String, String> header_info = parseMapFromString(realm);

        // 拼接HTTP POST请求的所有参数
        List<NameValuePair> pairs = ApacheUtils.convertMapToNameValuePairs(header_info);
        List<NameValuePair> tmp = ApacheUtils.convertMapToNameValuePairs(params);
        pairs.addAll(tmp);
        String finalHttpQuery = list4str(pairs);
        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String value2="";
				try {
					
					value2 = httpPost("http://open.t.qq.com/api/statuses/user_timeline",finalHttpQuery);
					System.out.println(value2.length());
					String va1 =value2.substring(0, 4000);
					String va2 =value2.substring(4000, 8000);
					String va3 =value2.substring(8000, 10672);
					Log.v("测试", va1);
					Log.v("测试", va2);
					Log.v("测试", va3);
		        } catch (OAuthMessageSignerException e) {
		            e.printStackTrace();
		        } catch (OAuthExpectationFailedException e1) {
		            e1.printStackTrace();
		        } catch (OAuthCommunicationException e2) {
		            e2.printStackTrace();
		        }catch (Exception e3) {
		            e3.printStackTrace();
		        }
			}
		});
		thread.start();
        
		Toast.makeText(ct, "发送成功", 3000).show();
    	Intent intent = new Intent(ct, cl);
    	ct.startActivity(intent);	//跳转到指定界面
	}

	/**
	 * Joins pairs as name=value separated by '&' without encoding anything, so [(a,1),(b,2)] gives
	 * "a=1&b=2". Values must already be percent-encoded.
	 */
	private static String list4str(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            sb.append(p.getName()).append("=").append(p.getValue()).append("&");
        }
        // Removes the trailing '&'. This assumes at least one pair, because an empty list leaves
        // an empty builder to delete from.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Encode将字符串进行UTF-8的URL编码,该方法在UTF-8的URL编码基础上进行了改造，将"+""*""%7E"做了替换<br/>
     * "+"替换成"%20",它这里的空格比较特殊<br/>
     * "*"替换成"%2A"<br/>
     * "%7E"替换成"~"<br/>
     */
    public static String encode(String s) {
        // A null string becomes "", so a missing text is sent as an empty content value.
        if (s == null) {
            return "";
        }
        String encoded;
        try {
            encoded = URLEncoder.encode(s, CHARTSET);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrap only turns the
            // checked exception into an unchecked one.
            throw new RuntimeException(e.getMessage(), e);
        }
        StringBuilder buf = new StringBuilder(encoded.length());
        for (int i = 0; i < encoded.length(); i++) {
            char focus = encoded.charAt(i);
            if (focus == '+') {
                buf.append("%20");
            } else if (focus == '*') {
                buf.append("%2A");
            } else if (focus == '%' && (i + 1) < encoded.length() && (i + 2) < encoded.length() && encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
                buf.append('~');
                i += 2;
            } else {
                buf.append(focus);
            }
        }
        return buf.toString();
    }

    /**
     * 解析OAuth头部中以逗号分隔的 key="value" 键值对
     *
     * @param s
     *            从OAuth头部中获取的String
     */
    public static Map<String, String> parseMapFromString(String s) {
        // Splits on ',' and then on '=', keeping only the first two pieces. For example,
        // oauth_version="1.0", oauth_nonce="ab" gives {oauth_version=1.0, oauth_nonce=ab}.
        String[] tmp = s.split(",");
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < tmp.length; i++) {
            String[] tmp2 = tmp[i].split("=");
            // substring drops the first and last characters, which are the surrounding quotes. The
            // key is trimmed to remove the space that follows each comma.
            map.put(tmp2[0].trim(), tmp2[1].substring(1, tmp2[1].length() - 1));
        }
        return map;
    }

    /**
     * 以POST方式向WeiBo API发送请求
     *
     * @param url
     *            WeiBo API,例如：https://open.t.qq.com/api/statuses/user_timeline
     * @param query
     *            HTTP请求中的参数通常包括OAuth参数和其它参数
     */
    public static String httpPost(String url, String query) throws Exception {
        // Sends query as the request body and returns the reply text. This is the sender for every
        // QQ request in this class.
        URL postURL = null;
        HttpURLConnection http = null;
        // The body bytes come from the platform default charset, and the same array supplies
        // Content-Length, so the header always matches what is written.
        byte[] data = query.getBytes();
        try {
            postURL = new URL(url);
            http = (HttpURLConnection)postURL.openConnection();
            // TIME_OUT, 6000 ms, limits only how long the connection may take to open.
            http.setConnectTimeout(TIME_OUT);
            http.setDoOutput(true);
            http.setDoInput(true);
            // 不使用缓存
            http.setUseCaches(false);
            http.setRequestMethod(METHOD_POST);
            http.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            http.setRequestProperty("Charset", CHARTSET);
            http.setRequestProperty("Content-Length", String.valueOf(data.length));
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.connect();
            DataOutputStream outStream = new DataOutputStream(http.getOutputStream());
            outStream.write(data);
            outStream.flush();
            outStream.close();
            int responseCode = http.getResponseCode();
            // A status other than 200 does not throw. It returns the fixed prefix plus the code,
            // for example the prefix followed by 403, so callers must inspect the text.
            if (responseCode == HTTP_OK) {
                return getResponse(http.getInputStream());
            }
            else {
                return "\u6769\u65bf\u6d16\u942e\u4f8a\u7d30" + responseCode;
            }
        } catch (Exception e) {
            // Exceptions are passed on to the caller unchanged, and the finally block still
            // disconnects.
            throw e;
        } finally {
            http.disconnect();
        }

    }

    /**
     * 获取指定输入流的信息
     */
    private static String getResponse(InputStream in) throws IOException {
        //用于缓存
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads up to BUFFER (8192) bytes at a time until read returns -1, so the whole stream is
        // collected before decoding.
        byte[] b = new byte[BUFFER];
        // 读取请求返回信息
        for (int length = 0; (length = in.read(b)) != -1;) {
            bos.write(b, 0, length);
        }
        byte[] result = bos.toByteArray() ;
        // Decodes with the platform default charset, not CHARTSET.
        return  new String(result);

    }
}
