/*
 * Runs GPX round trips through the app's exporter, parser and track storage. The first test
 * exports a track whose title holds markup characters, checks the written XML, and reads the title
 * back with GpxTrackParser.readTrackTitles. The second test writes a small GPX file, parses it and
 * saves the track through TrackingLauncher. It then checks the track is in the MYTRACKS basket and
 * in DetailedOoiCache with the same title and geometry.
 */
package de.mirorix.tracking;

import android.net.Uri;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import de.mirorix.api.BasketManager;
import de.mirorix.api.DetailedOoiCache;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.OoiType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A track title with markup characters is written without them, and importing the file again
 * gives the same title (the cleaning is idempotent).
 */
@RunWith(RobolectricTestRunner.class)
public class GpxExporterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void titleIsCleanedOnExportAndSurvivesReimport() throws Exception {
		// Storage is reported mounted before the export writes its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GPXTrack track = new GPXTrack();
		track.setType(OoiType.TRACK);
		// Removing <, > and & and trimming the ends gives "Alm Huette  See". The two spaces that
		// were around & both remain.
		track.setTitle(" Alm <Huette> & See\n");
		// Two points separated by a space, each given as four comma-separated numbers.
		track.setGeometry("11.5,46.4,1200,0 11.6,46.5,1300,0");
		File gpx = folder.newFile("track.gpx");

		// exportGpx returns true when the file was written.
		assertTrue(GpxExporter.exportGpx(track, gpx));
		String written = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
		// The cleaned title is the track's name element.
		assertTrue(written.contains("<trk><name>Alm Huette  See</name>"));

		List<GPXTrack> titles = GpxTrackParser.readTrackTitles(RuntimeEnvironment.getApplication(), Uri.fromFile(gpx));
		// Reading the file back gives the same cleaned title.
		assertEquals("Alm Huette  See", titles.get(0).getTitle());
	}

	@Test
	public void importedTrackIsKeptInMyTracksWithItsDetails() throws Exception {
		File gpx = folder.newFile("import.gpx");
		// A minimal GPX 1.1 file: one track named Runde with two points that carry elevations.
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\"><trk><name>Runde</name><trkseg>"
				+ "<trkpt lat=\"46.4\" lon=\"11.5\"><ele>1200</ele></trkpt><trkpt lat=\"46.41\" lon=\"11.51\"><ele>1300</ele></trkpt>"
				+ "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		// The -1 argument is passed as it stands; the first parsed track is used.
		GPXTrack imported = GpxTrackParser.parseTracks(RuntimeEnvironment.getApplication(), Uri.fromFile(gpx), -1).get(0);

		TrackingLauncher.saveTrack(RuntimeEnvironment.getApplication(), imported);

		// Saving puts the track into the MYTRACKS basket, keyed by the id the parsed track
		// carries.
		assertTrue(BasketManager.getRepository(RuntimeEnvironment.getApplication()).isInBasket(imported, BasketType.MYTRACKS.getId()));
		GPXTrack stored = DetailedOoiCache.loadDetailed(imported.getId());
		assertEquals(imported.getTitle(), stored.getTitle());
		assertEquals(imported.getGeometry(), stored.getGeometry());
	}
}
