/*
 * Runs a real TrackRecorderService under Robolectric, with AsyncTasks sent to one background
 * thread, and checks both directions of the watch link: the Wearable API and the Connect IQ
 * simulator. Before each test, SyncDispatcher.instance and LocationTracker.instance are cleared by
 * reflection so no singleton state carries over. Location permissions and GPS are also granted,
 * and the service is created and started with startInstantly. A watch command does not change the
 * service directly: it starts the service with a command intent, which the tests take from
 * Robolectric's started-service queue and hand to startCommand. settle() is the sync point after
 * every step.
 */
package de.mirorix.wearable;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.lorlavio.device.sdk.AppInfo;
import com.lorlavio.device.sdk.simulator.ConnectIqManager;
import com.lorlavio.protocol.values.MessageDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.mirorix.location.LocationTracker;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.tracking.TrackRecorderService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder service pushes its state to both watch channels (Android Wear data item and the
 * Connect IQ device, here the SDK's simulated watch) and takes commands back from them; the app's
 * flags (bools.xml) switch both channels on.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncTest {

	private ServiceController<TrackRecorderService> controller;
	/**
	 * A single thread runs tasks in order, so waiting for an empty task submitted later means
	 * every earlier task has finished.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	/** Lets the app's background tasks finish and their answers reach the main thread. */
	private void settle() throws Exception {
		// An answer posted to the main thread may queue more background work, which posts back
		// again; each round drains one more level of that chain.
		for (int i = 0; i < 4; i++) {
			background.submit(() -> { }).get();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The target is null because the field is static; a wrong name throws NoSuchFieldException.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Before
	public void startRecording() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Fine location permission and an enabled GPS provider let the service begin recording at
		// once.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		setStatic(SyncDispatcher.class, "instance", null);
		setStatic(LocationTracker.class, "instance", null);
		// Sending AsyncTasks to this executor lets settle() know when they are done.
		ShadowPausedAsyncTask.overrideExecutor(background);

		// the recorder screen starts the service for a new track, to record at once
		controller = Robolectric.buildService(TrackRecorderService.class,
				new Intent(app, TrackRecorderService.class).putExtra("startInstantly", true)).create();
		settle();
		// This delivers the intent given to buildService, with startId 1.
		controller.startCommand(0, 1);
		settle();
	}

	@After
	public void stopService() throws Exception {
		// settle() runs before shutdown so that tasks queued while destroying can still finish.
		controller.destroy();
		settle();
		background.shutdown();
		// The dispatcher singleton is cleared again, so the next test builds a fresh one.
		setStatic(SyncDispatcher.class, "instance", null);
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void recordingStateReachesTheWatches() throws Exception {
		List<byte[]> payloads = ConnectIqManager.getInstance().getReceivedPayloads();
		// The newest payload the simulated device received is the latest state; recordingTime is 0
		// because no clock tick has passed yet.
		assertEquals("oaMessageType=>trackRecorder#state=>started#recordingTime=>0",
				MessageDecoder.decode(payloads.get(payloads.size() - 1)).get(0).getValue());

		// A client in the same app plays the watch side and reads the data item the service wrote.
		GoogleApiClient watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
		watch.connect();
		settle();
		DataItem item = Wearable.DataApi.getDataItem(watch, Uri.parse("wear:/track_recording")).await().getDataItem();
		assertEquals("STARTED", DataMap.fromByteArray(item.getData()).getString("status"));
	}

	@Test
	public void stopFromTheWatchStopsTheRecording() throws Exception {
		ConnectIqManager.getInstance().sendFromDevice(new AppInfo("", "Sample App", 1), "oaMessageType=>trackRecorder#state=>stopped");
		settle();

		// The watch message arrives as a new service start; it is fed in with startId 2, after the
		// first start's 1.
		Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		controller.withIntent(command).startCommand(0, 2);

		assertEquals(TrackRecorder.RecorderState.STOPPED, controller.get().getRecordingState());
	}

	@Test
	public void pauseFromTheWearWatchPausesTheRecording() throws Exception {
		GoogleApiClient watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
		watch.connect();
		settle();
		// The message is sent to node "phone" with an empty payload; only the path carries the
		// command.
		Wearable.MessageApi.sendMessage(watch, "phone", "track_recorder_pause_request", new byte[0]);
		settle();

		Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		controller.withIntent(command).startCommand(0, 2);

		assertEquals(TrackRecorder.RecorderState.PAUSED, controller.get().getRecordingState());
	}

	@Test
	public void aZeroIntervalFromTheWearWatchKeepsTheRecordingTimeComing() throws Exception {
		GoogleApiClient watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
		watch.connect();
		settle();
		// The payload is an 8-byte long interval (0), a 4-byte int path length, then the path
		// bytes: 8 + 4 + 16 = 28 bytes for "/track_recording", big-endian by ByteBuffer's default.
		byte[] path = "/track_recording".getBytes();
		Wearable.MessageApi.sendMessage(watch, "phone", "data_items_update_interval_request",
				ByteBuffer.allocate(12 + path.length).putLong(0).putInt(path.length).put(path).array());
		settle();

		// the recorder's clock ticks each second
		Thread.sleep(2500);
		// After 2.5 s of real time at least two ticks have passed, hence the lower bound of 2,
		// even though the requested interval was zero.
		settle();
		DataItem item = Wearable.DataApi.getDataItem(watch, Uri.parse("wear:/track_recording")).await().getDataItem();
		assertTrue(DataMap.fromByteArray(item.getData()).getInt("recording_time") >= 2);
	}
}
