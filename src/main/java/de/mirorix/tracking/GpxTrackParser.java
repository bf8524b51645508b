package de.mirorix.tracking;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.zendelix.eggental.R;
import com.zendelix.units.UnitFactory;

import de.mirorix.application.MyApplication;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.FileUtils;
import de.mirorix.helpers.SessionManager;
import de.mirorix.helpers.StreamUtils;
import de.mirorix.helpers.Tile2;
import de.mirorix.location.LocationUtils;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.routeguidance.RouteGeometry;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses GPX data from a content Uri with a pull parser; both public entry points return null
 * instead of throwing when opening or parsing fails.
 */
public class GpxTrackParser {

	/**
	 * Reads the titles of the tracks from a gpx file and returns the result as a list
	 * of GPXTrack objects. If the gpx file contains only one track, no additional
	 * GPXTrack object for merging all tracks is added to the list.
	 * 
	 * @param ctx context used to open the file
	 * @param fileUri uri of the gpx file to be parsed
	 * @return returns a list containing the titles of the tracks or null if an error occurred
	 */
	public static List<GPXTrack> readTrackTitles(final Context ctx, Uri fileUri) {

		// Stays null if anything below throws, so callers must treat null as a failed read rather
		// than an empty file.
		List<GPXTrack> result = null;

		try {
			String filename = FileUtils.getDisplayName(ctx, fileUri);
			AppLog.info(GpxTrackParser.class, "Reading titles from file " + ( filename == null ? "null" : filename));
			XmlPullParser parser = openXmlParser(ctx, fileUri);
			result = parseTrackTitles(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	

	/**
	 * Parses a gpx file and returns the result as a list of GPXTrack objects.
	 * Parsing of a selected track may be triggered using the parameter <code>selectedTrack</code>.
	 * 
	 * @param ctx context used to open the file
	 * @param fileUri uri of the gpx file to be parsed
	 * @param selectedTrack selected track (-1: parse all tracks, &gt;=0: index of selected track)
	 * @return returns a list containing the parsed track(s) or null if an error occurred
	 */
	public static List<GPXTrack> parseTracks(final Context ctx, Uri fileUri, int selectedTrack) {

		List<GPXTrack> result = null;
		
		try {
			String filename = FileUtils.getDisplayName(ctx, fileUri);
			AppLog.info(GpxTrackParser.class, "Parsing file " + ( filename == null ? "null" : filename));
			XmlPullParser parser = openXmlParser(ctx, fileUri);
			result = parseTracksAndWaypoints(parser, selectedTrack, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}


	/**
	 * The returned parser owns the stream opened here; nothing in this class closes it.
	 */
	private static XmlPullParser openXmlParser(final Context ctx, Uri fileUri) throws FileNotFoundException,
			XmlPullParserException {
		InputStream inputStream = ctx.getContentResolver().openInputStream(fileUri);
		final BufferedReader reader = openReaderSkippingBom(inputStream);

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(reader);
		return parser;
	}

	/**
	 * If mark or read fails the reader is still returned, possibly with its first character
	 * already consumed.
	 */
	private static BufferedReader openReaderSkippingBom(InputStream inputStream) {
		final BufferedReader reader = new BufferedReader(StreamUtils.openReader(inputStream));
		try {
			// Skip byte order mark
			reader.mark(4);
			// Reads one character; if it is not the byte order mark, reset rewinds so the parser
			// sees the document from its first character.
			if (0xFEFF != reader.read()) {
				reader.reset();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return reader;
	}	
		
	
	/**
	 * @return returns a list containing the titles of the tracks, if there's more
	 * than one track, a GPXTrack object for merging all tracks is inserted at the front of the list
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static List<GPXTrack> parseTrackTitles(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		List<GPXTrack> result = new ArrayList<GPXTrack>();
		
		// Each loop pass ends with parser.next(), so every branch must leave the parser on an
		// event it has finished with.
		while (!isEndOfDocument(parser)) {
				
			// track element
			if (isStartTagNamed(parser, "trk") || isStartTagNamed(parser, "rte")) {
				
				// Only the first name inside a trk or rte becomes its title; later name elements,
				// such as those of route points, are ignored.
				boolean firstTitleReaded = false;
				String trkOrRte;
				if (isStartTagNamed(parser, "trk")) trkOrRte = "trk";
				else trkOrRte = "rte";

				parser.next(); // move into the track element
				
				// read the first title of the track, then move to next element
				while (!isEndTagNamed(parser, trkOrRte)) {	

					if (!firstTitleReaded && isStartTagNamed(parser, "name")) {
						parser.next();
						GPXTrack gpxTrack = new GPXTrack();
						if (parser.getText() != null) {
							gpxTrack.setTitle(TextSanitizer.sanitize(parser.getText()));
						} else
							gpxTrack.setTitle("track" + (result.size() + 1));
						
						AppLog.info(GpxTrackParser.class,"tag: " + trkOrRte + ", title: "	+ gpxTrack.getTitle());
						result.add(gpxTrack);
						firstTitleReaded = true;
					}
					
					parser.next();
				}
				// A trk or rte without any name element gets an entry too, so list positions match
				// the indexes parseTracks counts, which include every track.
				if (!firstTitleReaded) {
					GPXTrack gpxTrack = new GPXTrack();
					gpxTrack.setTitle("track" + (result.size() + 1));
					result.add(gpxTrack);
				}
			} // track element	

			// This also skips the start tag of elements that match no branch and steps into their
			// children, so nested trk or rte elements are found as well.
			parser.next();
		} // while document	

		// If there was more than one track, first insert a track with the title
		// "Alle Tracks zusammenführen" so the user is able to merge all tracks
		if (result.size() > 1) {
			GPXTrack mergeTracks = new GPXTrack();
			mergeTracks.setTitle(MyApplication.getResourceString(R.string.alle_Tracks_zusammenfuehren));
			result.add(0, mergeTracks);
		}

		return result;
	}
	

	/**
	 * Parses waypoints and track points of a gpx file.
	 * 
	 * @param parser gpx file
	 * @param selectedTrack selected track (-1: parse all tracks, &gt;=0: index of selected track)
	 * @param filename filename of gpx file
	 * @return returns a list containing the parsed track(s)
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static List<GPXTrack> parseTracksAndWaypoints(XmlPullParser parser, int selectedTrack, String filename) throws IOException, XmlPullParserException {
		ArrayList<GPXWaypoint> pois = new ArrayList<GPXWaypoint>();
		ArrayList<GPXWaypoint> pointsOnRoute;
		List<Location> geometry;
		List<GPXTrack> result = new ArrayList<GPXTrack>();
		Map<String, String> extensions = new HashMap<String, String>();
		GPXTrack gpxTrack;

		// Starts at -1 so the first trk or rte gets index 0, matching selectedTrack; every track
		// is counted, including those not selected.
		int counter = -1;

		// iterate tags
		while (!isEndOfDocument(parser)) {

			// waypoint element
			if (isStartTagNamed(parser, "wpt")) {
				// Waypoints are only collected here; they are matched to a track when that track
				// is parsed, so only wpt elements that come before a track can attach to it.
				AppLog.error(GpxTrackParser.class, "Found waypoint");
				GPXWaypoint poi = parseWaypoint(parser);
				pois.add(poi);
			}
			// track element
			else if (isStartTagNamed(parser, "trk") || isStartTagNamed(parser, "rte")) {
				counter++;
				AppLog.error(GpxTrackParser.class, "Found track/rte element");

				// A negative selectedTrack parses every track; otherwise only the track whose
				// index equals it, and unselected tracks are skipped one event at a time by the
				// outer loop.
				if ((selectedTrack < 0) || (selectedTrack == counter)) {
					
					gpxTrack = new GPXTrack();
					gpxTrack.setType(OoiType.TRACK);
					gpxTrack.setId(Ooi.createNewId());

					geometry = parseTrackPoints(parser, gpxTrack);
					pointsOnRoute = new ArrayList<GPXWaypoint>();

					// iterate Pois from last to first element
					for (int n = pois.size() - 1; n >= 0; n--) {
						GPXWaypoint poi = pois.get(n);
						Location poiLocation = LocationUtils.toLocation(poi);

						// check if poi is inside 40m radius from any point of route
						Location nearestPoint = RouteGeometry.nearestPoint(poiLocation, geometry);

						// Only waypoints within 40 m of the route are snapped; each snapped
						// waypoint is taken out of pois, so it can attach to at most one track.
						if (RouteGeometry.distanceBetween(poiLocation, nearestPoint) <= 40) {

							// Searches for the segment that contains the nearest point; with fewer
							// than two route points there is no segment and the waypoint stays
							// unattached.
							for (int pt = 0; pt < geometry.size() - 1; pt++) {

								Location routePointA = geometry.get(pt);
								Location routePointB = geometry.get(pt + 1);

								// check if the nearest point lies within 1m of the segment between two consecutive route points
								if (RouteGeometry.distanceToSegment(nearestPoint, routePointA, routePointB) <= 1) {

									// If the poi is near to one (or near both) of the points: move it there,
									// otherwise insert new route point
									if (RouteGeometry.distanceBetween(nearestPoint, routePointA) <= 40) {
										applyLocation(poi, routePointA);
									} else if (RouteGeometry.distanceBetween(nearestPoint, routePointB) <= 40) {
										applyLocation(poi, routePointB);
									} else {

										// insert point to route
										applyLocation(poi, nearestPoint);
										// Inserting at pt + 1 puts the point between A and B,
										// keeping the geometry in route order; break then ends the
										// segment search because the list has changed.
										geometry.add(pt + 1, nearestPoint);
									}

									pointsOnRoute.add(poi);
									pois.remove(n);
									break;
								}

							}
						}
					}
					
					if (geometry.size() > 0) {
						Location firstLocation = geometry.get(0);
						gpxTrack.setLatitude(firstLocation.getLatitude());
						gpxTrack.setLongitude(firstLocation.getLongitude());
						gpxTrack.setAltitude(Tile2.roundToInt(firstLocation.getAltitude()));
						
						Location lastLocation = geometry.get(geometry.size() - 1);
						// A time of 0 means no time element was read, so recording time is set
						// only when both endpoints carry a timestamp.
						if (firstLocation.getTime() != 0 && lastLocation.getTime() != 0) {
							long duration = lastLocation.getTime() - firstLocation.getTime();
							gpxTrack.setRecordingTime(UnitFactory.timeUnits().millisToIntSeconds(duration));
						}
					}

					// set title if not already set
					if (gpxTrack.hasTitle() == false) {
						// Replaces only the first literal ".gpx", so "hike.gpx" becomes "hike
						// Track1"; a missing filename gives "Track1".
						String title = (filename != null ? filename.replace(".gpx", " ") : "");
						title = title.concat("Track" + (counter + 1));
						gpxTrack.setTitle(title);
					}

					gpxTrack.setGeometry(SessionManager.formatCoordinatesWithTime(geometry));
					gpxTrack.setGpxWaypoints(pointsOnRoute);
					AppLog.info(GpxTrackParser.class, "adding " + pointsOnRoute.size() + " waypoints");
					result.add(gpxTrack);
				}
			} else if (isStartTagNamed(parser, "extensions")) {
				// Remember extensions for later use (see applyExtensions)
				parser.next();
				while(!isEndTagNamed(parser, "extensions")) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String attribute = parser.getName();
						// Reads the next event: for an empty element this is its end tag, whose
						// text is null, so nothing is stored.
						String value = readNextText(parser);
						if (value != null) {
							extensions.put(attribute, value);
						}
					}
					parser.next();
				}
			}
			parser.next();
		}

		// The merge happens only for exactly -1; any other negative value returns each track on
		// its own.
		if (result.size() > 0 && selectedTrack == -1) {
			// the user selected to parse all tracks,
			// so we must create a merge track from all waypoints/tracks we found here
			
			GPXTrack mergeTrack = result.get(0);
			GPXTrack gpxGeneral = new GPXTrack();
			// Without a filename the merged track takes the first track's title.
			gpxGeneral.setTitle(filename != null ? filename.replace(".gpx", "") : mergeTrack.getTitle());
			gpxGeneral.setId(Ooi.createNewId());
			gpxGeneral.setType(OoiType.TRACK);
			
			gpxGeneral.setLongitude(mergeTrack.getLongitude());
			gpxGeneral.setLatitude(mergeTrack.getLatitude());
			gpxGeneral.setAltitude(mergeTrack.getAltitude());
			gpxGeneral.setGeometry(mergeTrack.getGeometry());
			gpxGeneral.setLongText(mergeTrack.getTitle());
			// Shares the first track's waypoint list; addAll below extends that same list.
			gpxGeneral.setGpxWaypoints(mergeTrack.getGpxWaypoints());
			for (int i = 1; i < result.size(); i++) {
				mergeTrack = result.get(i);
				// Geometries are joined with a space in file order, so the merged line jumps
				// directly from each track's end to the next track's start.
				gpxGeneral.setGeometry(gpxGeneral.getGeometry().concat(" ").concat(mergeTrack.getGeometry()));
				gpxGeneral.setLongText(gpxGeneral.getLongText().concat(", ").concat(mergeTrack.getTitle()));
				ArrayList<GPXWaypoint> pois2 = gpxGeneral.getGpxWaypoints();
				pois2.addAll(mergeTrack.getGpxWaypoints());
				gpxGeneral.setGpxWaypoints(pois2);
			}
			result.clear();
			result.add(gpxGeneral);
		}
		
		// Extensions are applied only when a single track is returned, either the merged track or
		// one selected track.
		if (result.size() == 1 && extensions.size() > 0) {
			applyExtensions(extensions, result.get(0));
		}

		return result;
	}

	/**
	 * Moves the waypoint onto a route point, copying its altitude (rounded) and time as well as
	 * its position.
	 */
	private static void applyLocation(GPXWaypoint poi, Location location) {
		poi.setLongitude(location.getLongitude());
		poi.setLatitude(location.getLatitude());
		poi.setAltitude(Tile2.roundToInt(location.getAltitude()));
		poi.setTime(location.getTime());
	}
	

	/**
	 * Parses and creates a waypoint/poi at current location in a gpx xml file.
	 * 
	 * @param parser gpx xml file
	 * @return returns waypoint/poi
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static GPXWaypoint parseWaypoint(XmlPullParser parser) throws IOException, XmlPullParserException {
		GPXWaypoint gpxWayPoint = new GPXWaypoint();

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals("name")) {
				// The title also becomes the id, so waypoints with the same name share an id.
				gpxWayPoint.setTitle(TextSanitizer.sanitize(parser.getAttributeValue(i)));
				gpxWayPoint.setId(gpxWayPoint.getTitle());
			}
			else if (parser.getAttributeName(i).equals("lat")) {
				// A malformed lat or lon throws NumberFormatException, which propagates up and
				// makes parseTracks return null.
				gpxWayPoint.setLatitude(Double.parseDouble(parser.getAttributeValue(i)));
			}
			else if (parser.getAttributeName(i).equals("lon")) {
				gpxWayPoint.setLongitude(Double.parseDouble(parser.getAttributeValue(i)));
			}
			else if (parser.getAttributeName(i).equals("desc")) {
				// the description attribute is ignored
			}
		}

		parser.next();
		// read elevation and title until end of waypoint element
		while (!isEndTagNamed(parser, "wpt")) {
			if (isStartTagNamed(parser, "ele")) {
				parser.next();
				if (parser.getText() != null) {
					// Unlike parseTrackPoint, a malformed elevation here is not caught and fails
					// the whole parse.
					gpxWayPoint.setAltitude(Tile2.roundToInt(Double.parseDouble(parser.getText())));
				}
			}
			// Not an else-if: after moving into ele, the current event is text, so this check
			// cannot match the same event.
			if (isStartTagNamed(parser, "name")) {
				parser.next();
				if (parser.getText() != null) {
					gpxWayPoint.setTitle(TextSanitizer.sanitize(parser.getText()));
					gpxWayPoint.setId(gpxWayPoint.getTitle());
				}
			}
			parser.next();
		}

		return gpxWayPoint;
	}

	/**
	 * Parses track points (and associated meta data) of a track element in a gpx xml file.
	 * If a trkpt element contains a timestamp (optional 'time' element) this timestamp is
	 * saved - together with the lat/lon coordinates and optional altitude - in a location object.
	 * 
	 * This method also may set the title and descriptional text of the <gpxTrack> object.
	 * 
	 * @param parser gpx xml file
	 * @param gpxTrack track object (reference)
	 * @return returns a list of location objects containing track points (lat/lon with optional elevation and timestamp)
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static List<Location> parseTrackPoints(XmlPullParser parser, GPXTrack gpxTrack) throws IOException, XmlPullParserException {
		Location location;
		List<Location> geometry = new ArrayList<Location>();
		int eventType;
		String trkOrRte;

		// The caller guarantees the parser is on a trk or rte start tag; anything else is treated
		// as rte.
		if (isStartTagNamed(parser, "trk")) trkOrRte = "trk";
		else trkOrRte = "rte";

		// move to first child element of track
		eventType = parser.next();

		// read trackpoints (trkpt) until end of track ("</trk>")
		while (!isEndTagNamed(parser, trkOrRte)) {

			if (eventType == XmlPullParser.START_TAG) AppLog.error(GpxTrackParser.class, "STARTTAG: " + parser.getName());

			// track title / text
			if (isStartTagNamed(parser, "name")) {
				parser.next();
				if (parser.getText() != null) {
					gpxTrack.setTitle(TextSanitizer.sanitize(parser.getText()));
				}
			} else if (isStartTagNamed(parser, "desc")) {
				parser.next();
				if (parser.getText() != null) {
					gpxTrack.setLongText(TextSanitizer.sanitize(parser.getText()));
				}
			} else if (isStartTagNamed(parser, "rtept")) {

				// rtept is taken directly under the route, while trkpt is only taken inside
				// trkseg; all segments are appended into one geometry list.
				if ((location = parseTrackPoint(parser)) != null) {
					geometry.add(location);
				}
			} // route point with optional meta data

			// Track segment
			else if (isStartTagNamed(parser, "trkseg")) {

				// Assigns the event type inside the log call; removing the log line would skip the
				// move into the segment.
				AppLog.error(GpxTrackParser.class, "TRKSEG Element, eventtype = " + (eventType = parser.next()));

				// read trackpoints until end of track segment ("</trkseg>")
				while (!isEndTagNamed(parser, "trkseg")) {

					if (isStartTagNamed(parser, "trkpt")) {

						if ((location = parseTrackPoint(parser)) != null) {
							geometry.add(location);
						}
					}
					eventType = parser.next();
				}
			} // Track segment

			// When parseTrackPoint returns at the end tag of rtept, this step moves past it.
			eventType = parser.next();

		} // while - end of track (and track segment)

		return geometry;
	}
	
	
	/**
	 * Parses and creates a trackpoint (including meta data) at current location in a gpx xml file.
	 * If a trkpt element contains a timestamp (optional 'time' element) this timestamp is
	 * saved - together with the lat/lon coordinates and optional altitude - in a location object.
	 * 
	 * @param parser gpx xml file
	 * @return returns a location object containing the trackpoint (lat/lon + elevation + timestamp)
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static Location parseTrackPoint(XmlPullParser parser) throws IOException, XmlPullParserException {
		double elevation;
		long time;
		String trkOrRte;
		// Called on a trkpt or rtept start tag; the matching end tag bounds the loop below.
		if (isStartTagNamed(parser, "trkpt")) trkOrRte = "trkpt";
		else trkOrRte = "rtept";
		// Position fields that are absent keep the default 0; no check makes lat and lon
		// mandatory.
		Location geometryPoint = new Location("geometry");

		try { // NumberFormatException handling of lat, lon 

			// parse lat/lon (attributes)
			for (int i = 0; i < parser.getAttributeCount(); i++) {

				if (parser.getAttributeName(i).equals("lat")) {
					geometryPoint.setLatitude(Double.parseDouble(parser.getAttributeValue(i)));
				} else if (parser.getAttributeName(i).equals("lon")) {
					geometryPoint.setLongitude(Double.parseDouble(parser.getAttributeValue(i)));
				}
			}

		} // try - NumberFormatException
		catch (NumberFormatException e) {
			AppLog.error(GpxTrackParser.class, "Error while parsing latitude/longitude");
			e.printStackTrace();
			// A bad coordinate drops only this point, and the caller resumes scanning from inside
			// it, so its child elements are skipped as unknown events.
			return null;
		} // catch - NumberFormatException	

		// move into trackpoint element
		parser.next();

		// NOTE: at this point we know that attributes lat/lon of <trkpt> were valid

		// parse optional values (elevation, timestamp), break on end of track point element
		while (!isEndTagNamed(parser, trkOrRte)) {		

			// parse elevation
			if (isStartTagNamed(parser, "ele")) {

				// move into elevation element
				parser.next();				
				// An unparsable elevation is stored as 0 rather than left unset; an empty or
				// missing text leaves the altitude unset.
				elevation = 0.0f;

				if (parser.getText() != null && parser.getText().length() > 0) {
					try {
						elevation = Double.parseDouble(parser.getText());
					} catch (NumberFormatException e) {
						AppLog.error(GpxTrackParser.class, "Error while parsing altitude");						
						e.printStackTrace();
					}
					geometryPoint.setAltitude(elevation);
				}
			} // Elevation

			// parse timestamp
			if (isStartTagNamed(parser, "time")) {

				// move into time element
				parser.next();
				// An unparsable timestamp is stored as 0, the same value the rest of the parser
				// reads as "no time".
				time = 0;

				if (parser.getText() != null && parser.getText().length() > 0) {
					try {
						time = DateUtils2.parseUtc(parser.getText()).getTimeInMillis();
					} catch(ParseException e) {
						AppLog.error(GpxTrackParser.class, "Error while parsing iso timestamp");
						e.printStackTrace();
					}
					geometryPoint.setTime(time);
				}
			} // Timestamp

			// Read/move to next element
			parser.next();

		} // while - optional data, end of track point

		return geometryPoint;
	}
	

	//
	// Parsing utility methods
	//
	
	private static boolean isStartTagNamed(XmlPullParser parser, String name) throws XmlPullParserException {
		return parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(name);
	}

	private static boolean isEndTagNamed(XmlPullParser parser, String name) throws XmlPullParserException {
		// End of document counts as a match so that every "until end tag" loop stops on truncated
		// input instead of spinning forever.
		return isEndOfDocument(parser) || parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(name);
	}

	private static boolean isEndOfDocument(XmlPullParser parser) throws XmlPullParserException {
		return parser.getEventType() == XmlPullParser.END_DOCUMENT;
	}	

	private static String readNextText(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.next();
		return parser.getText();
	}

	/**
	 * NaN marks a failed parse; callers skip the value in that case.
	 */
	private static double parseDoubleOrNaN(String string) {
		double value = 0;
		try {
			value = Double.parseDouble(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			value = Double.NaN;
		}
		return value;
	}	

	/**
	 * Integer.MAX_VALUE marks a failed parse, so a value that really is Integer.MAX_VALUE is also
	 * treated as missing.
	 */
	private static int parseIntOrMax(String string) {
		int value = 0;
		try {
			value = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			value = Integer.MAX_VALUE;
		}
		return value;
	}

	/**
	 * Long.MAX_VALUE marks a failed parse, with the same collision as parseIntOrMax.
	 */
	private static long parseLongOrMax(String string) {
		long value = 0;
		try {
			value = Long.parseLong(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			value = Long.MAX_VALUE;
		}
		return value;
	}

	/**
	 * Copies known zendelix extension values onto the track; unknown keys are ignored and
	 * unparsable values leave the field unchanged.
	 */
	private static void applyExtensions(Map<String, String> extensions, GPXTrack gpxTrack) {

		for (Map.Entry<String, String> entry: extensions.entrySet()) {
			if(entry.getKey().equals("zendelix:type")) {
				// ignored; the "subtype" tag decides whether this is a planned tour or a track
			} else if(entry.getKey().equals("zendelix:subtype")) {
				// Any subtype other than "tourplanner" gives TRACK.
				gpxTrack.setType(entry.getValue().equals("tourplanner") ? OoiType.PLANNED : OoiType.TRACK);
			} else if(entry.getKey().equals("zendelix:activityName")) {
				gpxTrack.setIconName(entry.getValue());
			} else if(entry.getKey().equals("zendelix:maxSpeed")) {
				double converted = parseDoubleOrNaN(entry.getValue());
				if(!Double.isNaN(converted)) {
					gpxTrack.setMaxSpeed(converted);
				}
			} else if(entry.getKey().equals("zendelix:averageSpeed")) {
				double converted = parseDoubleOrNaN(entry.getValue());
				if(!Double.isNaN(converted)) {
					gpxTrack.setAverageSpeed(converted);
				}
			} else if(entry.getKey().equals("zendelix:totalAverageSpeed")) {
				double converted = parseDoubleOrNaN(entry.getValue());
				if(!Double.isNaN(converted)) {
					gpxTrack.setTotalAverageSpeed(converted);
				}
			} else if(entry.getKey().equals("zendelix:averageMinutesPerMeter")) {
				double converted = parseDoubleOrNaN(entry.getValue());
				if(!Double.isNaN(converted)) {
					gpxTrack.setAverageMinutesPerMeter(converted);
				}
			} else if(entry.getKey().equals("zendelix:averageMetersPerMinute")) {
				double converted = parseDoubleOrNaN(entry.getValue());
				if(!Double.isNaN(converted)) {
					gpxTrack.setAverageMetersPerMinute(converted);
				}
			} else if(entry.getKey().equals("zendelix:recordingDistance")) {
				double converted = parseDoubleOrNaN(entry.getValue());
				if(!Double.isNaN(converted)) {
					gpxTrack.setRecordingDistance(converted);
				}
			} else if(entry.getKey().equals("zendelix:recordingTime")) {
				int converted = parseIntOrMax(entry.getValue());
				if(converted != Integer.MAX_VALUE) {
					// Replaces the recording time computed from the first and last timestamps in
					// parseTracksAndWaypoints.
					gpxTrack.setRecordingTime(converted);
				}
			} else if(entry.getKey().equals("zendelix:movementTime")) {
				int converted = parseIntOrMax(entry.getValue());
				if(converted != Integer.MAX_VALUE) {
					gpxTrack.setMovementTime(converted);
				}
			} else if(entry.getKey().equals("zendelix:lastUpdateTimestamp")) {
				long converted = parseLongOrMax(entry.getValue());
				if(converted != Long.MAX_VALUE) {
					gpxTrack.setGpsTimestampInMillis(converted);
				}
			} else if(entry.getKey().equals("zendelix:minAltitude")) {
				double converted = parseDoubleOrNaN(entry.getValue());
				if(!Double.isNaN(converted)) {
					gpxTrack.setMinAltitude(converted);
				}
			} else if(entry.getKey().equals("zendelix:maxAltitude")) {
				double converted = parseDoubleOrNaN(entry.getValue());
				if(!Double.isNaN(converted)) {
					gpxTrack.setMaxAltitude(converted);
				}
			} else if(entry.getKey().equals("zendelix:ascent")) {
				int converted = parseIntOrMax(entry.getValue());
				// A stored 0 is treated like a missing value and does not overwrite the ascent.
				if(converted != 0 && converted != Integer.MAX_VALUE) {
					gpxTrack.setAscent(converted);
				}
			} else if(entry.getKey().equals("zendelix:descent")) {
				int converted = parseIntOrMax(entry.getValue());
				if(converted != 0 && converted != Integer.MAX_VALUE) {
					gpxTrack.setDescent(converted);
				}
			}
		}
	}
}
