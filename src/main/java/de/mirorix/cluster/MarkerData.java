/*
 * Describes a single point marker and draws it on a map. prepareDrawing builds the MarkerOptions
 * once, taking the icon from the image URI or a category fallback. draw adds a marker from those
 * options, and remove takes it off again.
 */
package de.mirorix.cluster;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.mirorix.images.ImageDisplay;
import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.MapAdapter;

public class MarkerData extends MapOverlay {

    private MarkerOptions mMarkerOptions;
    private Marker mMarker;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private String mImageUri;

    public MarkerData(String id, LatLng position, String title, String snippet, String imageUri) {
        super(id);
        mPosition = position;
        mTitle = title;
        mSnippet = snippet;
        mImageUri = imageUri;
    }

    protected Marker getMarker() {
        return mMarker;
    }

    @Override
    public void prepareDrawing() {
        if (mMarkerOptions == null) {
            mMarkerOptions = new MarkerOptions().position(mPosition).title(mTitle);
            if (mSnippet != null) mMarkerOptions.snippet(mSnippet);
            if (mImageUri != null) {
                // Off the main thread the image is loaded synchronously, so the options carry
                // their final icon before draw; a null bitmap falls back to the category icon.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    Bitmap bitmap = ImageDisplay.loadBitmap(mImageUri);
                    if (bitmap != null) {
                        mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    } else {
                        mMarkerOptions.icon(MarkerIcons.categoryIcon(null));
                    }
                } else {
                    // Lade das Bild erst später
                    ImageDisplay.loadBitmap(mImageUri, new SimpleImageLoadingListener() {
                        // On the main thread loading runs asynchronously and these callbacks set
                        // the icon on the stored options only when loading ends; a completed load
                        // with a null bitmap leaves the options unchanged.
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason fail) {
                            mMarkerOptions.icon(MarkerIcons.categoryIcon(null));
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            }
                        }
                    });
                }
            } else {
                mMarkerOptions.icon(MarkerIcons.categoryIcon(null));
            }
        }
    }

    @Override
    protected boolean isVisible(LatLngBounds bounds, float threshold) {
        // Ignores threshold: visible exactly when the position lies inside the given bounds, and
        // false for null bounds or a null position.
        return bounds != null && mPosition != null && bounds.contains(mPosition);
    }

    @Override
    protected void draw(MapAdapter adapter, LatLngBounds bounds) {
        // Prepares lazily, so drawing works even if prepareDraw was not called beforehand.
        if (mMarkerOptions == null) prepareDraw();
        mMarker = adapter.addMarker(mMarkerOptions);
    }

    @Override
    protected void remove() {
        if (mMarker != null) {
            mMarker.remove();
            // Clearing the reference makes a repeated remove a no-op.
            mMarker = null;
        }
    }

}
