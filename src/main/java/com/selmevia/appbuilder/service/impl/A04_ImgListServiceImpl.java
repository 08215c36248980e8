/*
 * Fills an image grid from a server list, asynchronously. loadGridView shows the loading layout
 * and starts a worker thread. The thread takes a type and id from the launching Intent, fetches
 * JSON with a fixed page size and parses it into the shared getNewsList field. It then posts a
 * message to a Handler made on the calling thread. The handler builds image URLs and titles from
 * the first parsed entry's inner list, sets the adapter and a click listener, and swaps the
 * layouts back; a click opens A04_ImgFlipperActivity with that item's id, type and title.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgFlipperActivity;
import com.selmevia.appbuilder.ET06513150EW935.M_A04_ImgList_GridViewAdapter;
import com.selmevia.appbuilder.pojo.TcolumnList;
import com.selmevia.appbuilder.pojo.TcolumnListItems;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.pojo.TextXinxi;
import com.selmevia.appbuilder.service.A04_ImgListService;
import com.selmevia.common.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class A04_ImgListServiceImpl implements A04_ImgListService {

	/**
	 * Written by a worker thread and read by the handler. It holds the latest fetch result, or
	 * null when the fetch or parse failed or produced no entries.
	 */
	List<TextXinxi>  getNewsList;
	
	/**
	 * Recreated on each loadGridView call; a worker posts its message to whichever Handler is
	 * stored here at the moment it sends.
	 */
	Handler handler ;
	
	private Activity context = null;
	
	public A04_ImgListServiceImpl(Activity context){
		this.context = context;
	}
	
	@Override
	public Integer loadGridView(final String url, final GridView gridView ,
			final LinearLayout ll,final RelativeLayout rel,String loadType) {
		ll.setVisibility(View.GONE);
		rel.setVisibility(View.VISIBLE);
		// A Handler built with no Looper argument binds to the calling thread's Looper, so
		// loadGridView must run on a thread with a Looper, normally the UI thread, for the grid
		// updates to happen there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					List<String> imageList = new ArrayList<String>();
					List<String>  imageNameList = new ArrayList<String>();
					// Only the first parsed entry's inner list is used. When the field is null or
					// that list is missing or empty, nothing in this branch runs and the loading
					// view stays visible.
					if(getNewsList != null && getNewsList.get(0).getList() != null && getNewsList.get(0).getList().size() !=0){
						
					for (TestXinxiList item : getNewsList.get(0).getList()){
						// Each URL is the server image path followed directly by titlePic, with no
						// separator added; for example, "P/" and "a.jpg" give "P/a.jpg".
						imageList.add(CommonUtils.getServerImagePath(context)+""+item.getTitlePic());
						Log.v("测试", "CommonUtils.getServerImagePath(context)-->"+CommonUtils.getServerImagePath(context));
						Log.v("测试", "ll.getTitlePic()"+item.getTitlePic());
						imageNameList.add(item.getTitle());
					}
					// URLs and titles are filled in the same loop, so index i in both lists and in
					// the source list refers to one item.
					gridView.setAdapter(new M_A04_ImgList_GridViewAdapter(context,imageList,imageNameList));
					final List<TextXinxi> shown = getNewsList;
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Bundle bundle = new Bundle();
							// Positions match the adapter because both read the same list in the
							// same order: the one the grid was filled from, whatever a later reload
							// leaves in the field.
							bundle.putString("id",shown.get(0).getList().get(position).getId());
							bundle.putString("type", shown.get(0).getList().get(position).getType());
							bundle.putString("Title", shown.get(0).getList().get(position).getTitle());
							context.startActivity( new Intent(context,A04_ImgFlipperActivity.class).putExtras(bundle));
						}
					});
					
					ll.setVisibility(View.VISIBLE);
					rel.setVisibility(View.GONE);
				}else{
					Toast.makeText(context, "暂无信息", 2000).show();
					ll.setVisibility(View.VISIBLE);
					rel.setVisibility(View.GONE);
				}
				}
			}
		};
		
		// isMore decides how the serialized "item" extra is cast: 1 means TcolumnListItems, and
		// any other value, including the default 0, means TcolumnList.
		int isLoadType = context.getIntent().getIntExtra("isMore",0);
		if(isLoadType == 1){
			final TcolumnListItems item = (TcolumnListItems)context.getIntent().getSerializableExtra("item");
			if(item != null){
				new Thread(new Runnable() {
					public void run() {
						String type = item.getType();		//从item对象里面获取传递过来的type
						String id = item.getId();		//从item对象里面获取传递过来的Id
						Map<String, String> map = new HashMap<String, String>();	//创建一个放数据的容器
						map.put("type", type);			//将type参数放进map容器里面
						map.put("id", id);				//将id参数放进map容器里面
						// The field is assigned before the message is sent, so the handler reads
						// this result when it runs.
						getNewsList = getNewsList(url,map);
						
						Message message = new Message();
						// arg1 is 1 whether or not the fetch succeeded; a failed or empty result
						// is told apart only by the list check in the handler.
						message.arg1 = 1;
						message.setTarget(handler);
						message.sendToTarget();
					}
				}).start();
			}else{
				// Without an "item" extra, type and id come from plain string extras of the same
				// Intent.
				new Thread(new Runnable() {
					public void run() {
						String type = context.getIntent().getStringExtra("type");		//从bundle对象里面获取传递过来的type
						String id = context.getIntent().getStringExtra("id");		//从bundle对象里面获取传递过来的Id
						Map<String, String> map = new HashMap<String, String>();	//创建一个放数据的容器
						map.put("type", type);			//将type参数放进map容器里面
						map.put("id", id);				//将id参数放进map容器里面
						getNewsList = getNewsList(url,map);
						
						Message message = new Message();
						message.arg1 = 1;
						message.setTarget(handler);
						message.sendToTarget();
					}
				}).start();
			}
		}else{
			final TcolumnList item = (TcolumnList)context.getIntent().getSerializableExtra("item");
			if(item != null){
				new Thread(new Runnable() {
					public void run() {
						String type = item.getType();		//从item对象里面获取传递过来的type
						String id = item.getId();		//从item对象里面获取传递过来的Id
						Map<String, String> map = new HashMap<String, String>();	//创建一个放数据的容器
						map.put("type", type);			//将type参数放进map容器里面
						map.put("id", id);				//将id参数放进map容器里面
						getNewsList = getNewsList(url,map);
						
						Message message = new Message();
						message.arg1 = 1;
						message.setTarget(handler);
						message.sendToTarget();
					}
				}).start();
			}else{
				new Thread(new Runnable() {
					public void run() {
						String type = context.getIntent().getStringExtra("type");		//从bundle对象里面获取传递过来的type
						String id = context.getIntent().getStringExtra("id");		//从bundle对象里面获取传递过来的Id
						Map<String, String> map = new HashMap<String, String>();	//创建一个放数据的容器
						map.put("type", type);			//将type参数放进map容器里面
						map.put("id", id);				//将id参数放进map容器里面
						Log.v("测试", "type-->"+type);
						Log.v("测试", "id-->"+id);
						getNewsList = getNewsList(url,map);
						Message message = new Message();
						message.arg1 = 1;
						message.setTarget(handler);
						message.sendToTarget();
					}
				}).start();
				}
		}
		// Returns at once, before the fetch finishes; the grid is filled later, when the handler
		// runs.
		return 1;
	}
	@Override
	public Integer loadGridView(String string, GridView gridView,
			LinearLayout layout, RelativeLayout relativeLayout, int flag,
			String loadType) {
		return 1;
	}
	
	
	/**
	 * 查询新闻列表
	 */
	private List<TextXinxi> getNewsList(String url,Map<String, String> map){
		// Writes into the caller's map, so every request asks for up to 50 entries.
		map.put("PageSize", "50");
		List<TextXinxi>s  = new ArrayList<TextXinxi>();
		JsonUtil jsonUtil = new JsonUtil();
		Log.v("测试", "A04_imgListurl-->"+url);
		Log.v("测试", "A04_imgListmap-->"+map);
		String json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(context, url, map,false);
		Log.v("测试", "A04_imgList本页的列表信息json-->"+json);
		Type listType = new TypeToken<LinkedList<TextXinxi>>(){}.getType(); 
		Gson gson = new Gson();
		List<TextXinxi> list = null;
		try {
			// Brackets make a single JSON object parse as a one-element list. A null response
			// makes trim throw, which the catch below handles.
			list = gson.fromJson("["+json.trim()+"]", listType);
		} catch (Exception e) {
			// list is still null at this point, so any parse failure returns null.
			return list;//json有可能为null
		}
		// An empty list is turned into null, so callers see a single value for no data.
		if((list!=null && list.size()!=0)){
			return list;
		}else{
			return null;
		}
	}
}
