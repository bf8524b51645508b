/*
 * Renders a tour preview in three steps: load the tour and decode its polyline into a list of
 * points, project every point to world pixels at the zoom, then shift the whole track so its
 * bounding box centre lands on the bitmap centre and stroke it as one path. Nothing is scaled to
 * fit, so at a high zoom a long track runs past the bitmap edges.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import de.mirorix.api.DetailedOoiCache;
import de.mirorix.helpers.SessionManager;
import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Draws a saved tour's geometry, centred, into a transparent bitmap at the given map zoom level
 * (web mercator, 256 px tiles), for the local "tourPreview://" images.
 */
public class TourPreviewRenderer {

	public static Bitmap renderBitmap(Context context, int zoom, int width, int height, String tourId) {
		// Created before the tour is loaded, so the early return below still hands back a blank
		// bitmap of the requested size.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		DetailedTourOrPoi tour = DetailedOoiCache.loadDetailed(tourId);
		String points = (tour != null) ? SessionManager.decodePolyline(tour.getEncodedGeometry()) : null;
		if (points == null) {
			return bitmap;
		}

		// "lon,lat lon,lat" into world pixels at the zoom level
		String[] pairs = points.split(" ");
		double[] xs = new double[pairs.length];
		double[] ys = new double[pairs.length];
		// World width in pixels: 256 at zoom 0 and 262144 at zoom 10; x and y below are measured
		// from the world's top-left corner.
		double worldSize = 256 * Math.pow(2, zoom);
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < pairs.length; i++) {
			String[] lonLat = pairs[i].split(",");
			double lon = Double.parseDouble(lonLat[0]);
			double lat = Math.toRadians(Double.parseDouble(lonLat[1]));
			// Longitude maps linearly, -180 to 0 and 0 to half the world; e.g. 11.5 at zoom 0
			// gives 191.5 / 360 * 256, about 136.2.
			xs[i] = (lon + 180) / 360 * worldSize;
			// ln(tan φ + sec φ) is 0 at the equator, which gives half the world, and grows towards
			// the north, so northern points get smaller y.
			ys[i] = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
			minX = Math.min(minX, xs[i]);
			maxX = Math.max(maxX, xs[i]);
			minY = Math.min(minY, ys[i]);
			maxY = Math.max(maxY, ys[i]);
		}

		// the centre of the track's bounds goes to the centre of the bitmap
		double offsetX = width / 2.0 - (minX + maxX) / 2;
		double offsetY = height / 2.0 - (minY + maxY) / 2;
		Path path = new Path();
		for (int i = 0; i < xs.length; i++) {
			float x = (float) (xs[i] + offsetX);
			float y = (float) (ys[i] + offsetY);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Three density-independent pixels, so the line keeps the same physical thickness on every
		// screen density.
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		// Alpha 200 of 255 keeps whatever is drawn beneath the bitmap partly visible through the
		// line.
		paint.setColor(Color.argb(200, 255, 50, 50));
		new Canvas(bitmap).drawPath(path, paint);

		return bitmap;
	}
}
