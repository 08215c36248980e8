/*
 * Placeholder screen that inflates the test layout and writes this class's name into its text
 * view.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.widget.TextView;

public class A06_ReviewListActivity extends A00_MyExitActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		TextView tx=(TextView)findViewById(R.id.textView1);
		tx.setText("A06_ReviewListActivity");
	}
}
