/*
 * Shows a comment-list screen that starts with a loading panel. After a fixed one-second delay on
 * a worker thread, it reveals the list with its empty view and wires the send button to close the
 * screen. A ResizeLayout listener turns each root-layout height change into a MSG_RESIZE message
 * for InputHandler. InputHandler swaps between the share bar and the comment input bar, depending
 * on whether the layout shrank. Tapping the write icon toggles the soft keyboard after 100 ms.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.appbuilder.views.ResizeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class M08_PingLunListActivity extends A00_MyExitActivity {

	private LinearLayout commentListLayout = null;
	private RelativeLayout llloading = null;
	/**
	 * Receives the loading result. It is assigned in onCreate before the worker thread starts, so
	 * the message posted from that thread always has a target.
	 */
	Handler handler = null;
	private TextView listTitleTv = null;
	private ListView listView = null;
	private Button pinglunfasongButton = null;
	private ImageView pinglunreturnImg = null;
    private Button pinglungfasongbtn = null;
    private EditText pinglunEdt = null;
    private ImageView xiegentie = null;
    private LinearLayout shareLayout = null;
    private LinearLayout pinlunLayout = null;
    
    
    //高度的阈值
    private static final int HEIGHT_THREADHOLD = 30;
    //布局尺寸变化消息
    private static final int MSG_RESIZE = 1;
    //软键盘变大
    private static final int BIGGER = 1;
    //软键盘缩小
    private static final int SMALLER = 2;
    //控制软键盘的转换
    private InputHandler mHandler = new InputHandler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m08_pinglunlsitview);
		listView = (ListView) findViewById(R.id.listviewnidongde); 
		pinglunreturnImg = (ImageView) findViewById(R.id.pinglunreturnImg);
		pinglunfasongButton = (Button) findViewById(R.id.pinglunfasongButton);
		listTitleTv = (TextView) findViewById(R.id.listTitleTv); 
		llloading = (RelativeLayout) findViewById(R.id.llloading);
		pinglunreturnImg.setVisibility(View.GONE);
		commentListLayout = (LinearLayout) findViewById(R.id.ll_display);
		commentListLayout.setVisibility(View.GONE);
		llloading.setVisibility(View.VISIBLE);
		listTitleTv.setText("评论新闻");
		pinglunEdt = (EditText) findViewById(R.id.edit);
		pinglungfasongbtn = (Button) findViewById(R.id.pinglungfasongbtn);
		shareLayout = (LinearLayout)findViewById(R.id.llbgasd222);
		pinlunLayout = (LinearLayout)findViewById(R.id.llbgasd11111); 
		xiegentie = (ImageView) findViewById(R.id.ceshi);
		ResizeLayout rootLayout = (ResizeLayout) findViewById(R.id.root_layout);
		 rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// h is the new height and oldh the previous one. For example, 800 to 500 gives
				// SMALLER, while equal or growing heights give BIGGER.
				int change = BIGGER;
				//布局高度变小即软键盘弹出
				if(h < oldh){
					//软键盘变大了
					change = SMALLER;
				}else {
					//软键盘变小了
					change = BIGGER;
				}
				Log.v("测试", "输入法切换出现");
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				// InputHandler checks what for MSG_RESIZE and arg1 for the direction.
				mHandler.sendMessage(msg);
			}
		});
		 
		 //切换软键盘
		 xiegentie.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				 // Waits 100 ms on a Timer thread before toggling. The message sent afterwards has
				 // arg1 0, which the handler's arg1 1 check ignores.
				 new Timer().schedule(new TimerTask(){  
					  
				        @Override  
				        public void run() {  
				            InputMethodManager inputManager =  
				                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				            // toggleSoftInput shows the keyboard if it is hidden and hides it if
				            // it is shown.
				            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   
				            
				            Message msg = new Message();
				            msg.setTarget(handler);
							msg.sendToTarget();


				        }  
				          
				    }, 100);  
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.arg1 == 1) {
					commentListLayout.setVisibility(View.VISIBLE);
					llloading.setVisibility(View.GONE);
					View emptyView = findViewById(R.id.empty);
					// The ListView shows this view whenever its adapter is absent or empty.
					listView.setEmptyView(emptyView);
					
					pinglunfasongButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							M08_PingLunListActivity.this.finish();    
						}
					});
					  

				}

			}

		};
		new Thread(new Runnable() {
			public void run() {
				try {
					// A fixed one-second pause before revealing the list; no data is fetched on
					// this thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.arg1 = 1;
				message.setTarget(handler);
				message.sendToTarget();

			}
		}).start();

	}
	/**
	 * Created with the activity, so it runs on the looper of the thread that constructed it. arg1
	 * BIGGER shows the share bar; any other value focuses the input and shows the comment bar.
	 */
	class InputHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_RESIZE:
				if(msg.arg1 == BIGGER){
					//软键盘收下的情况
					Log.v("测试", "这个玩意管用吗？");
					shareLayout.setVisibility(View.VISIBLE);
					pinlunLayout.setVisibility(View.GONE); 
				}else {
					//软键盘打开的情况
					pinglunEdt.requestFocus();
					shareLayout.setVisibility(View.GONE);
					pinlunLayout.setVisibility(View.VISIBLE);
				}
			}
			// The default Handler.handleMessage is still called after every message, whatever its
			// what value.
			super.handleMessage(msg);
		}
		
	}
}
