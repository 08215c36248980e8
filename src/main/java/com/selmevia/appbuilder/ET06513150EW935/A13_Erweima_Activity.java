/*
 * Reuses the call-screen layout as a scan entry: the label and button texts are replaced, and the
 * button opens the zxing CaptureActivity. isTabbar == 1 hides the title bar.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

public class A13_Erweima_Activity extends A00_MyExitActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a12_call is reused, so callphonenum and callBtn here are the views A12_Call_Activity
		// fills with a phone number and a call action.
		setContentView(R.layout.a12_call);

		String title = getIntent().getStringExtra("Title");
		TextView up_tv = (TextView) findViewById(R.id.maintitletext);
		up_tv.setText(title);
		// The run body is empty, so this thread ends as soon as it starts.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			}
		}).start();
		int isTabbar = getIntent().getIntExtra("isTabbar", 0);
		if(isTabbar==1){
			RelativeLayout llbgasd=(RelativeLayout)findViewById(R.id.llbgasd);
			llbgasd.setVisibility(RelativeLayout.GONE);
		}
		TextView number = (TextView) findViewById(R.id.callphonenum);
		number.setText("扫描二维码");
		Button call_btn = (Button) findViewById(R.id.callBtn);
		call_btn.setText("扫描");
		call_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(A13_Erweima_Activity.this,
						CaptureActivity.class);
				startActivity(intent);
			}
		});
	}
}
