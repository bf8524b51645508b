package de.mirorix.tracking;

import de.mirorix.objects.TourOrPoi;

import java.io.File;

/**
 * Builds the path of a GPX file from a tour or POI's generated name.
 */
public class GpxFileNamer {

	/** Returns the target .gpx file for the given directory and tour/POI (does not create it on disk). */
	public static File gpxFileFor(File directory, TourOrPoi tourOrPoi) {
		return buildGpxFile(directory, tourOrPoi.generateFilename());
	}

	private static File buildGpxFile(File directory, String baseFilename) {
		// The extension is always appended, so a base name ending in ".gpx" becomes "x.gpx.gpx".
		return new File(directory, baseFilename.concat(".gpx"));
	}
}
