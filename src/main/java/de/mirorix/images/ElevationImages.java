package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;

import de.mirorix.application.AppDirectories;
import de.mirorix.fragments.BitmapUtils;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.OoiType;
import de.mirorix.routing.RoutePlanCache;

import java.io.File;
import java.util.ArrayList;

/**
 * Handle the creation, saving and deletion of elevation images.
 *
 */
public class ElevationImages {

    public static boolean isElevationKey(String key) {
        // The "elevation-" prefix marks ids whose images are local files. ImageRequest relies on
        // this prefix to choose a file URI.
        return key.startsWith("elevation-");
    }

    public static String getElevationKey(DetailedTourOrPoi item) {
        return "elevation-".concat(item.getId());
    }

    public static File getElevationFile(Context context, String id) {
        File imageDir = AppDirectories.InternalStorageDirectories.getImagesDirectory(context);
        // Returns null when there is no images directory. saveElevationImage then returns false.
        return imageDir != null ? new File(imageDir, id + ".png") : null;
    }

    public static File getElevationFile(Context context, DetailedTourOrPoi detailedTourOrPoi) {
        String key = getElevationKey(detailedTourOrPoi);
        return getElevationFile(context, key);
    }

    /**
     * Generate and save an elevation image for the provided tour or poi.<br>
     * If the tour has a valid polyline an elevation image is created and saved as png.<br>
     *
     * @return {@code true} if the elevation image was created and saved
     */
    public static synchronized boolean saveElevationImage(Context context, DetailedTourOrPoi item) {
        boolean result = false;

        // The geometry needs at least one space-separated point after the first one, or no profile
        // can be drawn.
        if (!item.hasGeometry() || !item.getGeometry().contains(" ")) {
            return false;
        }

        String encodedElevationPolyline = item.getGeometry();

        String[] polySplit = encodedElevationPolyline.substring(0, encodedElevationPolyline.indexOf(" ")).split(",");
        // The first point must have lat, lng and altitude. A length of zero would also leave the
        // profile with no horizontal scale.
        if (polySplit.length <= 2 || item.getLength() == 0) { // the points need to have at least 3 entries - lat,lng,alt
            return false;
        }

        // locations to mark in the elevation profile
        ArrayList<Location> locations = new ArrayList<>();

        // if the location items of this tour are set, add them to the list
        if (item.is(OoiType.TRACK) && item instanceof GPXTrack) {
            if (((GPXTrack) item).getGpxWaypoints() != null) {

                for (GPXWaypoint waypoint : ((GPXTrack) item).getGpxWaypoints()) {
                    Location location = new Location("tmp");

                    location.setLatitude(waypoint.getLatitude());
                    location.setLongitude(waypoint.getLongitude());
                    location.setAltitude(waypoint.getAltitude());

                    Bundle extras = new Bundle();
                    extras.putString("title", waypoint.getTitle());

                    location.setExtras(extras);
                    locations.add(location);
                }
            }
        } else if(item.is(OoiType.PLANNED)) {
            // Planned routes take their marked locations from the cached route plan.
            locations.addAll(RoutePlanCache.getPlanForPoi(item).getWaypointLocations());
        }

        Bitmap elevationImage = BitmapUtils.renderElevationProfile(context, item.getGeometry(), item.getLength(), locations);
        File elevationFile = getElevationFile(context, item);
        if (elevationFile == null) {
            return false;
        }

        // Any old image is deleted first so that a failed save does not leave a stale profile
        // behind.
        if (elevationFile.exists()) {
            elevationFile.delete();
        }

        result =  ImageUtils.saveBitmapAsPng(elevationImage, elevationFile);

        return result;
    }
}
