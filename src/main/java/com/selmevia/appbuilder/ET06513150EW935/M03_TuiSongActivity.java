package com.selmevia.appbuilder.ET06513150EW935;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.pojo.PushInfo;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示服务器返回的推送信息
 */
@SuppressLint("HandlerLeak")
public class M03_TuiSongActivity extends A00_MyExitActivity {
	
	/**
	 * handler, pushInfo, textView, llbg and lbg are set up in onCreate. handleMessage reads them,
	 * so the handler must not receive a message before onCreate has assigned them.
	 */
	private Handler handler=null;
	private List<PushInfo> pushInfo=null;
	private TextView textView=null;
	private LinearLayout llbg=null;
	private RelativeLayout lbg=null;
	private Button gotoBtn=null;
	private Button closeBtn=null;
	private TextView nameTv=null;


	
	/**
	 * Shows the loading panel, fetches the push list on a worker thread, then the handler swaps in
	 * the content panel with the first entry's text.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m03_tuisong); 
        textView=(TextView) findViewById(R.id.textView);  
        nameTv=((TextView) findViewById(R.id.maintitletext));
        nameTv.setText(CommonUtils.getCompanyName(this));
        
        gotoBtn=(Button) findViewById(R.id.gotoBtn);
        gotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(M03_TuiSongActivity.this, A01_LoadingActivity.class);
				startActivity(intent);
			}
		});
        
        closeBtn=(Button) findViewById(R.id.killBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 Intent intent = new Intent();
			        intent.setAction("myexit");
			        sendBroadcast(intent);
			        finish();
			}
		});
        
        llbg=(LinearLayout) findViewById(R.id.llbg);
		lbg=(RelativeLayout) findViewById(R.id.llloading);
		// Content stays hidden and loading shows until the handler gets arg1 == 1.
		llbg.setVisibility(View.GONE);
		lbg.setVisibility(View.VISIBLE);
        
        // Created on the UI thread, so handleMessage runs there. The worker thread posts a message
        // instead of touching the views itself.
        handler =new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only arg1 == 1, the value set by the worker below, swaps the panels. Other
				// messages are ignored. An empty or missing push list leaves the text empty.
				if (msg.arg1==1) {
					llbg.setVisibility(View.VISIBLE);
					lbg.setVisibility(View.GONE);
					if (pushInfo!=null && pushInfo.size()>0) {
						textView.setText(pushInfo.get(0).getPushContent());
					}
				}
			}
        	
        };
        
        new Thread(new Runnable() {
			@Override
			public void run() {
				JsonUtil jsonUtil=new JsonUtil();
	    		String url =CommonUtils.getServerPath(M03_TuiSongActivity.this)+"push_02.aspx";
	    		HashMap<String, String> params=new HashMap<String, String>();
	    		String json=jsonUtil.checkNetAndgetHttpJsonAndSaveSD(M03_TuiSongActivity.this,url,params,false);
	    		Log.v("测试", "获取到的 推送信息-->"+json);	    		
	    		Type type=new TypeToken<LinkedList<PushInfo>>(){}.getType();
	    		Gson gson=new Gson();
	    		// pushInfo is written here and read in handleMessage. Sending the message after
	    		// this assignment keeps the read after the write.
	    		try {
	    			pushInfo=gson.fromJson(json.trim(), type);
	    		} catch (Exception e) {
	    			// A network error text or an unreadable (null) reply leaves pushInfo null.
	    		}
	    		Message message=new Message();
	    		message.arg1 = 1;
				message.setTarget(handler);
				message.sendToTarget();
			}
		}).start();

    }

}
