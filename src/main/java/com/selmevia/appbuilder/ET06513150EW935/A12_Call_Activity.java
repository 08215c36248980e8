/*
 * Shows a phone number taken from the url extra and calls it when the button is pressed. A worker
 * thread first logs the visit by posting type m_tel and the id extra to ComponentLog.aspx.
 * isTabbar == 1 hides the title bar.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class A12_Call_Activity extends A00_MyExitActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a12_call);

		String title = getIntent().getStringExtra("Title");
		TextView up_tv = (TextView) findViewById(R.id.maintitletext);
		up_tv.setText(title);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String id = A12_Call_Activity.this.getIntent()
						.getStringExtra("id");
				Map<String, String> param = new HashMap<String, String>();
				param.put("type", "m_tel");
				param.put("id", id);
				new JsonUtil().checkNetAndgetHttpJsonAndSaveSD(A12_Call_Activity.this, CommonUtils.getServerPath(A12_Call_Activity.this)
						+ "ComponentLog.aspx", param, false);		
			}
		}).start();
		int isTabbar = getIntent().getIntExtra("isTabbar", 0);
		if(isTabbar==1){
			RelativeLayout llbgasd=(RelativeLayout)findViewById(R.id.llbgasd);
			llbgasd.setVisibility(RelativeLayout.GONE);
		}
		// The number comes from the url extra: 12345 is shown after the label prefix and dialled
		// as tel:12345.
		final String phoneNumber = getIntent().getStringExtra("url");
		TextView number = (TextView) findViewById(R.id.callphonenum);
		number.setText("联系电话:" + phoneNumber);
		Button call_btn = (Button) findViewById(R.id.callBtn);
		call_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL places the call directly, without the dialer confirmation, and needs
				// the CALL_PHONE permission.
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		});
	}
}
