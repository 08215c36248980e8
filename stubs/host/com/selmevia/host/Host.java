package com.selmevia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Host side (not app code), shared by the start command and the tests: runs the main looper
 * while the app's own threads talk to the replacement servers, opens the activities the app
 * starts as Android would, and records what a screen shows.
 */
public class Host {

	/** Runs the main looper (clock included) until the condition holds or the time is up. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The oldest activity intent the app started and nobody took yet, waiting for one up to the given time. */
	public static Intent nextStarted(long millis) {
		List<Intent> started = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedActivities");
		waitFor(() -> !started.isEmpty(), millis);
		return started.isEmpty() ? null : started.remove(0);
	}

	/** Opens the intent's activity (created, started, resumed, visible). */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The texts of the visible TextViews (buttons included) under the view, in order, and the page each WebView loads. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			out.add(shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Writes target/screens/<name>.png and <name>.txt (the texts) of the view. */
	public static void shot(View root, String name) throws Exception {
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		java.nio.file.Files.write(new File(dir, name + ".txt").toPath(), texts(root));
	}
}
