/*
 * Static helpers for an Android app: they read a bundled config.json to build server URLs and
 * feature flags, and they send HTTP requests and return the reply bodies as strings. They also
 * check connectivity, write and read local files, show toasts, scale and save bitmaps, and map
 * column items to Intents. Most config getters call getAppConfigInfo, which calls getConfig to
 * read the asset, wraps it as a JSON array, parses it with Gson and reads entry 0. No state is
 * kept between calls, so each call reads and parses the asset again.
 */
package com.selmevia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.A02_HomeActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListSingleActivity;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A05_SingleHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.A06_ReviewListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A06_ReviewSubmitActivity;
import com.selmevia.appbuilder.ET06513150EW935.M02_MapsActivity;
import com.selmevia.appbuilder.ET06513150EW935.M04_RssReaderActivity;
import com.selmevia.appbuilder.ET06513150EW935.M05_wapActivity;
import com.selmevia.appbuilder.pojo.AppConfigInfo;
import com.selmevia.appbuilder.pojo.Module;
import com.selmevia.appbuilder.pojo.TcolumnListItems;
import com.selmevia.appbuilder.qq.activity.QQListViewActivity;
import com.selmevia.appbuilder.sohu.activity.SohoListViewActivity;
import com.selmevia.appbuilder.w163.activity.W163ListViewActivity;
import com.selmevia.weibo.sina.ListViewActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

public class CommonUtils {
	/**
	 * Reads and parses the whole config asset on every call and takes entry 0, so config.json must
	 * parse to at least one object. A parse failure leaves the list null.
	 */
	public static String getCompanyName(Context context){			
		List<AppConfigInfo> configList = getAppConfigInfo(context);
		AppConfigInfo in = configList.get(0);  			
		return in.getCompanyName();
	}
	/**
	 * Same lookup as getCompanyName, returning the agent name field.
	 */
	public static String getagentName(Context context){			
		List<AppConfigInfo> configList = getAppConfigInfo(context);
		AppConfigInfo in = configList.get(0);  			
		return in.getAgentName();		
		
	}
	public static String getServerPath(Context context){			
		List<AppConfigInfo> configList = getAppConfigInfo(context);
		AppConfigInfo in = configList.get(0);  			
		// Builds the API base from two config fields. For serverPath "srv/" and API "a1" the
		// result is "srv/API/a1/", so serverPath must already end with a slash.
		return in.getServerPath()+"API/"+in.getAPI()+"/";
	}
	public static String getServerPathbase(Context context){			
		List<AppConfigInfo> configList = getAppConfigInfo(context);
		AppConfigInfo in = configList.get(0);  			
		return in.getServerPath();
	}
	public static String getServerPagePath(Context context){
		
		List<AppConfigInfo> configList = getAppConfigInfo(context);
		AppConfigInfo in = configList.get(0);  			
		// Same shape as getServerPath with "pages/" in place of "API/": "srv/" and "a1" give
		// "srv/pages/a1/".
		return in.getServerPath()+"pages/"+in.getAPI()+"/";			
	}

	/**
	 * Returns the same value as getServerPathbase; it differs only in taking an Activity.
	 */
	public static String getServerPathSubmit(Activity context){			
		List<AppConfigInfo> configList =  getAppConfigInfo(context);
		AppConfigInfo in = configList.get(0);  			
		return in.getServerPath();
	}
	
	public static String getServerImagePath(Context context){
		List<AppConfigInfo> configList =  getAppConfigInfo(context);
		AppConfigInfo in = configList.get(0);  			
		// Thumbnail base is serverPath, then imagePath, then the fixed "320x320/" folder, e.g.
		// "srv/" plus "img/" gives "srv/img/320x320/".
		return in.getServerPath()+in.getImagePath()+"320x320/";
	}

	public static String getServerBigImagePath(Context context){
		List<AppConfigInfo> configList =  getAppConfigInfo(context);
		AppConfigInfo in = configList.get(0);  			
		// Same as getServerImagePath but with the "600x600/" folder.
		return in.getServerPath()+in.getImagePath()+"600x600/";
	}
	/**
	 * Overload resolution picks this version whenever the argument's static type is Activity; its
	 * body matches the Context version.
	 */
	public static List<AppConfigInfo> getAppConfigInfo(Activity context) {
		String json = getConfig("config.json", context);
		Type type = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list = null;
		try{
			Gson gson = new Gson();
			// config.json holds a single JSON object, so wrapping it in brackets turns it into a
			// one-element array that Gson reads as a LinkedList: {"id":"7"} becomes [{"id":"7"}],
			// a list of size 1.
			list = gson.fromJson("[" + json + "]", type);
		}catch (Exception e) {
			// On a parse error the method logs and returns null rather than an empty list.
			Log.e("测试", "解析本地 R.raw.config 出错");
		}
		return list;
	}


	/**
	 * Parses the config the same way, returns null on a parse error, and otherwise returns the id
	 * of entry 0.
	 */
	public static String getPid(Context context) {
		String json = getConfig("config.json", context);
		Type type = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson("[" + json + "]", type);
		}catch (Exception e) {
			Log.e("测试", "解析本地 R.raw.config 出错");
			return null;
		}
		// Requires at least one entry: an empty asset wraps to "[]", which parses to an empty
		// list, and get(0) then throws.
		return list.get(0).getId();
	}
	
	
	
	public static List<AppConfigInfo> getAppConfigInfo(Context context) {
		String json = getConfig("config.json", context);
		Type type = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list = null;
		try{
			Gson gson = new Gson();
			list = gson.fromJson("[" + json + "]", type);
		}catch (Exception e) {
			Log.e("测试", "解析本地 R.raw.config 出错");
		}
		return list;
	}
	/**
	 * Ignores its argument and the config and always returns true.
	 */
	public static boolean isWeibo(Activity context) {
		return true;
	}
	/**
	 * Searches entry 0's module list for a module named exactly "m_push", matching case. A parse
	 * error, a null module list or no match gives false.
	 */
	public static boolean isPush(Activity context) {
		String json = getConfig("config.json", context);
		Type type = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list = null;
		try{
			Gson gson = new Gson();
			list = gson.fromJson("[" + json + "]", type);
		}catch (Exception e) {
			Log.e("测试", "解析本地 R.raw.config 出错");
			return false;
		}
		if(list.get(0).getModule() != null) {
			for(Module in : list.get(0).getModule()){
				// Each module's name must be non-null, because equals is called on it.
				if(in.getName().equals("m_push")){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Same search as isPush, using the name "m_share".
	 */
	public static boolean isShare(Activity context) {
		String json = getConfig("config.json", context);
		Type type = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list = null;
		try{
			Gson gson = new Gson();
			list = gson.fromJson("[" + json + "]", type);
		}catch (Exception e) {
			Log.e("测试", "解析本地 R.raw.config 出错");
			return false;
		}
		if(list.get(0).getModule() != null) {
			for(Module in : list.get(0).getModule()){
				if(in.getName().equals("m_share")){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Context overload of isPush with the same logic; callers holding an Activity bind to the
	 * Activity version instead.
	 */
	public static boolean isPush(Context context) {
		String json = getConfig("config.json", context);
		Type type = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list = null;
		try{
			Gson gson = new Gson();
			list = gson.fromJson("[" + json + "]", type);
		}catch (Exception e) {
			Log.e("测试", "解析本地 R.raw.config 出错");
			return false;
		}		
		if(list.get(0).getModule() != null) {
			for(Module in : list.get(0).getModule()){
				if(in.getName().equals("m_push")){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Context overload of isShare with the same logic.
	 */
	public static boolean isShare(Context context) {
		String json = getConfig("config.json", context);
		Type type = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list = null;
	try{
		Gson gson = new Gson();
		list = gson.fromJson("[" + json + "]", type);
	}catch (Exception e) {
		Log.e("测试", "解析本地 R.raw.config 出错");
		return false;
	}		
		if(list.get(0).getModule() != null) {
			for(Module in : list.get(0).getModule()){
				if(in.getName().equals("m_share")){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Looks for a module named "Map" with a capital M, unlike the lower-case "m_push" and
	 * "m_share" keys.
	 */
	public static boolean isMap(Activity context) {
		String json = getConfig("config.json", context);
		Type type = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType();
		List<AppConfigInfo> list = null;
	try{
		Gson gson = new Gson();
		list = gson.fromJson("[" + json + "]", type);
	}catch (Exception e) {
		Log.e("测试", "解析本地 R.raw.config 出错");
		return false;
	}		
		if(list.get(0).getModule() != null) {
			for(Module in : list.get(0).getModule()){
				if(in.getName().equals("Map")){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reads a file from the app's assets and decodes it as GB2312, so config.json must be stored
	 * in that encoding; plain ASCII content reads the same either way.
	 */
	public static String getConfig(String file, Context context) {
		StringBuffer sb = new StringBuffer();		
		// 打开文件	
		AssetManager  am = context.getResources().getAssets();  
		try {			
			InputStream is = am.open(file); 	

			// 获取BufferedReader对象
			BufferedReader br = 

			new BufferedReader(new InputStreamReader(is, "GB2312"));

			String line;

			// 读取文件
			while ((line = br.readLine()) != null) {
				// readLine drops line terminators, so lines are joined with nothing between them.
				// JSON survives this, but a line break inside a string value disappears.
				sb.append(line);
			}

		} catch (IOException e) {
			// An IOException, such as a missing asset, is only printed, and the method returns
			// whatever was read so far, possibly nothing.
			e.printStackTrace();
		}

		return sb.toString();
	}
	
	/**
	 * Sends a form-encoded POST and returns the body as one string. It returns the literal "error"
	 * when the URL is rejected, encoding fails, the request throws or there is no entity. The
	 * status code is not checked, so any reply body is returned.
	 */
	public static String getServerData(String URL, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		String resultStr = "error";
		// 客户端的请求指定了URL以及参数
		HttpPost request = null;
		try {
			// HttpPost throws IllegalArgumentException for text that is not a valid URI, for
			// example one containing a space.
			request = new HttpPost(URL);
		}catch(IllegalArgumentException e) {
			return resultStr;
		}
		// 设置参数
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		// With null params no entity is set, and the POST goes out with an empty body.
		if (params != null) {
			Set<String> keys = params.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				formParams.add(new BasicNameValuePair(key, params.get(key)));
			}
			try {
				request.setEntity(new UrlEncodedFormEntity(formParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "error";
			}
		}
		HttpClient client = new DefaultHttpClient();
		/**
		 * 请求超时 ConnectionTimeOut 1分钟 SocketTimeOut 1分钟
		 */
		HttpParams httpParameters = client.getParams();
		// 1000 * 60 * 1 = 60,000 ms, used for both the connect timeout and the socket read
		// timeout.
		int connectionTimeOut = 1000 * 60 * 1;
		int socketTimeOut = 1000 * 60 * 1;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				connectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeOut);
		HttpResponse response = null;
		try {
			// 发送HTTP POST请求
			response = client.execute(request);
			if (response == null) {
				return "error";
			}
		} catch (ClientProtocolException e) {
			return resultStr;
		} catch (IOException e) {
			return resultStr;
		} catch (IllegalArgumentException e) {
			return resultStr;
		}
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader reader = null;
			try {
				// 获取输入流

				reader = new BufferedReader(new InputStreamReader(entity
						.getContent(), "UTF-8"), 8 * 1024);

			} catch (IllegalStateException e) {
				return resultStr;
			} catch (IOException e) {
				return resultStr;
			}
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// Lines are concatenated without separators, so a multi-line body comes back
					// as a single line.
					sb.append(line);
				}
				reader.close();
			} catch (IOException e) {
				return resultStr;
			}

			resultStr = sb.toString();
		} else {
			resultStr = "error";
		}
		return resultStr;
	}

	/**
	 * 取文件中对应的内容集合
	 * 
	 * @param context
	 * @param jsonFileId
	 * @return
	 */
	public static String getJsonByFile(Context context, int jsonFileId) {

		// Unlike getConfig, this reads in 1024-char chunks, so line breaks are kept; the raw
		// resource is decoded as GB2312.
		InputStream inputStream = context.getResources().openRawResource(jsonFileId);

		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(
					inputStream, "gb2312"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the raw stream in every case, including after a decode or read error; the
			// text gathered before the error is still returned.
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return writer.toString();
	}
	
	/**
	 * 检测是否连接网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Activity context) {
		// Uses the application context for the system service. The result is true only when an
		// active network exists and reports isAvailable(), and false when the service or the
		// active network is null. Reading it needs the network-state permission.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		boolean result = false;
		if (mConnectivityManager == null) {
			result = false;
		} else {
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				if (mNetworkInfo.isAvailable()) {
					result = true;
				}
			}
		}

		return result;

	}
	
	/**
	 * 检测是否连接网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		// Context overload with the same checks.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		boolean result = false;
		if (mConnectivityManager == null) {
			result = false;
		} else {
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				if (mNetworkInfo.isAvailable()) {
					result = true;
				}
			}
		}

		return result;

	}
	
	/**
	 * Probes each comma-separated host by fetching its version.txt and returns "host|line" for the
	 * fastest good reply. A reply is good when its first line is non-null and does not contain
	 * "html".
	 */
	public static String getFastServer(String serverStr){	
		String[] allserver =null;
		// A lone host gets a trailing comma so split still yields an array: "a" becomes "a," and
		// splits to ["a"] because trailing empty strings are dropped. "a,,b" gives ["a","","b"],
		// and the empty item is skipped below.
		if(serverStr.indexOf(",")!=-1) allserver = serverStr.split(",");
		else allserver = (serverStr+",").split(",");
		URL versionUrl = null;
		InputStreamReader isr;
		// Both strings start as the text "null". When no probe is good, every probe leaves
		// versionStr as "null", so the result is "null|null".
		String versionStr = "null";
		String fastSer = "null";
		Integer fastTime = null;
		Log.v("测试服务器连接","服务器总数=>"+allserver.length);
		for(int i=0;i<allserver.length;i++){
			
			//跳过为空的项
			if(allserver[i].equals("")) {Log.v("测试服务器连接","第"+i+"个服务器=>空");continue;}
			else Log.v("测试服务器连接","第"+i+"个服务器=>"+allserver[i]);
			
			String httpUrl = "http://"+allserver[i]+"/version.txt";
			Log.v("测试服务器连接","第"+i+"个服务器httpUrl=>"+httpUrl);
			//生成url对象
			try{   
				versionUrl = new URL(httpUrl);   
			}catch(MalformedURLException e){ 
				Log.v("测试服务器连接","创建url对象错误");
			}  
			if(versionUrl == null) continue;
			// Timing starts before the connection opens and stops after the first line is read. It
			// therefore covers connecting, the request and the first read, for example 120 ms for
			// a quick host.
			long currentTime = System.currentTimeMillis();  
			try{					
				 HttpURLConnection conn = (HttpURLConnection)versionUrl.openConnection();   
				 
				 // Only the connect timeout of 6 s is set; the read uses the connection's default.
				 conn.setConnectTimeout(6000);    				 
				 isr = new InputStreamReader(conn.getInputStream());
				 BufferedReader br = new BufferedReader(isr); 
				 versionStr = br.readLine();
				  long  counter = System.currentTimeMillis();             				  
				 Log.v("测试服务器连接","第"+i+"个服务器=>Time="+Integer.parseInt(""+(counter - currentTime)));
				
				 //如果文件不为html格式文件则认为服务器已经打开
				 if(versionStr != null && versionStr.indexOf("html")==-1) {					 
					 //适合限于第一个服务器
					if(fastTime == null){
						// The first good server sets the baseline, and later ones replace it only
						// when strictly faster. On a tie the earlier host wins: times 80, 50 and
						// 50 keep the second host.
						fastTime  = Integer.parseInt(""+(counter - currentTime));
						fastSer = allserver[i];
					}
					else if(Integer.parseInt(""+(counter - currentTime)) < fastTime){
						fastTime  = Integer.parseInt(""+(counter - currentTime));
						fastSer = allserver[i];						
					}
				 }else{
					 // A null line or one containing "html" counts as a failed probe.
					 versionStr = "null";
				 }
				 					
			}catch(IOException e){   
				versionStr = "null";
				Log.v("测试服务器连接","文件不存在，读取失败");
			}  
			
			
		}
		Log.v("测试服务器连接","fastServer=>"+fastSer+":fastTime=>"+fastTime+":resultData=>"+versionStr);
		// The part after '|' comes from the last host probed, not necessarily the fastest one: for
		// good hosts a (fastest) then b, the result pairs a with b's version line.
		return fastSer+"|"+versionStr;		
	}
	
	/**
	 * Leaves an empty file at path either way, since an existing file is deleted and recreated.
	 * The parent directory must exist; otherwise createNewFile throws and the exception is only
	 * printed.
	 */
	public static void createFile(String path){
		File file = new File(path);
		
		if (!file.exists()) {
			// 文件不存在的话创建它
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			try {
				file.delete();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void print(String content,String path) {			
			FileWriter writer = null;
		BufferedWriter bwriter = null;
		try {
			// Opens in append mode, so each call adds to the end of the file.
			writer = new FileWriter(path,true);
			bwriter = new BufferedWriter(writer);
			// Each entry ends with "\n" and then the line separator from newLine(). "abc" is
			// written as abc followed by two line breaks, which leaves a blank line between
			// entries.
			content+="\n";
			bwriter.write(content);
			bwriter.newLine();
		bwriter.flush();
		bwriter.close();
		writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure, closes whatever was opened and ignores errors from closing.
			try {
		if (bwriter != null) bwriter.close();
		if (writer != null) writer.close();
			} catch (IOException e1) {
			}
		}
	}
	
	
	
	/**
	 * 从SDcard上读文件
	 * 
	 * @param filename
	 *            要读取的文件
	 */
	public static String readFileSdcard(String filename) {
	
		// Reads the whole file into a buffer sized by available() and decodes it as UTF-8. It
		// returns null on any exception, including a missing file.
		FileInputStream is = null;
		String logString = null;
		try {
			is = new FileInputStream(filename);
			byte[] b = new byte[is.available()]; // is.available()是取得文件大小
			is.read(b);
			
			logString = EncodingUtils.getString(b,"UTF-8");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logString;

	}
	
	/**
	 * Uses the same request, timeouts and "error" results as getServerData; the two bodies match
	 * line for line.
	 */
	public static String getServerResult(String URL, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		String resultStr = "error";
		// 客户端的请求指定了URL以及参数
		HttpPost request = null;
		try {
			request = new HttpPost(URL);
		}catch(IllegalArgumentException e) {
			return resultStr;
		}
		// 设置参数
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				formParams.add(new BasicNameValuePair(key, params.get(key)));
			}
			try {
				request.setEntity(new UrlEncodedFormEntity(formParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "error";
			}
		}
		HttpClient client = new DefaultHttpClient();
		/**
		 * 请求超时 ConnectionTimeOut 1分钟 SocketTimeOut 1分钟
		 */
		HttpParams httpParameters = client.getParams();
		int connectionTimeOut = 1000 * 60 * 1;
		int socketTimeOut = 1000 * 60 * 1;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				connectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeOut);
		HttpResponse response = null;
		try {
			// 发送HTTP POST请求
			response = client.execute(request);
			if (response == null) {
				return "error";
			}
		} catch (ClientProtocolException e) {
			return resultStr;
		} catch (IOException e) {
			return resultStr;
		} catch (IllegalArgumentException e) {
			return resultStr;
		}
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader reader = null;
			try {
				// 获取输入流

				reader = new BufferedReader(new InputStreamReader(entity
						.getContent(), "UTF-8"), 8 * 1024);

			} catch (IllegalStateException e) {
				return resultStr;
			} catch (IOException e) {
				return resultStr;
			}
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			} catch (IOException e) {
				return resultStr;
			}

			resultStr = sb.toString();
		} else {
			resultStr = "error";
		}
		return resultStr;
	}
	
	/**
	 * A size of 1 selects the short duration; any other value selects the long one. The toast sits
	 * at the bottom, 50 px up.
	 */
	public static void AlertShort(Activity activity,String msg,Integer size)
	{
		Toast msgToast = null;
		if(size==1){
			msgToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		}else{
			msgToast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		}
		msgToast.setGravity(Gravity.BOTTOM, 0, 50);
		msgToast.show();		
	}
	/**
	 * Context version of AlertShort, with a 60 px bottom offset instead of 50.
	 */
	public static void AlertShort2(Context activity,String msg,Integer size)
	{
		Toast msgToast = null;
		if(size==1){
			msgToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		}else{
			msgToast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		}
		msgToast.setGravity(Gravity.BOTTOM, 0, 60);
		msgToast.show();		
	}
	
	
	
	/**
	 * Formats the local time as year-month-day hour:minute:second. Time.month is 0-based, so the
	 * third month prints as 2, and no field is zero-padded, so seven minutes prints as 7.
	 */
	public static String GetTime()
	{
		
		Time t = new Time();
		
		t.setToNow();
		
		
		return t.year+"-"+t.month+"-"+t.monthDay+" "+t.hour+":"+t.minute+":"+t.second;
		
		
	}
	
	
	 /**
	  * Scales the whole bitmap by separate X and Y factors, so the aspect ratio is not kept:
	  * 200x100 to 100x100 gives factors 0.5 and 1.0. The true filter flag smooths the scaled
	  * pixels.
	  */
	 public static Drawable resizeImage(Bitmap BitmapOrg, int newWidth, int newHeight)   
	    {   
	  
	        int width = BitmapOrg.getWidth();   
	        int height = BitmapOrg.getHeight();   
	  
	  
	        // Float division; integer division would truncate 100/200 to 0.
	        float scaleWidth = ((float) newWidth) / width;   
	        float scaleHeight = ((float) newHeight) / height;   
	  
	  
	        Matrix matrix = new Matrix();   
	        matrix.postScale(scaleWidth, scaleHeight);   
	  
	  
	        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,   
	                height, matrix, true);   
	  
	  
	        return new BitmapDrawable(resizedBitmap);   
	    }   
	 
	 
	 
	 /**
	  * Same scaling as resizeImage, but returns the Bitmap itself instead of wrapping it in a
	  * Drawable.
	  */
	 public static Bitmap resizeImagertBit(Bitmap BitmapOrg, int newWidth, int newHeight)   
	    {   
	  
	        int width = BitmapOrg.getWidth();   
	        int height = BitmapOrg.getHeight();   
	  
	  
	        float scaleWidth = ((float) newWidth) / width;   
	        float scaleHeight = ((float) newHeight) / height;   
	  
	  
	        Matrix matrix = new Matrix();   
	        matrix.postScale(scaleWidth, scaleHeight);   
	  
	  
	        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,   
	                height, matrix, true);   
	  
	  
	        return  resizedBitmap;   
	    }  
	  
	 
	 /**
	  * Broadcasts an Intent with action "myexit" before finishing this activity, so any receiver
	  * registered for that action is notified.
	  */
	 public static void close(Activity activity){
	        Intent intent= new Intent();    
	        intent.setAction("myexit");    
	        activity.sendBroadcast(intent);   
			activity.finish();
	 }
	 
	 
	  /**
	   * path is used as a string prefix, so it must end with a separator: "dir/" plus "a.jpg"
	   * gives "dir/a.jpg". mkdir creates only one level, so the parent of path must already exist.
	   */
	  public static void saveFile(Bitmap bm, String fileName,String path) throws IOException {

	        File dirs = new File(path);

	        if (!dirs.exists())

	            dirs.mkdir();

	        

	        // Creates ".nomedia" inside path as a directory, not as a file.
	        File dirsnomedia = new File(path+".nomedia/");

	        if (!dirsnomedia.exists())

	        	dirsnomedia.mkdir();
	        

	        

	        File myCaptureFile = new File(path + fileName);

	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

	        // Writes JPEG at quality 80 whatever the file name's extension.
	        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

	        bos.flush();

	        bos.close();

	    }
	  
	  /**
	   * Creates only the last directory level; if a parent is missing, mkdir returns false and
	   * nothing is reported.
	   */
	  public static void createDir(String path) throws IOException{
	        File dirs = new File(path);

	        if (!dirs.exists())

	            dirs.mkdir();
	  }
	
	  /**
	   * True for any existing file or directory at path, not only for directories.
	   */
	  public static boolean checkDir(String path) throws IOException{
	       
	        
	        File myCaptureFile = new File(path);

	       return myCaptureFile.exists();

	    }
	  
	  
	  /**
	   * Sends a GET with a 5 s connect timeout. It returns the open stream only on status 200 and
	   * null for any other status, and the caller must close the returned stream.
	   */
	  public static InputStream getImageStream(String path) throws Exception{
	        URL url = new URL(path);
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	        conn.setConnectTimeout(5 * 1000);
	        conn.setRequestMethod("GET");
	        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
	            return conn.getInputStream();
	        }
	        return null;
	    }
	  
	  
	  
	  
	  /**
	   * Asks the Wi-Fi system service for the current connection info and returns its MAC address
	   * field.
	   */
	  public static String getLocalMacAddress( Context context ) { 
		    WifiManager wifi = (WifiManager) context.getSystemService( Context.WIFI_SERVICE ); 
		    WifiInfo info = wifi.getConnectionInfo(); 
		    return info.getMacAddress(); 
		} 
	  
	  /**
	   * Posts the pairs as a UTF-8 form and returns the body text. A 200 reply with no entity
	   * gives null.
	   */
	  public static String post(String url, NameValuePair... params) {
			String response = null;
			try {
				
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				
				for (NameValuePair p : params) {
					pairs.add(p);
				}
				
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
				HttpPost post = new HttpPost(url);
				post.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity he = httpResponse.getEntity();
					response = he == null ? null : EntityUtils.toString(he, "UTF-8");
				} else {
					// Any status other than 200 throws an unchecked exception, which none of the
					// catch blocks below catches, so it reaches the caller.
					throw new RuntimeException("请求失败");
				}
			} catch (UnsupportedEncodingException e) {

			} catch (ClientProtocolException e) {

			} catch (IOException e) {
				// ClientProtocolException extends IOException but is caught first, so it yields
				// null. Other I/O errors are rethrown wrapped in a RuntimeException.
				throw new RuntimeException("连接失败", e);
			}
			return response;
		}
	  
	  /**
	   * Enlarges control's touch area by 50 px on each side and hands the touches on from parent.
	   * Posting defers the work until parent's message queue runs, after layout, when getHitRect
	   * returns real bounds.
	   */
	  public static void ChangeClick(final View parent, final View control) {
	        parent.post(new Runnable() {
	            @Override
	            public void run() {
	                Rect delegateArea = new Rect();
	                // getHitRect reports the rectangle in the coordinates of control's parent, so
	                // control should be a direct child of parent for the rectangle to line up.
	                control.getHitRect(delegateArea);
	                delegateArea.left -= 50;
	                delegateArea.right += 50;
	                delegateArea.top -= 50;
	                delegateArea.bottom += 50;

	                // A view holds only one TouchDelegate, so a second call on the same parent
	                // replaces the first.
	                parent.setTouchDelegate(new TouchDelegate(delegateArea, control));
	            }
	        });
	    }
	  
	  
	  /**
	   * Renders the drawable at its intrinsic size. A non-opaque drawable gets ARGB_8888 to keep
	   * alpha, and an opaque one gets RGB_565 at half the bytes per pixel. A drawable without an
	   * intrinsic size reports -1, which createBitmap rejects.
	   */
	  public static Bitmap drawableToBitmap(Drawable drawable) {  
		    Bitmap bitmap = Bitmap
		                    .createBitmap(  
		                                    drawable.getIntrinsicWidth(),  
		                                    drawable.getIntrinsicHeight(),  
		                                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
		                                                    : Bitmap.Config.RGB_565);  
		    Canvas canvas = new Canvas(bitmap);  
		    // Bounds must be set before draw, so the drawable fills the whole new bitmap.
		    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable  
		                    .getIntrinsicHeight());  
		    drawable.draw(canvas);  
		    return bitmap;  
		}  
	  
	  /**
	   * Same existence check as checkDir, without the declared IOException.
	   */
	  public static boolean isCreate(String path){
		   File file = new File(path);
		   return file.exists();
	  }
	  
	  
	  /**
	   * Maps the item at position to an Intent by its type string. The checks are separate ifs,
	   * but each tests a different type value, so at most one applies. An unknown type returns a
	   * plain Intent with no target class, and position must be within the list.
	   */
	  public static Intent getSkipclass(List<TcolumnListItems> items,int position,Activity activity )
		{
		  Intent intent = new Intent();
			
			
			if("m_home".equals(items.get(position).getType()))
			{
			
				// The memo goes under the key "mome", so the receiving activity must read that
				// exact key.
				intent = new Intent(activity, A02_HomeActivity.class).putExtra("mome", items.get(position).getMemo());
			}
			
			// Because of short-circuiting, the memo is read only for "m_infolist" items and must
			// be non-null there. Memo "2" picks A03_TextListActivity; anything else picks
			// A03_TextListSingleActivity.
			if("m_infolist".equals(items.get(position).getType())&&items.get(position).getMemo().equals("2"))
			{
			
			
				intent = new Intent(activity, A03_TextListActivity.class);
			}
			else if("m_infolist".equals(items.get(position).getType()))
			{
				intent = new Intent(activity, A03_TextListSingleActivity.class);
			}
			if("m_piclist".equals(items.get(position).getType()))
			{
				intent = new Intent(activity, A04_ImgListActivity.class);
			}
			if("m_review".equals(items.get(position).getType()))
			{
				intent = new Intent(activity, A06_ReviewListActivity.class);
			}
			if("m_singlepage".equals(items.get(position).getType()))
			{
				intent = new Intent(activity, A05_SingleHtmlActivity.class);
			}
			if ("m_weibo".equals(items.get(position).getType()))
			{
				
				
				// The baoliu field is sent under a different key per type: "nick" for the weibo
				// variants, "rssUrl" for RSS, "info" for maps and "url" for wap and web.
				intent = new Intent(activity, ListViewActivity.class)
				.putExtra("Title", items.get(position).getName())
				.putExtra("nick", items.get(position).getBaoliu())
				.putExtra("id", items.get(position).getId());
			}
			
			
			if ("m_weibo_163".equals(items.get(position).getType()))
			{
				
				
				intent = new Intent(activity, W163ListViewActivity.class)
				.putExtra("nick", items.get(position).getBaoliu())
				.putExtra("Title", items.get(position).getName())
				.putExtra("id", items.get(position).getId());
				
			}

			if ("m_weibo_qq".equals(items.get(position).getType()))
			{
				
				
				intent = new Intent(activity, QQListViewActivity.class)
				.putExtra("nick", items.get(position).getBaoliu())
				.putExtra("Title", items.get(position).getName())
				.putExtra("id", items.get(position).getId());
				
			}

			if ("m_weibo_sohu".equals(items.get(position).getType()))
			{
				
				
				intent = new Intent(activity, SohoListViewActivity.class)
				.putExtra("nick", items.get(position).getBaoliu())
				.putExtra("Title", items.get(position).getName())
				.putExtra("id", items.get(position).getId());
				
			}

			if("m_rss".equals(items.get(position).getType()))
			{
			 
				intent = new Intent(activity, M04_RssReaderActivity.class)
				.putExtra("rssUrl", items.get(position).getBaoliu())
				.putExtra("Title", items.get(position).getName())
				.putExtra("id", items.get(position).getId());
				
			}
			if("m_map".equals(items.get(position).getType()))
			{
		    	 
			  
      			intent = new Intent(activity, M02_MapsActivity.class)
      			.putExtra("Title", items.get(position).getName())
			    .putExtra("info", items.get(position).getBaoliu())
			    .putExtra("id", items.get(position).getId());
      			
			
			}
			
			if("m_message".equals(items.get(position).getType()))
			{
        				
				 
      			// Message items pass only the id.
      			intent = new Intent(activity, A06_ReviewSubmitActivity.class)
      			.putExtra("id", items.get(position).getId());
      			
      			
			}
			if("m_wap".equals(items.get(position).getType()))
			{
			
				 
		      			intent = new Intent(activity, M05_wapActivity.class)
		      			.putExtra("url", items.get(position).getBaoliu())
		      			.putExtra("id", items.get(position).getId());
                       
			}
			if("m_web".equals(items.get(position).getType()))
			{
			
				 
		      			// "m_web" opens the same activity with the same extras as "m_wap".
		      			intent = new Intent(activity, M05_wapActivity.class)
		      			.putExtra("url", items.get(position).getBaoliu())
		      			.putExtra("id", items.get(position).getId());
                       
			}
			return intent;
		
	  }
	 

}
