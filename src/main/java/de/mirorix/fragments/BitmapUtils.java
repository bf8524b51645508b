/*
 * Renders an elevation profile onto a bitmap of fixed dp size. Each parsed point gets its
 * cumulative distance along the track, and its altitude is scaled between the lowest and the
 * highest point. The resulting line is drawn with a filled area below it and a stroke on top. Each
 * marked location is then snapped to its nearest profile point and drawn as a red dot.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;

import com.zendelix.framework.util.DisplayUtils;

import java.util.ArrayList;

import de.mirorix.helpers.SessionManager;

/**
 * Draws the elevation profile of a geometry ("lon,lat,alt" points separated by spaces): the
 * altitude over the distance travelled, with a dot at the point of the profile nearest to each
 * marked location.
 */
public final class BitmapUtils {

	private static final int WIDTH_DP = 320;
	private static final int HEIGHT_DP = 120;

	private BitmapUtils() {
	}

	/**
	 * @param length the length of the geometry in metres; the horizontal scale runs from 0 to it
	 */
	public static Bitmap renderElevationProfile(Context context, String geometry, double length, ArrayList<Location> locations) {
		int width = DisplayUtils.dpToPxRounded(context, WIDTH_DP);
		int height = DisplayUtils.dpToPxRounded(context, HEIGHT_DP);
		float padding = DisplayUtils.dpToPx(context, 4);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		ArrayList<Location> points = SessionManager.parseLocations(geometry);
		if (points.isEmpty()) {
			// An empty geometry yields the blank, fully transparent bitmap.
			return bitmap;
		}
		double[] distances = new double[points.size()];
		double minAltitude = Double.MAX_VALUE;
		double maxAltitude = -Double.MAX_VALUE;
		for (int i = 0; i < points.size(); i++) {
			// Straight-line steps between consecutive points are summed, so the last entry is the
			// track length as measured here.
			distances[i] = i == 0 ? 0 : distances[i - 1] + points.get(i - 1).distanceTo(points.get(i));
			minAltitude = Math.min(minAltitude, points.get(i).getAltitude());
			maxAltitude = Math.max(maxAltitude, points.get(i).getAltitude());
		}
		// A floor of 1 keeps a flat profile from dividing by zero; such a profile then lies along
		// the top edge.
		double altitudeRange = Math.max(maxAltitude - minAltitude, 1);
		float drawWidth = width - 2 * padding;
		float drawHeight = height - 2 * padding;

		float[] xs = new float[points.size()];
		float[] ys = new float[points.size()];
		Path line = new Path();
		for (int i = 0; i < points.size(); i++) {
			// Worked: with length 1000, drawWidth 300 px and a point at 500 m, x = padding + 150;
			// points beyond length are clamped to the right edge.
			xs[i] = padding + (float) (Math.min(distances[i] / length, 1) * drawWidth);
			// The highest point maps to the top at padding and the lowest to height − padding;
			// with a range of 1000–1500 m, a point at 1250 m sits halfway down.
			ys[i] = padding + (float) ((maxAltitude - points.get(i).getAltitude()) / altitudeRange * drawHeight);
			if (i == 0) {
				line.moveTo(xs[i], ys[i]);
			} else {
				line.lineTo(xs[i], ys[i]);
			}
		}
		Path area = new Path(line);
		// Closing the line down to the bottom edge forms the filled area under the profile.
		area.lineTo(xs[xs.length - 1], height - padding);
		area.lineTo(xs[0], height - padding);
		area.close();

		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(Color.argb(96, 0, 120, 200));
		canvas.drawPath(area, fill);
		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(DisplayUtils.dpToPx(context, 2));
		stroke.setColor(Color.rgb(0, 120, 200));
		canvas.drawPath(line, stroke);

		if (locations != null) {
			Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
			marker.setColor(Color.RED);
			float radius = DisplayUtils.dpToPx(context, 3);
			for (Location location : locations) {
				int nearest = 0;
				float nearestDistance = Float.MAX_VALUE;
				for (int i = 0; i < points.size(); i++) {
					// A linear scan over all profile points for each marked location.
					float distance = points.get(i).distanceTo(location);
					if (distance < nearestDistance) {
						nearestDistance = distance;
						nearest = i;
					}
				}
				canvas.drawCircle(xs[nearest], ys[nearest], radius, marker);
			}
		}
		return bitmap;
	}
}
