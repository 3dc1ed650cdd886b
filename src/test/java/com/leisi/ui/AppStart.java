/*
 * Walks the app from its launch intent one activity at a time. Each pass builds the activity from
 * the current intent, runs the main looper for five seconds, then hands the window root to
 * collectText and writePng, and does the same for a dialog that is still showing. The next intent
 * is what the activity, or failing that the application, started while it ran. The walk stops when
 * nothing was started, when MAX_SCREENS is reached, or when a named class cannot be loaded.
 */
package com.leisi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (README): creates the manifest's Application, launches its launcher
 * activity, lets the main looper run, prints each screen's visible text and writes a PNG of it
 * under target/start, then follows the activities that the app starts by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Caps the walk so screens that keep starting each other still end.
	 */
	private static final int MAX_SCREENS = 8;

	@org.junit.BeforeClass
	public static void startServers() throws Exception {
		// Runs once before the walk; its result is not kept here.
		standin.server.StandIns.start();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// Null when the package has no launcher activity, in which case the loop never runs.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/start");
		dir.mkdirs();
		for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
			ComponentName component = intent.getComponent();
			Class<? extends Activity> type;
			try {
				// asSubclass throws ClassCastException for a class that is not an Activity, and
				// that is not caught.
				type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println(component.getClassName() + " is not in the build yet");
				// Returning ends the whole walk, not just this screen.
				return;
			}
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Work the screen posts with a delay of up to five seconds, such as a timed start of
			// the next screen, runs before the screen is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			View root = activity.getWindow().getDecorView().getRootView();
			StringBuilder text = new StringBuilder();
			collectText(root, text);
			System.out.println("== screen " + screen + ": " + type.getName() + "\n" + text);
			// For screen 2 of a class named X the picture is 2-X.png, so files from one run sort
			// in visiting order.
			File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
			writePng(root, png);
			System.out.println("picture: " + png.getPath());
			// getLatestDialog is the last dialog shown anywhere, so isShowing skips one that was
			// already dismissed.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View dialogRoot = dialog.getWindow().getDecorView();
				StringBuilder dialogText = new StringBuilder();
				collectText(dialogRoot, dialogText);
				File dialogPng = new File(dir, screen + "-" + type.getSimpleName() + "-dialog.png");
				writePng(dialogRoot, dialogPng);
				System.out.println("-- dialog:\n" + dialogText + "picture: " + dialogPng.getPath());
			}
			// An activity's own starts come first; starts made through the application context are
			// recorded only on the application, hence the fallback.
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	private static void collectText(View view, StringBuilder out) {
		// A hidden or gone view ends the walk of its whole subtree, so text inside it is never
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts add no line; each text gets its own line indented by two spaces.
			if (text != null && text.length() > 0) {
				out.append("  ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), out);
			}
		}
	}

	private static void writePng(View root, File file) throws Exception {
		// A root that was never laid out has zero width or height, and createBitmap rejects zero
		// sizes, so each side is at least 1.
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect on the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
