/*
 * Walks the app's first screens in order: the welcome screen, the guide, the tab host, then each
 * tab's own screen. For every screen it writes a PNG and a text file of the visible texts. Each
 * screen is reached through the Intent the previous one started, or through the tab spec's content
 * Intent. Every tab's screen is given time to load before it is drawn.
 */
package com.galvevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.galvevia.Activities.StartGuideActivity;
import com.galvevia.Activities.TabHostActivity;
import com.galvevia.Activities.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as its users start it, against the replacement server. Writes each
 * screen's visible texts and a PNG of it under target/run/. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends AppTestCase {

	/**
	 * A relative path, resolved against the directory the tests run in.
	 */
	private static final File OUT = new File("target/run");

	@Test
	public void start() throws Exception {
		OUT.mkdirs();
		WelcomeActivity welcome = open(WelcomeActivity.class, intentFor(WelcomeActivity.class)).get();
		show("0-welcome", welcome);
		Intent[] next = new Intent[1];
		// The welcome screen starts the next screen later rather than at once, so the Intent is
		// polled for.
		waitFor(() -> (next[0] = nextStarted(welcome)) != null);

		StartGuideActivity guide = open(StartGuideActivity.class, next[0]).get();
		show("1-guide", guide);
		// Finishing the guide starts the tab host on the click, so its Intent is read without a
		// wait.
		guide.findViewById(R.id.finish_view).performClick();

		TabHostActivity host = open(TabHostActivity.class, nextStarted(guide)).get();
		show("2-tabhost", host);
		TabHost tabHost = host.findViewById(android.R.id.tabhost);
		String[] names = { "home", "problem", "circle", "whisper", "usercenter" };
		for (int i = 0; i < names.length; i++) {
			tabHost.setCurrentTab(i);
			// Tab tags are letters counted from A, so tab i has tag 'A'+i; for example, i 3 gives
			// D, the whisper tab.
			Intent tab = shadowOf(shadowOf(tabHost).getSpecByTag(String.valueOf((char) ('A' + i)))).getContentAsIntent();
			// The content Intent names an Activity class, which is loaded by name and opened as a
			// screen of its own.
			Activity screen = open(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).get();
			settle();
			show((3 + i) + "-tab-" + names[i], screen);
		}
	}

	/** Lets the screen's requests come back and its images arrive. */
	private static void settle() throws Exception {
		// Waits 1.5 s of wall time while idling the looper; the condition only turns true once
		// that time has passed.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// 720×1280 px is 360×640 dp at xhdpi's scale of 2, matching the @Config qualifiers.
		int w = 720, h = 1280;
		// Measuring and laying out at this exact size gives the drawing a known size, whatever the
		// window's own layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(OUT, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		String text = texts(root);
		Files.write(new File(OUT, name + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + text);
	}
}
