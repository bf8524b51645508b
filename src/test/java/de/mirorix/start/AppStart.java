/*
 * Launches the main screen against the content stub server and dumps what is visible, with no
 * assertions. start opens the server, makes this JVM trust it and routes the app's hosts to it
 * before the activity exists, so the first requests already reach it. It then builds MainActivity,
 * idles the main looper, prints the visible texts and renders the window to a PNG. The server is
 * stopped in finally, so a failed launch or write still releases it.
 */
package de.mirorix.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.activities.MainActivity;
import de.mirorix.stubserver.ContentStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Android's start of the app, with Robolectric as its host. Starts the
 * content server's stand-in on the port of the app's testing-server entry (with the routing,
 * geocoding and document hosts sent to it), launches the manifest's
 * launcher activity through the manifest's application, prints the texts on screen and writes a
 * picture of it to target/screen.png. Not part of the test run (see surefire's excludes).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// A fixed port, unlike the tests' port 0, because the app's testing-server entry points at
		// this port.
		ContentStubServer server = ContentStubServer.start(8089);
		server.trustInThisJvm();
		server.routeHostsHere();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			View screen = activity.getWindow().getDecorView();
			// Idling after the window exists lets posted layout and loading work run, so the texts
			// and the picture show the settled screen.
			shadowOf(Looper.getMainLooper()).idle();
			printTexts(screen);
			// The size comes from the laid-out decor view, which follows the qualifiers in
			// @Config; drawing gives real pixels only because of the native graphics mode.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				// PNG is lossless, so the quality of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to target/screen.png");
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// An INVISIBLE or GONE view is skipped together with its whole subtree, so hidden texts
		// are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass, such as a button, prints as well; empty texts are left out so no
		// blank lines appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
