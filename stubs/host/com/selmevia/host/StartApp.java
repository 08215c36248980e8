package com.selmevia.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.views.AnimationBottom;
import com.selmevia.stubs.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host (not app code; README: mvn -q test -Dtest=StartApp): starts the
 * replacement servers, opens the manifest's launcher activity under Robolectric, follows each
 * activity the app starts, taps through the main frame's tabs, and writes a PNG and the texts of
 * each screen under target/screens/. It ends by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Host.open(launch);
		Host.shot(screen.getWindow().getDecorView(), "01_" + screen.getClass().getSimpleName());
		int n = 2;
		Intent next;
		while ((next = Host.nextStarted(20000)) != null || answer(n++)) {
			if (next == null) {
				continue;
			}
			screen = Host.open(next);
			// 内嵌的第一个栏目页面由框架自己启动，等它的数据到达
			Host.waitFor(() -> false, 4000);
			Host.shot(screen.getWindow().getDecorView(), String.format("%02d_", n++) + screen.getClass().getSimpleName());
			View bar = screen.findViewById(R.id.animationBottom);
			if (bar instanceof AnimationBottom) {
				tabs(screen, (AnimationBottom) bar);
				break;
			}
		}
	}

	/** An open dialog (the update question) is recorded, then answered with its second button. */
	private boolean answer(int n) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return false;
		}
		Host.shot(dialog.getWindow().getDecorView(), String.format("%02d_dialog", n));
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return true;
	}

	/** Taps each tab of the main frame and records what it embeds (or opens). */
	private void tabs(Activity frame, AnimationBottom bar) throws Exception {
		for (int i = 1; i < bar.element.size(); i++) {
			bar.change(i);
			Host.waitFor(() -> false, 4000);
			Intent opened = Host.nextStarted(500);
			View shown = opened != null ? Host.open(opened).getWindow().getDecorView() : frame.getWindow().getDecorView();
			Host.shot(shown, "tab" + i);
		}
	}
}
