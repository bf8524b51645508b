/*
 * Wraps a GPX track's encoded polyline for Gson as a geometry object whose type is fixed to
 * "LineString" and whose polyline string is stored under encPolyline.points.
 */
package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.objects.GPXTrack;

@OAModel
public class EncodedGeometry {
	@SerializedName("type")
	private String mType = "LineString";
	
	@SerializedName("encPolyline")
	private EncodedPolyline mEncPolyline;
	
	public EncodedGeometry(final GPXTrack track) {
		// The track's encoded string is stored unchanged; no decoding or validation happens here.
		mEncPolyline = new EncodedPolyline(track.getEncodedGeometry());
	}
	
	public String getEncodedPolylineString() {
		// Yields null instead of throwing when no polyline object is present.
		return mEncPolyline != null ? mEncPolyline.getEncodedPolylineString() : null;
	}
	
	@OAModel
	private class EncodedPolyline {
		@SerializedName("points")
		private String mPolyline;
		
		public EncodedPolyline(String mPolyline) {
			super();
			this.mPolyline = mPolyline;
		}
		
		public String getEncodedPolylineString() {
			return mPolyline;
		}
	}
}
