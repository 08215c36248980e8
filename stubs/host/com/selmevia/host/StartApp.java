package com.selmevia.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selmevia.appbuilder.ET06513150EW935.A03_TextListSingleActivity;
import com.selmevia.appbuilder.ET06513150EW935.A10_MoreActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.views.AnimationBottom;
import com.selmevia.stubs.AppServer;
import com.selmevia.stubs.WeiboServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host (not app code; README: mvn -q test -Dtest=StartApp): starts the
 * replacement servers, opens the manifest's launcher activity under Robolectric, follows each
 * activity the app starts, taps through the main frame's tabs and the rows of its More tab, and
 * writes a PNG and the texts of each screen under target/screens/. It ends by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int n = 1;

	@Test
	public void start() throws Exception {
		AppServer.start();
		WeiboServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Host.open(launch);
		shot(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
		Intent next;
		while ((next = Host.nextStarted(20000)) != null || answer()) {
			if (next == null) {
				continue;
			}
			screen = show(next);
			View bar = screen.findViewById(R.id.animationBottom);
			if (bar instanceof AnimationBottom) {
				firstRow(((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity().getWindow().getDecorView());
				tabs(screen, (AnimationBottom) bar);
				break;
			}
		}
	}

	/** Opens a started screen, lets its data arrive and records it. */
	private Activity show(Intent intent) throws Exception {
		Activity screen = Host.open(intent);
		Host.waitFor(() -> false, 3000);
		shot(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
		return screen;
	}

	private void shot(View view, String name) throws Exception {
		Host.shot(view, String.format("%02d_%s", n++, name));
	}

	/** An open dialog (a question) is recorded, then answered with its second button. */
	private boolean answer() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return false;
		}
		shot(dialog.getWindow().getDecorView(), "dialog");
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> false, 100);
		return true;
	}

	/** Taps each tab of the main frame and records what it embeds or opens; in the grid and More, each cell and row. */
	private void tabs(Activity frame, AnimationBottom bar) throws Exception {
		for (int i = 1; i < bar.element.size(); i++) {
			bar.change(i);
			Host.waitFor(() -> false, 3000);
			Intent opened = Host.nextStarted(500);
			Activity tab = ((ActivityGroup) frame).getLocalActivityManager().getCurrentActivity();
			if (opened != null) {
				show(opened);
				continue;
			}
			shot(frame.getWindow().getDecorView(), "tab" + i + "_" + tab.getClass().getSimpleName());
			if (tab instanceof A03_TextListSingleActivity) {
				firstRow(tab.getWindow().getDecorView());
			}
			View rows = tab.findViewById(tab instanceof A10_MoreActivity ? R.id.listView : R.id.gridview);
			if (rows instanceof AbsListView) {
				tap((AbsListView) rows);
			}
		}
	}

	/** Taps each row of a list and records what it opens or asks; a settings screen's rows too. */
	private void tap(AbsListView rows) throws Exception {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// 九宫格的格子由图标自己响应点击
			View icon = rows.getChildAt(i) == null ? null : rows.getChildAt(i).findViewById(R.id.imageView);
			if (icon != null && icon.hasOnClickListeners()) {
				icon.performClick();
			} else {
				rows.performItemClick(null, i, 0);
			}
			Intent opened = Host.nextStarted(500);
			if (opened == null) {
				answer();
				continue;
			}
			Activity screen = show(opened);
			if (screen.findViewById(R.id.listView1) instanceof AbsListView) {
				tap((AbsListView) screen.findViewById(R.id.listView1));
			} else {
				firstRow(screen.getWindow().getDecorView());
			}
		}
	}

	/** Taps the first row (past any header) of the screen's first list or grid and records what it opens. */
	private void firstRow(View view) throws Exception {
		if (view instanceof AbsListView) {
			AbsListView rows = (AbsListView) view;
			int first = rows instanceof ListView ? ((ListView) rows).getHeaderViewsCount() : 0;
			if (rows.getChildCount() > first) {
				rows.performItemClick(rows.getChildAt(first), first, 0);
				Intent opened = Host.nextStarted(500);
				if (opened != null) {
					show(opened);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				firstRow(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
