/*
 * Writes a tour or track as a GPX 1.1 XML document to the given file, line by line through a UTF-8
 * PrintWriter. Waypoints are written only for GPXTrack inputs. A single track segment is then
 * built from the space-separated geometry string. For tour types, a block of prefixed extension
 * elements follows with statistics. Any exception aborts the export, deletes the file and yields
 * false; a completed write yields true.
 */
package de.mirorix.tracking;

import de.mirorix.application.AppDirectories;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.Tile2;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.OoiType;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public class GpxExporter {

    /**
     * Synchronized on the class, so concurrent exports, such as several background export tasks,
     * run one after another instead of interleaving writes.
     */
    public synchronized static boolean exportGpx(DetailedTourOrPoi detailedTour, final File gpxFile) {
        // When external storage is not mounted, no file is touched and the caller just gets false.
        if (!AppDirectories.ExternalStorageDirectories.isExternalStorageMounted()) {
            return false;
        }

        AppLog.debug(GpxExporter.class, "exporting tour with type " + detailedTour.getType());

        // create file
        try {
            // Opening the writer truncates an existing file. A failure to open, such as a missing
            // directory, raises an exception that the catch below turns into false.
            PrintWriter out = new PrintWriter(gpxFile, "utf-8");

            // write header
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
            // The root element declares the standard GPX namespace plus a prefixed namespace used
            // by the extension elements written further down.
            out.println("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"zendelix - http://www.zendelix.com\" xmlns:zendelix=\"https://api.zendelix.com\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd \">");

            if (detailedTour instanceof GPXTrack) {
                /* Write waypoints */
                ArrayList<GPXWaypoint> gpxWaypoints = ((GPXTrack) detailedTour).getGpxWaypoints();
                if (gpxWaypoints != null) {
                    for (GPXWaypoint wp : gpxWaypoints) {
                        String lat = Double.toString(wp.getLatitude());
                        String lon = Double.toString(wp.getLongitude());
                        String title = TextSanitizer.sanitize(wp.getTitle());
                        // The description repeats the sanitized title. The %d conversion below
                        // requires an integral altitude.
                        String desc = title;
                        out.println(String.format("<wpt lat=\"%s\" lon=\"%s\"><name>%s</name><desc>%s</desc><ele>%d</ele></wpt>", lat, lon, title, desc, wp.getAltitude()));
                    }
                }
            }

            /* Write track part */
            out.println(String.format("<trk><name>%s</name><trkseg>", TextSanitizer.sanitize(detailedTour.getTitle())));

            // Without geometry the track still gets an empty trkseg, so the document stays
            // well-formed.
            if (detailedTour.hasGeometry()) {
                // parse coordinate string
                String[] geometry_parts = detailedTour.getGeometry().split(" ");
                int elevation;
                for (int i = 0; i < geometry_parts.length; i++) {
                    String[] point_parts = geometry_parts[i].split(",");

                    // write values
                    out.println(String.format("<trkpt lat=\"%s\" lon=\"%s\">", point_parts[1], point_parts[0]));

                    // 2: elevation
                    if (point_parts.length > 2 && (point_parts[2] != null && !point_parts[2].trim().equals(""))) {
                        // Integer.MAX_VALUE marks a missing elevation. It stays when parsing
                        // fails, and a parsed value equal to it is treated the same way, so no ele
                        // element is written in either case.
                        elevation = Integer.MAX_VALUE;
                        try {
                            elevation = Tile2.roundToInt(Double.parseDouble(point_parts[2]));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (elevation != Integer.MAX_VALUE) {
                            out.println(String.format("<ele>%s</ele>", Integer.toString(elevation)));
                        }
                    }

                    // 3: time
                    if (point_parts.length > 3) {
                        // The time field is read first as epoch milliseconds, then as a date
                        // string. If both fail, timestamp stays null and the time element is
                        // skipped.
                        String timestamp = null;
                        try {
                            long millis = Long.parseLong(point_parts[3]);
                            timestamp = DateUtils2.formatTimestamp(millis);
                        } catch (NumberFormatException e1) {
                            // not a long timestamp, try to parse as String
                            try {
                                timestamp = DateUtils2.formatDate(DateUtils2.parseDate(point_parts[3]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (timestamp != null) {
                            out.println(String.format("<time>%s</time>", timestamp));
                        }
                    }

                    out.println("</trkpt>");
                }
            }
            out.println("</trkseg></trk>");

            // Extensions are written only for tour types, after the track and still inside the
            // root element.
            if (detailedTour.getType().isTour()) {
                out.println("<extensions>");
                out.println("<zendelix:type>tour</zendelix:type>");

                // Planned tours get one subtype value; every other tour is marked as gpx.
                out.println("<zendelix:subtype>" + (detailedTour.is(OoiType.PLANNED) ? "tourplanner" : "gpx") + "</zendelix:subtype>");

                if (detailedTour.getIconName() != null && !detailedTour.getIconName().isEmpty()) {
                    out.println("<zendelix:activityName>" + detailedTour.getIconName() + "</zendelix:activityName>");
                }

                if (detailedTour instanceof GPXTrack) {
                    GPXTrack track = (GPXTrack) detailedTour;

                    // Speeds are written only when positive, whereas distance, recording time,
                    // movement time and the last GPS timestamp are always written for a GPXTrack.
                    if (track.getMaxSpeed() > 0.0) {
                        out.println("<zendelix:maxSpeed>" + track.getMaxSpeed() + "</zendelix:maxSpeed>");
                    }

                    if (track.getAverageSpeed() > 0.0) {
                        out.println("<zendelix:averageSpeed>" + track.getAverageSpeed() + "</zendelix:averageSpeed>");
                    }

                    if (track.getTotalAverageSpeed() > 0.0) {
                        out.println("<zendelix:totalAverageSpeed>" + track.getTotalAverageSpeed() + "</zendelix:totalAverageSpeed>");
                    }

                    if (track.getAverageMinutesPerMeter() > 0.0) {
                        out.println("<zendelix:averageMinutesPerMeter>" + track.getAverageMinutesPerMeter() + "</zendelix:averageMinutesPerMeter>");
                    }

                    if (track.getAverageMetersPerMinute() > 0.0) {
                        out.println("<zendelix:averageMetersPerMinute>" + track.getAverageMetersPerMinute() + "</zendelix:averageMetersPerMinute>");
                    }

                    out.println("<zendelix:recordingDistance>" + track.getRecordingDistance() + "</zendelix:recordingDistance>");
                    out.println("<zendelix:recordingTime>" + track.getRecordingTime() + "</zendelix:recordingTime>");
                    out.println("<zendelix:movementTime>" + track.getMovementTime() + "</zendelix:movementTime>");
                    out.println("<zendelix:lastUpdateTimestamp>" + track.getGpsTimestampInMillis() + "</zendelix:lastUpdateTimestamp>");
                } else {
                    // Other tours report their length as distance and their time multiplied by 60,
                    // so 90 becomes 5400.
                    out.println("<zendelix:recordingDistance>" + detailedTour.getLength() + "</zendelix:recordingDistance>");
                    out.println("<zendelix:recordingTime>" + (detailedTour.getTime() * 60) + "</zendelix:recordingTime>");
                }

                // Altitudes, ascent and descent are left out when zero or negative.
                if (detailedTour.getMinAltitude() > 0.0) {
                    out.println("<zendelix:minAltitude>" + detailedTour.getMinAltitude() + "</zendelix:minAltitude>");
                }

                if (detailedTour.getMaxAltitude() > 0.0) {
                    out.println("<zendelix:maxAltitude>" + detailedTour.getMaxAltitude() + "</zendelix:maxAltitude>");
                }

                if (detailedTour.getAscent() > 0) {
                    out.println("<zendelix:ascent>" + detailedTour.getAscent() + "</zendelix:ascent>");
                }

                if (detailedTour.getDescent() > 0) {
                    out.println("<zendelix:descent>" + detailedTour.getDescent() + "</zendelix:descent>");
                }
                out.println("</extensions>");

            }

            out.println("</gpx>");

            out.flush();
            // Only after the writer is closed is the export reported as successful.
            out.close();
            return true;

        } catch (Exception e) {
            // return false
            gpxFile.delete();
            e.printStackTrace();
        }

        // Reached only after an exception, when the partial file has already been deleted in the
        // catch block.
        return false;
    }
}
