/*
 * Represents a weather location that can be shown as a map cluster item and opened into a details
 * screen. A normal favorite has fixed coordinates and a title. The local favorite from createLocal
 * starts with NaN coordinates and no weather, gets its position and weather later through
 * setLocation and setWeather, and counts as valid only near the tracker's current position.
 * Equality and hashing follow that split: normal favorites compare by coordinates and title, the
 * local one by identity. Marker, info window action and details intent are all built from the same
 * stored fields.
 */
package de.mirorix.objects;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.WeatherDetailsPagerActivity;
import de.mirorix.application.MyApplication;
import de.mirorix.cluster.ClusterItem;
import de.mirorix.cluster.LatLngE6;
import de.mirorix.cluster.MapOverlay;
import de.mirorix.framework.OAModel;
import de.mirorix.format.FormatterFactory;
import de.mirorix.images.MarkerIcons;
import de.mirorix.location.LocationTracker;
import de.mirorix.helpers.TextUtils2;
import de.mirorix.maps.infowindow.InfoWindowOptions;

import java.util.Set;

@OAModel
public class WeatherFavorite implements ClusterItem
{
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    private String mTitle;

    private Weather mWeather;
    private boolean mIsLocal;

    public WeatherFavorite(String title, double latitude, double longitude, double altitude, Weather weather)
    {
        this(title, latitude, longitude, altitude, weather, false);
    }

    /**
     * Private so that only createLocal can make a local favorite.
     */
    private WeatherFavorite(String title, double latitude, double longitude, double altitude, Weather weather, boolean isLocal)
    {
        mTitle = title;
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
        mWeather = weather;
        mIsLocal = isLocal;
    }

    public void setWeather(Weather weather)
    {
        mWeather = weather;
    }

    public void setLocation(Location location)
    {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mAltitude = location.getAltitude();
    }

    public String getTitle()
    {
        // The local favorite shows the localized local-weather string; others show the stored
        // title.
        return isLocal() ? MyApplication.getAppContext().getString(R.string.Lokales_Wetter) : mTitle;
    }

    /**
     * Returns null while either coordinate is NaN, as for a fresh local favorite; a NaN altitude
     * is simply left unset on the result.
     */
    public Location getLocation()
    {
        Location location = null;

        if (!Double.isNaN(mLatitude) && !Double.isNaN(mLongitude))
        {
            location = new Location("weatherFavorite");
            location.setLatitude(mLatitude);
            location.setLongitude(mLongitude);

            if (!Double.isNaN(mAltitude))
            {
                location.setAltitude(mAltitude);
            }
        }

        return location;
    }

    public boolean hasValidWeather()
    {
        // Weather counts only when the location check passes too, so a local favorite that moved
        // away reports invalid weather even if its forecast is current.
        return hasValidLocation() && mWeather != null && mWeather.isValid();
    }

    public boolean hasValidLocation()
    {
        Location location = getLocation();

        boolean isValid;
        // A normal favorite only needs both coordinates to be numbers; the local one also needs a
        // tracker fix.
        if (mIsLocal)
        {
            Location currentLocation = LocationTracker.getInstance().getLocation();

            // the local weather is only valid within 250 meters of the current position
            isValid = location != null &&
                      currentLocation != null &&
                      currentLocation.distanceTo(location) < 250.0f;
        }
        else
        {
            isValid = location != null;
        }

        return isValid;
    }

    public boolean isLocal()
    {
        return mIsLocal;
    }

    public Weather getWeather()
    {
        return mWeather;
    }

    public static WeatherFavorite createLocal(Context context)
    {
        return new WeatherFavorite(context.getString(R.string.Lokales_Wetter), Double.NaN, Double.NaN, Double.NaN, null, true);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // The local favorite hashes by identity to match its identity-based equals; normal
        // favorites combine the flag, latitude, longitude and title and leave altitude out, so
        // their hash follows the current coordinates set by setLocation.
        if (mIsLocal)
        {
            result = System.identityHashCode(this);
        }
        else
        {
            result = prime * result + (mIsLocal ? 1231 : 1237);
            long temp;
            temp = Double.doubleToLongBits(mLatitude);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(mLongitude);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = true;

        if (mIsLocal)
        {
            result = super.equals(obj);
        }
        else
        {
            if (this == obj)
            {
                result = true;
            }
            else if (obj == null)
            {
                result = false;
            }
            else if (getClass() != obj.getClass())
            {
                result = false;
            }
            else
            {
                // Coordinates compare by bit pattern, so NaN equals NaN and 0.0 differs from -0.0,
                // matching the values hashCode uses; two null titles count as equal.
                final WeatherFavorite other = (WeatherFavorite) obj;

                // Reached only for a normal favorite, so this rejects a local favorite on the
                // other side.
                if (mIsLocal != other.mIsLocal)
                {
                    result = false;
                }
                else if (Double.doubleToLongBits(mLatitude) != Double.doubleToLongBits(other.mLatitude))
                {
                    result = false;
                }
                else if (Double.doubleToLongBits(mLongitude) != Double.doubleToLongBits(other.mLongitude))
                {
                    result = false;
                }
                else if (mTitle == null)
                {
                    if (other.mTitle != null)
                    {
                        result = false;
                    }
                }
                else if (!mTitle.equals(other.mTitle))
                {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public MarkerOptions toMarkerOptions(Context context)
    {
        // The no_weather icon is used when there is no weather or its current day has no image.
        int weatherIconRes = R.drawable.no_weather;
        if (mWeather != null && mWeather.hasImage())
        {
            weatherIconRes = mWeather.getImageId();
        }

        // The anchor 0.5, 0.5 centres the icon on the position; the title is the stored mTitle,
        // not getTitle, passed with 30 and a space to TextUtils2.wrapLines.
        return new MarkerOptions().position(new LatLng(mLatitude, mLongitude))
                                  .title(TextUtils2.wrapLines(mTitle, 30, " "))
                                  .snippet(FormatterFactory.getInstance(context).weatherFormatter().format(mWeather))
                                  .icon(MarkerIcons.weatherIcon(weatherIconRes))
                                  .anchor(0.5f, 0.5f);
    }

    @Override
    public LatLngE6 getLatLngE6()
    {
        return new LatLngE6(mLatitude, mLongitude);
    }

    @Override
    public Set<MapOverlay> getAdditionalData()
    {
        // No extra map overlays are supplied for weather markers.
        return null;
    }

    @Override
    public InfoWindowOptions getInfoWindowOption(final BaseActivity activity, Marker marker)
    {
        return new InfoWindowOptions(activity.getString(R.string.Details_anzeigen), new Runnable()
        {
            @Override
            public void run()
            {
                // The location is checked when the action runs, not when the window is built, so a
                // local favorite that has left the 250 metre range opens nothing.
                if (hasValidLocation())
                {
                    activity.startActivity(getDetailsIntent(activity));
                }
            }
        });
    }

    public Intent getDetailsIntent(Context context)
    {
        Intent intent = new Intent(context, WeatherDetailsPagerActivity.class);
        // LOCATION may be null for a local favorite without coordinates, and TITLE comes from
        // getTitle, so the local favorite passes the localized string.
        intent.putExtra("LOCATION", getLocation());
        intent.putExtra("IS_LOCAL", isLocal());
        intent.putExtra("TITLE", getTitle());

        return intent;
    }
}
