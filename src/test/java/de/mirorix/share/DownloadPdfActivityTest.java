/*
 * Drives the PDF export from ShareHelper.export through DownloadPdfActivity to
 * DownloadNotificationService. A ContentStubServer started once for the class serves the PDF, so
 * the enqueued URL can really be fetched. The test checks four things. The chosen scale and layout
 * appear as query parameters, DownloadManager receives exactly one request, and that request is
 * handed to the service by its id. Finally, a successful download yields notification 999, whose
 * intent views the file as application/pdf, and the service stops itself.
 */
package de.mirorix.share;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import android.support.v7.app.AlertDialog;

import com.zendelix.eggental.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;

import de.mirorix.activities.MainActivity;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.stubserver.ContentStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The details menu's PDF entry opens the PDF screen; the user picks the map scale and the
 * fullscreen map layout and accepts the terms. The download goes to the PDF service (the content
 * server's stand-in), and when it is done the notification opens the file.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadPdfActivityTest {

	private static ContentStubServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 takes a free port. The next two calls make this JVM trust the server and send the
		// app's hosts to it.
		server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
	}

	@AfterClass
	public static void stopStandIn() {
		// The server runs for the whole class and is only stopped here.
		server.stop();
	}

	/**
	 * Runs queued main-thread work. Each click is followed by it, so dialogs and state changes are
	 * in place before the next step.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenLayoutAndScaleAreRequestedAndTheNotificationOpensThePdf() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granting the permission up front keeps the export from stopping at a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity details = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An object with only id, title and length is enough for the export. Its id reappears as
		// ids=1002 in the URL.
		TourOrPoi tour = new TourOrPoi();
		tour.setId("1002");
		tour.setTitle("Über die Scharte zum Latschenkopf");
		tour.setLength(11800);
		ShareHelper.export(details, tour);

		// The PDF screen is built from the intent that export started.
		DownloadPdfActivity pdf = Robolectric.buildActivity(DownloadPdfActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		idle();
		pdf.findViewById(R.id.pdf_layout_map_scale_button).performClick();
		idle();
		ListView scales = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(scales).performItemClick(2); // 1 : 100 000
		idle();
		// The URL checks below expect scale=s100k for this scale choice, and layout=tour and
		// blocks=mapDetail with the fullscreen map layout.
		pdf.findViewById(R.id.pdf_layout_fullscreen_map_button).performClick();
		idle();
		// Accepting the terms is the step that enqueues the download.
		pdf.findViewById(R.id.accept_general_terms_button).performClick();
		idle();

		DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDownloads = shadowOf(downloads);
		assertEquals(1, shadowDownloads.getRequestCount());
		// the screen hands the enqueued download to the service that waits for it
		Intent started = shadowOf(app).getNextStartedService();
		// The ENQUEUE extra carries the download id, and the default of -1 matches no request.
		DownloadManager.Request request = shadowDownloads.getRequest(started.getLongExtra("ENQUEUE", -1));
		String url = shadowOf(request).getUri().toString();
		assertTrue(url, url.contains("scale=s100k&ids=1002&layout=tour&"));
		assertTrue(url, url.contains("&blocks=mapDetail&"));
		// The URL is fetched from the server directly, and its first four bytes must be the PDF
		// header.
		try (InputStream in = new URL(url).openStream()) {
			byte[] head = new byte[4];
			assertEquals(4, in.read(head));
			assertEquals("%PDF", new String(head, "US-ASCII"));
		}

		// the download manager reports the finished download
		ServiceController<DownloadNotificationService> service = Robolectric.buildService(DownloadNotificationService.class, started).create().startCommand(0, 1);
		// The status is set to successful before the completion broadcast, so the service finds
		// the download finished when it handles the broadcast.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();

		// The service posts notification 999 for the finished file.
		Notification done = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(999);
		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		// After posting the notification, the service must have stopped itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
