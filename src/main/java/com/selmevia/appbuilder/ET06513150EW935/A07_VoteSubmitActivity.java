/*
 * Activity with no layout of its own; it runs only the base onCreate.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;

public class A07_VoteSubmitActivity extends A00_MyExitActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
