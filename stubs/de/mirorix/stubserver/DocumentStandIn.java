/*
 * Stands in for the maker's document service at www.zendelix.com, for ContentStubServer:
 * itextpdf2/generatePdf?...&ids=<ids>&layout=... (PdfDownloadFragment) answers a PDF 1.4 with one
 * page of text per requested object (title, category, figures of a tour, texts), written here
 * byte by byte (Helvetica, WinAnsiEncoding); download.tour.gpx?i=<id>[&exportWaypoints=true]
 * (ApiUrls.getGpxDownloadUrl) answers a GPX 1.1 of the object's geometry (a track for a line, and
 * with exportWaypoints its start, or the point itself, as waypoint). Unknown ids are a 404.
 */
package de.mirorix.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static de.mirorix.stubserver.ContentStubServer.notFound;
import static de.mirorix.stubserver.ContentStubServer.position;
import static de.mirorix.stubserver.ContentStubServer.send;
import static de.mirorix.stubserver.ContentStubServer.string;

public class DocumentStandIn {

	private static final Charset WIN_ANSI = Charset.forName("windows-1252");
	/** Characters on a line of body text at 11 pt on an A4 page with 50 pt margins. */
	private static final int LINE_WIDTH = 90;

	private final ContentStubServer content;

	DocumentStandIn(ContentStubServer content) {
		this.content = content;
	}

	void handle(HttpExchange exchange, String what, Map<String, String> query) throws IOException {
		if (what.equals("itextpdf2")) {
			List<JsonObject> objects = new ArrayList<JsonObject>();
			for (String id : query.getOrDefault("ids", "").split(",")) {
				if (content.object(id) != null) {
					objects.add(content.object(id));
				}
			}
			if (objects.isEmpty() || !exchange.getRequestURI().getPath().endsWith("generatePdf")) {
				notFound(exchange);
			} else {
				send(exchange, 200, "application/pdf", pdf(objects, query.get("layout")));
			}
		} else {
			JsonObject object = content.object(query.getOrDefault("i", ""));
			if (object == null) {
				notFound(exchange);
			} else {
				send(exchange, 200, "application/gpx+xml; charset=utf-8",
						gpx(object, "true".equals(query.get("exportWaypoints"))).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	// ---------------------- PDF ----------------------

	/** A PDF with a page per object: the title large, then the lines of pageLines. */
	private byte[] pdf(List<JsonObject> objects, String layout) {
		List<byte[]> bodies = new ArrayList<byte[]>();
		// 1 catalog, 2 pages, 3 regular font, 4 bold font, then per page its page and its content
		int count = 4 + 2 * objects.size();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < objects.size(); i++) {
			kids.append(i > 0 ? " " : "").append(5 + 2 * i).append(" 0 R");
		}
		bodies.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
		bodies.add(ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + objects.size() + " >>"));
		// Helvetica and Helvetica-Bold are among PDF's standard 14 fonts, so they are named
		// without an embedded font program and the viewer supplies the glyphs.
		bodies.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
		bodies.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
		for (int i = 0; i < objects.size(); i++) {
			byte[] stream = pageContent(objects.get(i), layout);
			bodies.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
					+ (6 + 2 * i) + " 0 R >>"));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.writeBytes(ascii("<< /Length " + stream.length + " >>\nstream\n"));
			body.writeBytes(stream);
			body.writeBytes(ascii("\nendstream"));
			bodies.add(body.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(ascii("%PDF-1.4\n"));
		out.writeBytes(new byte[] {'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
		long[] offsets = new long[count + 1];
		for (int i = 0; i < count; i++) {
			offsets[i + 1] = out.size();
			out.writeBytes(ascii((i + 1) + " 0 obj\n"));
			out.writeBytes(bodies.get(i));
			out.writeBytes(ascii("\nendobj\n"));
		}
		long xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
		for (int i = 1; i <= count; i++) {
			table.append(String.format(Locale.US, "%010d 00000 n \n", offsets[i]));
		}
		table.append("trailer\n<< /Size ").append(count + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		out.writeBytes(ascii(table.toString()));
		return out.toByteArray();
	}

	/** The page's text operators: title in bold 18 pt, then 11 pt lines from the top down. */
	private byte[] pageContent(JsonObject object, String layout) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(ascii("BT\n/F2 18 Tf\n50 790 Td\n"));
		out.writeBytes(text(string(object, "title")));
		out.writeBytes(ascii(" Tj\n/F1 11 Tf\n14 TL\n0 -10 Td\n"));
		int lines = 0;
		for (String line : pageLines(object, layout)) {
			// a page holds about 50 lines; the rest is left off
			if (++lines > 50) {
				break;
			}
			out.writeBytes(ascii("T* "));
			out.writeBytes(text(line));
			out.writeBytes(ascii(" Tj\n"));
		}
		out.writeBytes(ascii("ET"));
		return out.toByteArray();
	}

	/** Category, the figures of a tour, the texts wrapped, and where it comes from. */
	private List<String> pageLines(JsonObject object, String layout) {
		List<String> lines = new ArrayList<String>();
		String category = string(content.category(string(object.getAsJsonObject("category"), "id")), "name");
		lines.add(category != null ? category : string(object, "frontendtype"));
		if (object.has("length")) {
			StringBuilder figures = new StringBuilder(String.format(Locale.GERMANY, "Strecke %.1f km", object.get("length").getAsDouble() / 1000));
			if (object.has("time")) {
				int minutes = object.getAsJsonObject("time").get("min").getAsInt();
				figures.append(String.format(Locale.GERMANY, ", Dauer %d:%02d h", minutes / 60, minutes % 60));
			}
			if (object.has("elevation")) {
				JsonObject elevation = object.getAsJsonObject("elevation");
				figures.append(", Aufstieg ").append(string(elevation, "ascent")).append(" m, Abstieg ").append(string(elevation, "descent")).append(" m");
			}
			lines.add(figures.toString());
		} else if (object.has("altitude")) {
			lines.add("Höhe " + Math.round(object.get("altitude").getAsDouble()) + " m");
		}
		double[] position = position(object);
		lines.add(String.format(Locale.US, "Lage %.5f N, %.5f E", position[0], position[1]));
		for (String name : new String[] {"shortText", "longText", "weatherDescription"}) {
			if (string(object, name) != null) {
				lines.add("");
				lines.addAll(wrap(string(object, name)));
			}
		}
		lines.add("");
		lines.add("Objekt " + string(object, "id") + (layout != null ? ", Layout " + layout : ""));
		return lines;
	}

	private static List<String> wrap(String text) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split("\\s+")) {
			if (line.length() > 0 && line.length() + 1 + word.length() > LINE_WIDTH) {
				lines.add(line.toString());
				line.setLength(0);
			}
			line.append(line.length() > 0 ? " " : "").append(word);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}

	/** A PDF string literal in WinAnsiEncoding: ( ) \ escaped, bytes above 126 as octal escapes. */
	private static byte[] text(String value) {
		StringBuilder literal = new StringBuilder("(");
		for (byte b : value.getBytes(WIN_ANSI)) {
			int c = b & 0xff;
			if (c == '(' || c == ')' || c == '\\') {
				literal.append('\\').append((char) c);
			} else if (c < 32 || c > 126) {
				literal.append(String.format(Locale.US, "\\%03o", c));
			} else {
				literal.append((char) c);
			}
		}
		return ascii(literal.append(')').toString());
	}

	private static byte[] ascii(String value) {
		return value.getBytes(StandardCharsets.US_ASCII);
	}

	// ---------------------- GPX ----------------------

	/** GPX 1.1: a track of a line geometry; with waypoints its start or the point as waypoint. */
	private static String gpx(JsonObject object, boolean waypoints) {
		String title = xml(string(object, "title"));
		String[] points = string(object, "geometry").trim().split("\\s+");
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<gpx version=\"1.1\" creator=\"stand-in\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
				.append("  <metadata><name>").append(title).append("</name></metadata>\n");
		// GPX 1.1 requires wpt elements to come before trk, which this order keeps.
		if (waypoints || points.length == 1) {
			gpx.append("  <wpt").append(coordinates(points[0])).append(">")
					.append(elevation(points[0])).append("<name>").append(title).append("</name></wpt>\n");
		}
		if (points.length > 1) {
			gpx.append("  <trk>\n    <name>").append(title).append("</name>\n    <trkseg>\n");
			for (String point : points) {
				gpx.append("      <trkpt").append(coordinates(point)).append(">").append(elevation(point)).append("</trkpt>\n");
			}
			gpx.append("    </trkseg>\n  </trk>\n");
		}
		return gpx.append("</gpx>\n").toString();
	}

	private static String coordinates(String point) {
		String[] values = point.split(",");
		return " lat=\"" + values[1] + "\" lon=\"" + values[0] + "\"";
	}

	private static String elevation(String point) {
		String[] values = point.split(",");
		return values.length > 2 ? "<ele>" + values[2] + "</ele>" : "";
	}

	private static String xml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
