/*
 * Turns a list of tours or POIs into AR markers, keeping only items within the compass source's
 * maximum distance from the current location. Marker icons come from a memory-bounded cache keyed
 * by icon name. Items with no icon name, or whose icon cannot be loaded, share one default icon.
 */
package de.mirorix.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.util.LruCache;

import com.zendelix.eggental.R;

import de.mirorix.helpers.AppLog;
import de.mirorix.images.MarkerIcons;
import de.mirorix.objects.TourOrPoiParcelable;

import java.util.ArrayList;
import java.util.List;

public class TourOrPoiDataSource extends ArDataSource {
    private List<TourOrPoiParcelable> tours;
    private Context context;
    private LruCache<String, Bitmap> iconCache;

    public TourOrPoiDataSource(Context context, List<TourOrPoiParcelable> tours) {
        this.tours = tours;
        this.context = context;

        // The cache budget is one eighth of the heap limit in kilobytes; e.g. a 256 MB limit gives
        // 262144 KB and a 32768 KB cache.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memClass / 8;

        iconCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes.
                return sizeInKb(key, bitmap);
            }

            protected int sizeInKb(String key, Bitmap bitmap) {
                // Returns kilobytes, so entries are measured in the same unit as cacheSize.
                return bitmap.getByteCount() / 1024;
            }

        };
        AppLog.error(getClass(), "created TourOrPoiDataSource with " + tours.size() + " elements");
    }

    public void putIcon(String key, Bitmap icon) {
        // The first icon stored under a key wins; later puts for that key are ignored.
        Bitmap bmp = getIcon(key);
        if (bmp == null) {
            iconCache.put(key, icon);
        }
    }

    public Bitmap getIcon(String key) {
        return iconCache.get(key);
    }

    @Override
    protected List<ArPoi> createPois() {
        List<ArPoi> arPoiList = new ArrayList<>();
        Bitmap icon;
        float[] results = new float[1];
        float maxDist = ArCompassSource.getMaxDistance();
        for (TourOrPoiParcelable item : tours) {
            // Uses currentLocation from ArDataSource, which must be set before this runs; the
            // distance in metres lands in results[0].
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), item.getLatitude(), item.getLongitude(), results);
            // The negated test also skips a NaN distance, since NaN compares false with
            // everything.
            if (!(results[0] <= maxDist)) {
                continue;
            }

            icon = null;
            if (item.getIconName() != null) {
                icon = getIcon(item.getIconName());
                if (icon == null) {
                    icon = MarkerIcons.loadCategoryBitmap(item.getIconName());
                    if (icon != null)
                        putIcon(item.getIconName(), icon);
                }
            }

            if (icon == null) {
                // Items without a usable icon share one decoded default bitmap stored under this
                // fixed key.
                String cacheKey = "cache_key_default_icon";
                icon = getIcon(cacheKey);
                if (icon == null) {
                    icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ar_eye_black);
                    putIcon(cacheKey, icon);
                }
            }
            ArPoi poi = new ArMarker(context,
                    item.getTitle(),
                    item.getLatitude(),
                    item.getLongitude(),
                    item.getAltitude(),
                    Color.WHITE,
                    icon,
                    item.getId());

            arPoiList.add(poi);
        }
        return arPoiList;
    }

    @Override
    protected int getLimit() {
        // Returns 500 as the limit ArDataSource asks this source for.
        return 500;
    }
}
