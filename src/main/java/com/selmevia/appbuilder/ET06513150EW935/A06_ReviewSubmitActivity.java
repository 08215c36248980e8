/*
 * Lets the user send a message made of an optional title and a required content field. On open, a
 * worker thread logs the visit by posting type m_message and the id extra to ComponentLog.aspx.
 * The send button posts title, content and an empty contact to saveMessage.ashx on another thread,
 * then clears both fields on the UI thread. The activity may close right after sending, depending
 * on the titlebar and isMore extras.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class A06_ReviewSubmitActivity extends A00_MyExitActivity {
	private Button btnSend = null;
	private EditText editText = null;
	int isMore = 0;
	private TextView titletext = null;
	ArrayAdapter<String> adapter = null;
	/**
	 * Title sent with the message; it reverts to this default whenever the title field is empty.
	 */
	private String info = "咨询";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a06_reviewsubmit);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String id = A06_ReviewSubmitActivity.this.getIntent()
						.getStringExtra("id");
				Map<String, String> param = new HashMap<String, String>();
				param.put("type", "m_message");
				param.put("id", id);
				new JsonUtil().checkNetAndgetHttpJsonAndSaveSD(
						A06_ReviewSubmitActivity.this, CommonUtils.getServerPath(A06_ReviewSubmitActivity.this)
								+ "ComponentLog.aspx", param, false);		
			}
		}).start();
		btnSend = (Button) findViewById(R.id.btn_send);
		editText = (EditText) findViewById(R.id.et_content);
		RelativeLayout titbar=(RelativeLayout)findViewById(R.id.llbgasd);
		int titlebar=getIntent().getIntExtra("titlebar", 0);
		// titlebar == 1 hides the title bar; the same value also stops the auto-close after
		// sending below.
		if(titlebar==1){
			titbar.setVisibility(RelativeLayout.GONE);
		}
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText(getIntent().getStringExtra("Title"));
		btnSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Only an exactly empty string is rejected; content made only of spaces is still
				// sent.
				if (content.equals("")) {
					Toast.makeText(A06_ReviewSubmitActivity.this, "请填写内容", 2000)
							.show();
				} else {
					new Thread(new Runnable() {
						public void run() {
							info = ((EditText) findViewById(R.id.et_title))
									.getText().toString();
							// The empty-title fallback means the server always receives a
							// non-empty title.
							if ("".equals(info)) {
								info = "咨询";
							}

							JsonUtil json = new JsonUtil();
							Map<String, String> param = new HashMap<String, String>();
							param.put("title", info);
							param.put("content", editText.getText().toString());
							param.put("contact", "");
							json.checkNetAndgetHttpJsonAndSaveSD(A06_ReviewSubmitActivity.this, CommonUtils.getServerPathSubmit(A06_ReviewSubmitActivity.this) + "components/message/api/1.0/saveMessage.ashx", param,false);
							
							// views may only be changed on the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
									((EditText) findViewById(R.id.et_title)).setText("");
									editText.setText("");
								}
							});
						}
					}).start();
					// Shown as soon as the thread starts, so it does not reflect whether the
					// request succeeded.
					Toast.makeText(A06_ReviewSubmitActivity.this,
							"您填写的内容已经提交", 2000).show();
					// The activity closes after sending only when titlebar != 1 and isMore != 0:
					// titlebar 0 with isMore 1 finishes, while titlebar 1 never does.
					int titlebar=getIntent().getIntExtra("titlebar", 0);
					if(titlebar!=1){
					isMore = getIntent().getIntExtra("isMore", 0);
					if (isMore != 0) {
						A06_ReviewSubmitActivity.this.finish();
					}
				}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("返回");
		int isMore = getIntent().getIntExtra("isMore", 0);
		 if (isMore != 0) {
			System.out.println("true返回");
			return super.onKeyDown(keyCode, event);
		} else {
			System.out.println("false返回");
			return false;
		}
	}
}
