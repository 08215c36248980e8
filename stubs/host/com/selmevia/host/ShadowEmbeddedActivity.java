package com.selmevia.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup (not app code): Robolectric's Activity shadow answers getParent() only from its own
 * setParent, so an activity that an ActivityGroup embeds (the main frame's tabs) would see no
 * parent. This one falls back to the parent that Android set when it attached the activity.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
