/*
 * Exercises CategoryUpdateService and ApiClient against ContentStubServer, with fresh singletons
 * and a fresh server for every test. The first test seeds a cached category file holding one
 * object, runs the service's intent on the test thread, and reads the file back with JsonStreamer
 * and TourOrPoiTypeAdapter to see which objects remain. The second test loads details while the
 * server runs, stops the server, and checks that only the id already loaded is still returned.
 */
package de.mirorix.api;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.stubserver.ContentStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * CategoryUpdateService merges the server's changed ids into a category file, and the details
 * ApiClient has loaded stay at hand once the server is gone. Answers from the content server's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CategoryUpdateServiceTest {

	private ContentStubServer server;

	@Before
	public void startStandIn() throws Exception {
		// Clearing both static instance fields makes each test build ContentManager and ApiClient
		// again on the current application and server, instead of reusing objects an earlier test
		// left behind.
		ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
		server = ContentStubServer.start(0);
		server.trustInThisJvm();
		server.routeHostsHere();
		// the first start clears cached category files in an AsyncTask; those run one after the other
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The body is empty because the task only marks a place in the serial queue.
				// get(5, SECONDS) blocks until everything queued before it, including the
				// clean-up, has run, and throws on timeout, which fails setup.
				return null;
			}
		}.execute().get(5, TimeUnit.SECONDS);
	}

	@After
	public void stopStandIn() {
		// The second test stops the server itself and sets this field to null, so teardown skips a
		// second stop.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void anUpdateDropsObjectsTheServerNoLongerHasAndAddsItsNewOnes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This is the name the service writes for category 402: the category file name plus the
		// update extension.
		String fileName = ApiClient.getCategoryFileName("402") + UpdateTask.getFilenameExtension();
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			// The seeded object has id 4999. After the update it must be gone, and the single
			// remaining entry must be the new one from the server.
			out.write("[{\"id\":\"4999\",\"type\":\"event\",\"title\":\"Abgesagtes Fest\"}]".getBytes(StandardCharsets.UTF_8));
		}
		Intent update = CategoryUpdateService.createIntent(context, new String[]{"402"}, TreeType.EVENT,
				UpdateTask.getFilenameExtension(), null, true, null);

		// handleIntent runs the service's work on the test thread, so the file is complete when
		// the next lines read it.
		Robolectric.buildIntentService(CategoryUpdateService.class, update).create().handleIntent();

		List<TourOrPoi> cached = new ArrayList<TourOrPoi>();
		// readInto adds the parsed objects to cached, which the asserts then count and inspect.
		new JsonStreamer(new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter()).create())
				.readInto(context.openFileInput(fileName), TourOrPoi.class, null, false, false, cached);
		assertEquals(1, cached.size());
		assertEquals("Bauernmarkt am Dorfplatz", cached.get(0).getTitle());
	}

	@Test
	public void loadedDetailsStayAtHandWithoutTheServer() {
		ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("Latschenkopfhütte", client.getDetailedTourOrPoi("3001").getTitle());
		// Setting the field to null after stopping keeps stopStandIn from stopping the server
		// twice.
		server.stop();
		server = null;

		// Id 3001 was fetched above and still comes back with no server running. Id 3002 never was
		// fetched, so with nothing to ask the result is null.
		assertEquals("Latschenkopfhütte", client.getDetailedTourOrPoi("3001").getTitle());
		assertNull(client.getDetailedTourOrPoi("3002"));
	}
}
