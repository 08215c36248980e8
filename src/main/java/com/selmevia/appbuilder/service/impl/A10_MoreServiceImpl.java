/*
 * Builds the "More" menu and routes its clicks. loadList takes the column list from the bundled
 * config.json, drops the first four columns and appends "设置" when push or share is enabled, then
 * "策划支持". It keeps a parallel items list with null at each fixed entry, so one click position
 * indexes both lists. Fixed entries are matched by label. Columns are handled by type: QR scan and
 * phone are dealt with inline, and getSkipclass resolves every other type to an activity Intent.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.selmevia.appbuilder.ET06513150EW935.A02_HomeActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListGripViewActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListSingleActivity;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A05_SingleHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.A06_ReviewSubmitActivity;
import com.selmevia.appbuilder.ET06513150EW935.A11_SettingActivity;
import com.selmevia.appbuilder.ET06513150EW935.M02_MapsActivity;
import com.selmevia.appbuilder.ET06513150EW935.M04_RssReaderActivity;
import com.selmevia.appbuilder.ET06513150EW935.M05_wapActivity;
import com.selmevia.appbuilder.ET06513150EW935.M06_TitleBarActivity;
import com.selmevia.appbuilder.ET06513150EW935.M07_AboutUsActivity;
import com.selmevia.appbuilder.ET06513150EW935.M_ListViewArrayAdapter;
import com.selmevia.appbuilder.pojo.AppConfigInfo;
import com.selmevia.appbuilder.pojo.TcolumnList;
import com.selmevia.appbuilder.qq.activity.QQListViewActivity;
import com.selmevia.appbuilder.service.A10_MoreService;
import com.selmevia.appbuilder.sohu.activity.SohoListViewActivity;
import com.selmevia.appbuilder.w163.activity.W163ListViewActivity;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.weibo.sina.ListViewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class A10_MoreServiceImpl implements A10_MoreService{

	 private ActivityGroup context = null;

	public A10_MoreServiceImpl(ActivityGroup context){
		this.context = context;
	}
	@Override
	public Integer loadList(ListView listView ,String loadType,LinearLayout layout,RelativeLayout relativeLayout) {
		final List<String> list = new ArrayList<String>();
		// Null when config.json has no columns or fails to parse; in that case only the fixed
		// entries are shown.
		final List<TcolumnList> items = getAppConfigFromSDCard();
		if(items == null){
			List<TcolumnList> emptyItems = new ArrayList<TcolumnList>();
			// "设置" appears only when CommonUtils reports push or share as enabled, while "策划支持" is
			// added in every case.
			if(CommonUtils.isPush(context) || CommonUtils.isShare(context)){
				list.add("设置");
				emptyItems.add(null);
			}
			list.add("策划支持");
			emptyItems.add(null);
			listView.setAdapter(new M_ListViewArrayAdapter(context,list));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int flag,
						long id) {
					// Entries are matched by their label text, not by their position.
					if(list.get(flag).equals("策划支持")){
						context.startActivity(new Intent(context, M07_AboutUsActivity.class));
					}else if(list.get(flag).equals("设置")){
						context.startActivity(new Intent(context, A11_SettingActivity.class));
					}
				}
			});
		}else{
			// The first four columns are skipped. With 6 columns, 4 are removed and 2 are listed;
			// with 1 to 4 columns, all are removed and only the fixed entries remain.
			if(items != null && items.size() > 4){
				for (int i = 0; i < 4; i++) {
					items.remove(0);
				}
			}else if(items != null && items.size() > 0){
				Log.v("测试", "items.size()------>"+items.size());
				// Removing a list from itself empties it.
				items.removeAll(items);
			}
			if(items != null){
				for (TcolumnList ll :items) {
					list.add(ll.getName());
				}
			}

			if(CommonUtils.isPush(context) || CommonUtils.isShare(context)){
				list.add("设置");
				// A null in items for each fixed label keeps items aligned with list. For example,
				// two columns with push on give list [c1, c2, 设置, 策划支持] and items [c1, c2, null,
				// null].
				items.add(null);
			}
			list.add("策划支持");
			items.add(null);
			listView.setAdapter(new M_ListViewArrayAdapter(context,list));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int flag,
						long id) {
					// Labels are checked first, so a column whose name equals one of these labels
					// opens that fixed screen instead of its own target.
					if(list.get(flag).equals("策划支持")){
						context.startActivity(new Intent(context, M07_AboutUsActivity.class));
					}else if(list.get(flag).equals("设置")){
						context.startActivity(new Intent(context, A11_SettingActivity.class));
					}else if("m_erweima".equals(items.get(flag) != null?(items.get(flag).getType() == null?null:items.get(flag).getType()):null)){//二维码
							// Reports the QR scan to ComponentLog.aspx with this column's id on a
							// background thread. The response is only printed, and the scanner
							// opens without waiting for it.
							new Thread(new Runnable() {
							public void run() {
								String id = items.get(flag).getId();
								Map<String, String> map = new HashMap<String, String>();
								map.put("type", "m_erweima");
								map.put("id", id);
								JsonUtil jsonUtil = new JsonUtil();
								String json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(context,CommonUtils.getServerPath(context)+"ComponentLog.aspx", map,false);
								System.out.println("fangwenyixia1 fanhui--->"+json);
							}
						}).start();
							context.startActivity(new Intent(context, CaptureActivity.class));
					}else if("m_tel".equals(items.get(flag) != null?(items.get(flag).getType() == null?null:items.get(flag).getType()):null)){//电话
							// For phone columns, getBaoliu holds the number that is shown in the
							// confirmation dialog and used in the tel: URI.
							AlertDialog.Builder connect = new AlertDialog.Builder(context);
							connect.setMessage("确定拨打("+items.get(flag).getBaoliu()+")吗？").setPositiveButton("拨打", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The same log call as for the QR entry, sent only after the
									// user confirms.
									new Thread(new Runnable() {
										public void run() {
											String id = items.get(flag).getId();
											Map<String, String> map = new HashMap<String, String>();
											map.put("type", "m_tel");
											map.put("id", id);
											JsonUtil jsonUtil = new JsonUtil();
											String json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(context,CommonUtils.getServerPath(context)+"ComponentLog.aspx", map,false);
											System.out.println("fangwenyixia1 fanhui--->"+json);
										}
									}).start();
									// ACTION_CALL places the call directly rather than opening the
									// dialer; it runs only from the dialog's positive button.
									Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:" +items.get(flag).getBaoliu()));
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null);
							connect.create().show();
					}else if(items != null && items.get(flag) != null){
						// Any other non-null column goes through getSkipclass to resolve its
						// target activity.
						Intent intent = getSkipclass(items,flag,context);
						// isMore 2 makes A04_ImgListServiceImpl read "item" as a TcolumnList.
						// Unmatched types yield an Intent with no component set, which opens nothing.
						if(intent.getComponent() != null){
							context.startActivity(intent.putExtra("isMore", 2).putExtra("Title",items.get(flag).getName()).putExtra("item", items.get(flag)));
						}
					}
				}
			});
		}
		return 1;
	}
	/**
	 * Maps a column to an activity Intent. A memo of "2" sends every type except m_jiugongge to
	 * M06_TitleBarActivity. Otherwise each type is tested in turn against its own activity, and
	 * because the types differ, at most one test matches. A type with no match leaves the Intent
	 * without a class.
	 */
	private Intent getSkipclass(List<TcolumnList> items, int flag,ActivityGroup context) {
		Log.v("测试", "items.get(flag).getType()"+items.get(flag).getType());
		Intent intent = new Intent();
		// Applied before the memo test. No later check matches m_jiugongge, so the column keeps
		// this target whatever its memo.
		if("m_jiugongge".equals(items.get(flag).getType())){ //九宫格
			intent.setClass(context, A03_TextListGripViewActivity.class).putExtra("id", items.get(flag).getId());
		}
		if(items.get(flag).getMemo().equals("2")){
			if("m_jiugongge".equals(items.get(flag).getType())){ //九宫格
				intent.setClass(context, A03_TextListGripViewActivity.class).putExtra("id", items.get(flag).getId());
			}else{
				intent.setClass(context, M06_TitleBarActivity.class).putExtra("id", items.get(flag).getId());
			}
		}
		else{
			if("m_home".equals(items.get(flag).getType())){ //首页
				// m_home passes the memo under the key "mome".
				intent.setClass(context, A02_HomeActivity.class).putExtra("mome", items.get(flag).getMemo());
			} 
			if("m_infolist".equals(items.get(flag).getType())){ //列表(单层)
				intent.setClass(context, A03_TextListSingleActivity.class).putExtra("item", items.get(flag)).putExtra("id", items.get(flag).getId()).putExtra("type", items.get(flag).getType());
			}
			
			// No extras are added here; the caller adds item, isMore and Title to every Intent
			// that resolves to an activity.
			if("m_piclist".equals(items.get(flag).getType())){ //列表(含图)
				intent.setClass(context, A04_ImgListActivity.class);
			}
			// m_review and m_message both open A06_ReviewSubmitActivity; only m_message passes an
			// id.
			if("m_review".equals(items.get(flag).getType())){ //活动报名
				intent.setClass(context, A06_ReviewSubmitActivity.class);
			}
			if("m_singlepage".equals(items.get(flag).getType())){ //单页
				intent.setClass(context, A05_SingleHtmlActivity.class).putExtra("id", items.get(flag).getId()).putExtra("mainTitle", items.get(flag).getName()).putExtra("type", items.get(flag).getType());
			}
			if("m_weibo".equals(items.get(flag).getType())){ //新浪微博
				// getBaoliu carries a value that depends on the type: the nick for the weibo
				// types, rssUrl for m_rss, info for m_map and url for m_wap.
				intent.setClass(context, ListViewActivity.class).putExtra("nick", items.get(flag).getBaoliu()).putExtra("Title", items.get(flag).getName()).putExtra("id", items.get(flag).getId());
			}
			if("m_weibo_163".equals(items.get(flag).getType())){ //网易微博
				intent.setClass(context, W163ListViewActivity.class).putExtra("nick", items.get(flag).getBaoliu()).putExtra("Title", items.get(flag).getName()).putExtra("id", items.get(flag).getId());
			}
			if("m_weibo_qq".equals(items.get(flag).getType())){ //腾讯微博
				intent.setClass(context, QQListViewActivity.class).putExtra("nick", items.get(flag).getBaoliu()).putExtra("Title", items.get(flag).getName()).putExtra("id", items.get(flag).getId());
			}
			if("m_weibo_sohu".equals(items.get(flag).getType())){ //搜狐微博
				intent.setClass(context, SohoListViewActivity.class).putExtra("nick", items.get(flag).getBaoliu()).putExtra("Title", items.get(flag).getName()).putExtra("id", items.get(flag).getId());
			}
			if("m_rss".equals(items.get(flag).getType())){ //rss阅读器
				intent.setClass(context, M04_RssReaderActivity.class).putExtra("rssUrl", items.get(flag).getBaoliu()).putExtra("Title",items.get(flag).getName()).putExtra("id", items.get(flag).getId());
			}
			if("m_map".equals(items.get(flag).getType())){ //地图信息
				intent.setClass(context, M02_MapsActivity.class).putExtra("info",items.get(flag).getBaoliu()).putExtra("Title",items.get(flag).getName()).putExtra("id", items.get(flag).getId());
			}
			if("m_message".equals(items.get(flag).getType())){ //留言板
				intent.setClass(context, A06_ReviewSubmitActivity.class).putExtra("id", items.get(flag).getId());
			}
			if("m_wap".equals(items.get(flag).getType())){ //Wap访问
				intent.setClass(context, M05_wapActivity.class).putExtra("url", items.get(flag).getBaoliu()).putExtra("id", items.get(flag).getId());
			}
		}
		return intent;
	}
	
	/**
	 * 读取assets中config.json内容，解析成AppConfigInfo类的内容，返回其中的栏目列表。
	 */

	public List<com.selmevia.appbuilder.pojo.TcolumnList> getAppConfigFromSDCard(){
		// Reads config.json from the app's assets, not from external storage, and returns the
		// first parsed entry's columns or null.
		String config = getConfig("config.json",context);
        Type listType = new TypeToken<LinkedList<AppConfigInfo>>(){}.getType(); 
        Gson gson = new Gson();
        List<AppConfigInfo> list = null;
		try {
			// Brackets make the single config object parse as a one-element list.
			list = gson.fromJson("["+config+"]", listType);
		} catch (Exception e) {
			Log.e("测试", "解析本地 R.raw.config 出错");
			return null;
		}
        
		List<TcolumnList> data = list.get(0).getColumns();
        
		// An empty column list becomes null, so loadList falls back to the fixed entries.
		return data != null  && data.size() > 0 ? data : null ;
	}
	
	/**
	 * Reads an asset as GB2312 text and joins its lines with no separator, so line breaks are
	 * dropped. On IOException it returns whatever was read before the failure.
	 */
	private String getConfig(String fileName,Context mContext){
		StringBuffer sb = new StringBuffer();         
        AssetManager am = mContext.getResources().getAssets();
        try {
            InputStream is =  am.open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader((is), "GB2312"));
            String line = null;              
            while ((line = br.readLine()) != null) {                     
                sb.append(line);                                     
            }             
        } catch (IOException e) {
            e.printStackTrace();
        }         
        return sb.toString();     
    }
}
