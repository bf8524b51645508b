/*
 * Starts a ContentStubServer once for the class on a free port, makes the JVM trust it and routes
 * the app's hosts to it. Before each test the active network is Wi-Fi, and paused AsyncTasks run
 * on a single-thread executor the test can wait on. startWithInstalledVersion sets the installed
 * versionCode, launches the home screen, drains that executor, then idles the main looper so the
 * posted result is handled. Installed version 0 must get the update prompt and version 1 must not.
 */
package de.mirorix.helpers;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zendelix.eggental.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.mirorix.activities.MainActivity;
import de.mirorix.stubserver.ContentStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * On Wi-Fi the home screen asks the server's configuration for the current version (the stand-in
 * serves version code 1) and prompts for an update only when that is newer than the installed
 * one; "update now" opens the store.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateCheckerTest {

	private static ContentStubServer server;
	/**
	 * A single thread runs tasks in submission order, which lets an empty task act as a barrier;
	 * JUnit makes a new instance per test, so each test gets its own executor.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	@Before
	public void onWifi() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Paused AsyncTasks now run their background work on this executor, so the test can wait
		// for it.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void restoreExecutor() {
		// null restores Robolectric's default executor before this one is shut down.
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.shutdown();
	}

	private MainActivity startWithInstalledVersion(int versionCode) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Changes the package info the app reads back; it must be set before the activity is
		// built, since the check starts during setup.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// get() blocks until the empty task has run, which on this single thread is after the
		// update check submitted during setup.
		background.submit(() -> { }).get();
		// Runs the check's result, posted back to the main looper, which shows the prompt if there
		// is one.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void newerVersionIsPromptedAndOpensTheStore() throws Exception {
		MainActivity home = startWithInstalledVersion(0);

		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = prompt.findViewById(android.R.id.message);
		assertEquals(home.getString(R.string.Neue_Version_verfuegbar), message.getText().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent store = shadowOf(home).getNextStartedActivity();
		// "Update now" starts an intent whose data is the market details uri for this package.
		assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
	}

	@Test
	public void sameVersionIsNotPrompted() throws Exception {
		startWithInstalledVersion(1);

		// Robolectric resets dialogs between tests, so null means no dialog was shown during this
		// test.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
