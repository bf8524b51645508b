/*
 * Lists GPX waypoints in a selectable recycler list, each row a title and a three-line detail
 * text. bind builds the coordinates line and the altitude line for every waypoint, then a third
 * line that depends on the kind of waypoint. Image waypoints show their picture and viewing
 * direction; other waypoints hide the icon and show their distance from the tracker's current
 * location.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.location.LocationTracker;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXWaypoint;

import java.util.Locale;

public class GpxWaypointAdapter extends SelectableRecyclerAdapter<GPXWaypoint> {

    public GpxWaypointAdapter(Context context) {
        super(context);
    }

    @Override
    protected ListItemView<GPXWaypoint> createItemView(Context context, ViewGroup parent, int viewType) {
        return new GpxWaypointViewHolder(context, parent);
    }

    private class GpxWaypointViewHolder extends ListItemView<GPXWaypoint> {
        private ImageView iconView;
        private TextView titleView;
        private TextView distanceView;

        public GpxWaypointViewHolder(Context context, ViewGroup parent) {
            super(R.layout.gpx_list_item, context, parent);
            iconView = (ImageView) getLayoutHolder().findView(R.id.gpxItemIcon);
            titleView = (TextView) getLayoutHolder().findView(R.id.gpxItemTitle);
            distanceView = (TextView) getLayoutHolder().findView(R.id.gpxItemDistance);
        }
        
        @Override
        public void bind(GPXWaypoint item, int index) {
            String coordinates = getSettings().getCoordinateFormatter().format(item);
            String altitudeLabel = getString(R.string.Hoehe_ueber_NN__);
            // Integer.MAX_VALUE marks an unknown altitude, which shows the no-value text after the
            // label.
            String altitude = item.getAltitude() == Integer.MAX_VALUE
                    ? altitudeLabel.concat(getString(R.string.Keine_Angabe))
                    : altitudeLabel.concat(getSettings().getAltitudeFormatter().format((double) item.getAltitude()));
            String details;

            if (item instanceof GPXImage) {
                GPXImage imageItem = (GPXImage) item;

                iconView.setVisibility(View.VISIBLE);
                loadImage(imageItem.getId(), iconView);

                String headingLabel = getString(R.string.Blickrichtung__).concat(" ");
                // Heading uses the same MAX_VALUE marker; a heading of 90 becomes the label, then
                // "90°", then the compass bearing text in parentheses.
                if (imageItem.getHeading() == Integer.MAX_VALUE) {
                    details = headingLabel.concat(getString(R.string.Keine_Angabe));
                } else {
                    details = headingLabel.concat(Integer.toString(imageItem.getHeading()) + "\u00B0 ("
                            + getSettings().getCompassFormatter().formatBearing(imageItem.getHeading()) + ")");
                }
            } else {
                iconView.setVisibility(View.GONE);

                // Create a new Location
                Location poiLocation = new Location("POI");
                double longitude = item.getLongitude();
                double latitude = item.getLatitude();
                Location location = LocationTracker.getInstance().getLocation();

                String distanceLabel = getString(R.string.Entfernung__);
                // A distance is computed only when both coordinates are non-zero and the tracker
                // has a location, so a point exactly on the equator or the prime meridian shows no
                // value.
                if (longitude != 0.0d && latitude != 0.0d && location != null) {
                    poiLocation.setLongitude(longitude);
                    poiLocation.setLatitude(latitude);

                    // Location.distanceTo gives the approximate distance in metres, which the
                    // settings' distance formatter turns into text.
                    float distance = location.distanceTo(poiLocation);
                    details = distanceLabel.concat(getSettings().getDistanceFormatter().format(distance));
                } else {
                    details = distanceLabel.concat(getString(R.string.Keine_Angabe));
                }
            }

            titleView.setText(item.getTitle());
            // Coordinates, altitude and details are joined with newlines into the single second
            // text view.
            distanceView.setText(String.format(Locale.getDefault(), "%s\n%s\n%s", coordinates, altitude, details));
        }
    }
}
