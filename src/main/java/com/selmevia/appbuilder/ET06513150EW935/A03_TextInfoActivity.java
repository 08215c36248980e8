/*
 * Shows the detail of one text item. A background thread posts the id and type of the
 * TestXinxiList from the "info" extra to info.aspx and parses the reply into the shared infos
 * field. It then sends arg1 1 to the Handler, which runs on the main thread and shows the first
 * item's title and publish date. The Handler is created before the thread starts because
 * getNewsList may post 5 or 6 to it during the fetch. The share button, hidden unless
 * CommonUtils.isWeibo is true, sends the same text to M01_WeiboSendActivity for the chosen
 * service.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.common.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/****
 * 文本详情
 *
 */
@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class A03_TextInfoActivity extends A00_MyExitActivity{
	private TextView title = null;
	// Dispatches on arg1: 1 after the fetch, 5 for a server connection error, 6 for a network
	// error.
	Handler handler = null;
	// Written by the fetch thread and read on the main thread by the handler and the share
	// listener; it stays null until the fetch ends and after any failure.
	List<TestXinxiList> infos = null;
	private Button shareBtn = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a03_textinfo);
		title = (TextView)findViewById(R.id.textView);
		shareBtn = (Button)findViewById(R.id.shareBtn);
		if(getIntent().getIntExtra("titlebar", 0)==1){
			((RelativeLayout)findViewById(R.id.llbgasd)).setVisibility(View.GONE);
		}
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.arg1){
					case 1:
						// On failure getNewsList has already posted 5 or 6 and returned null, so
						// this check leaves the text unchanged after the error toast.
						if(infos!=null&&infos.size()>0){
							// "\r\n" puts the publish date on a second line under the title.
							title.setText(infos.get(0).getTitle()+"\r\n"+infos.get(0).getPublishDate());
						}
						break;
					case 5:
						Toast.makeText(A03_TextInfoActivity.this, getResources().getString(R.string.serverconnection_error),2000).show();
						break;
					case 6:
						Toast.makeText(A03_TextInfoActivity.this, getResources().getString(R.string.netWorkError), 2000).show();
					break;
					default:break;
				}
			}
		};
		new Thread(new Runnable(){
			@Override
			public void run() {
				//获得跳转过来的隐式对象
				TestXinxiList testXinxiList = 
						(TestXinxiList)A03_TextInfoActivity.this.getIntent().getSerializableExtra("info");
				Map<String,String> map = new HashMap<String, String>();
				map.put("id", testXinxiList.getId());
				map.put("type", testXinxiList.getType());
				infos = getNewsList(CommonUtils.getServerPath(A03_TextInfoActivity.this)
						+ "info.aspx", map);
				// Message 1 is sent even when the fetch failed; the handler's null check covers
				// that case.
				Message msg = new Message();
				msg.arg1 = 1;
				// The handler was created on the main thread in onCreate, so delivery moves the UI
				// update off this worker thread.
				msg.setTarget(handler);
				msg.sendToTarget();
			}
		}).start();
		// Only the visibility changes; the click listener below is still attached.
		if(!CommonUtils.isWeibo(this)){
			shareBtn.setVisibility(View.GONE);
		}
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to share until the fetch has brought the info.
				if(infos==null){
					return;
				}
				//选择分享到哪个微博
				new AlertDialog.Builder(A03_TextInfoActivity.this).setTitle("分享到")
						.setItems(new String[]{"新浪微博","腾讯微博","网易微博","搜狐微博"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(A03_TextInfoActivity.this,M01_WeiboSendActivity.class);
								// Built exactly like the text shown in the title view, so the
								// shared text matches the screen.
								intent.putExtra("info", infos.get(0).getTitle()+"\r\n"+infos.get(0).getPublishDate());
								// Maps the dialog row to the "which" extra: Sina, QQ, 163, Sohu.
								switch(which){
								case 0:
									startActivity(intent.putExtra("which", Constants.SINA));
									break;
								case 1:
									startActivity(intent.putExtra("which", Constants.QQ));
									break;
								case 2:
									startActivity(intent.putExtra("which", Constants.W163));
									break;
								case 3:
									startActivity(intent.putExtra("which", Constants.SOHU));
									break;
								}
							}
						}).setNegativeButton("取消", null).create().show();
				
			}			
		});
	}

	// Returns null on a connection error, a network error, an unreadable reply or an empty
	// result. It posts 5 or 6 itself, and errors are detected by comparing the whole response
	// with those localized strings.
	private List<TestXinxiList> getNewsList(String url,Map<String,String> map){
		// Replaced by the Gson result below; never returned as is.
		List<TestXinxiList> infos = new ArrayList<TestXinxiList>();
		JsonUtil json = new JsonUtil();
		String jsonResult = json.checkNetAndgetHttpJsonAndSaveSD(A03_TextInfoActivity.this, url, map, false);
		Log.v("测试", "访问相信信息接口返回的json--->"+jsonResult);
		if(getResources().getString(R.string.serverconnection_error).equals(jsonResult)){
			Message msg = new Message();
			msg.arg1 = 5;
			msg.setTarget(handler);
			msg.sendToTarget();
			return null;
		}
		if(getResources().getString(R.string.netWorkError).equals(jsonResult)){
			Message msg = new Message();
			msg.arg1 = 6;
			msg.setTarget(handler);
			msg.sendToTarget();
			return null;
		}else{
			Type listType = new TypeToken<LinkedList<TestXinxiList>>(){}.getType();
			Gson gson = new Gson();
			try{
				// Wrapping the reply in brackets turns a single object into a one-element list,
				// e.g. {"title":"a"} becomes [{"title":"a"}]. trim strips surrounding whitespace
				// first.
				infos = gson.fromJson("["+jsonResult.trim()+"]", listType);
			}catch(Exception e){
				// An unreadable reply (null when it does not decrypt) counts as no result.
				return null;
			}
			// A blank reply gives "[]" and so an empty list, which is also reported as no result.
			if(infos!=null&&infos.size()<=0){
				return	null;
			}
		}
		return infos;
	}
}
