/*
 * Checks that a paused media download resumes. The test replaces the configured media list with
 * two addresses the stub server serves, and stages the state a pause leaves: a paused file index
 * of 1. It opens the home screen with the extra a paused-download notification carries; the home
 * screen forwards to DownloadMediaActivity, and the positive button of its dialog continues the
 * download. The test waits until that activity finishes, then checks the toast, both cached files
 * and the download-started flag.
 */
package de.mirorix.saveoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.zendelix.eggental.R;

import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.media.DownloadMediaActivity;
import de.mirorix.stubserver.ContentStubServer;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The additional media download (R.array.additionalMedia; its files here are two images the
 * content server's stand-in serves): a paused download's notification opens the home screen,
 * which offers to continue, and the download goes on from the file it stopped at.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadTaskTest {

	private static ContentStubServer server;
	private static final String[] MEDIA = {"https://img.oastatic.com/img/64/64/9001/t", "https://img.oastatic.com/img/64/64/9002/t"};
	private Application context;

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
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Both static fields are set before every test, so the code under test sees this
		// application and the two-entry media list.
		ReflectionHelpers.setStaticField(MyApplication.class, "appContext", context);
		ReflectionHelpers.setStaticField(AppSettings.class, "additionalMediaItems", MEDIA);
	}

	@Test
	public void aPausedDownloadGoesOnFromItsNotificationAtTheFileItStoppedAt() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage is registered as mounted and given stats of 2000 blocks in total, 1000 free
		// and 1000 available, so a free-space check finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
		// as DownloadTask.onCancelled leaves it after a pause in the second file
		Services.getDownloadPreferences().setPausedFileIndex(1);
		// A DownloadPaused extra of 1 marks the intent as the one a paused-download notification
		// carries.
		Intent notification = new Intent(context, MainActivity.class).putExtra("DownloadPaused", 1);

		MainActivity home = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(DownloadMediaActivity.class.getName(), next.getComponent().getClassName());
		DownloadMediaActivity media = Robolectric.buildActivity(DownloadMediaActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.download_audio_continue_msg), ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends once the media activity is finishing, which happens after the download
		// completes.
		SaveOfflineTest.awaitMainLooper(() -> media.isFinishing());

		assertEquals(context.getString(R.string.Download_erfolgreich_), ShadowToast.getTextOfLatestToast());
		// The resume starts at index 1, so the first file is never fetched, while the second ends
		// up with content.
		assertFalse(new CachedFile(MEDIA[0]).getFile(context).exists());
		assertTrue(new CachedFile(MEDIA[1]).getFile(context).length() > 0);
		// The started flag is cleared once the download completes.
		assertFalse(Services.getDownloadPreferences().isAudioDownloadStarted());
	}
}
