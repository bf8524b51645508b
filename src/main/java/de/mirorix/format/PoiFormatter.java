/*
 * Produces list and detail text for tours, points of interest and events: tour figures, event
 * location and dates, distance, publication state and offline state. format builds on
 * formatSummary and adds status lines, and the event summary is assembled from formatLocation,
 * formatNextDate and formatAdditionalDates. Distance comes from two paths:
 * formatDistanceFromCurrent uses the LocationTracker's current fix, and formatDistanceTo uses
 * LocationUtils.distanceTo, each with its own fallback string. Distance, elevation and time
 * formatters are created once per instance.
 */
package de.mirorix.format;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.zendelix.eggental.R;
import com.zendelix.format2.ElevationFormatter;
import com.zendelix.format2.DistanceFormatter;
import com.zendelix.framework.util.HtmlUtils;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.format.TextBuilder;

import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.location.LocationTracker;
import de.mirorix.location.LocationUtils;
import de.mirorix.objects.NextDate;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourDifficulty;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.helpers.DateUtils2;

import java.util.Calendar;

public class PoiFormatter {

    private Context context;
    private DistanceFormatter distanceFormatter;
    private ElevationFormatter elevationFormatter;
    private TimeFormatter timeFormatter;

    private PoiFormatter(Context context) {
        this.context = context;
        distanceFormatter = FormatterFactory.getInstance(context).distances();
        elevationFormatter = FormatterFactory.getInstance(context).getAltitudeFormatter();
        timeFormatter = TimeFormatter.getInstance(context);
    }

    public static PoiFormatter create(Context context) {
        return new PoiFormatter(context);
    }

    /**
     * Tours give length, time and difficulty joined by " | ", then ascent and descent after the
     * caller's separator. Events give location and dates on separate lines, and any other item
     * gives empty text. Example tour: "<length> | <time>" + separator + "▲ <ascent> | ▼
     * <descent>".
     */
    public String formatSummary(TourOrPoi tourOrPoi, String separator) {
        String text = "";
        if (tourOrPoi.isTour()) {
            if (tourOrPoi.getLength() > 0) {
                text = text.concat(distanceFormatter.format(tourOrPoi.getLength()));
            }
            if (tourOrPoi.getTime() > 0) {
                if (StringUtils.isNotBlank(text)) {
                    text = text.concat(" | ");
                }
                text = text.concat(timeFormatter.format(TimeFormatter.TimeFormat.HH_MM_h, (double) tourOrPoi.getTime()));
            }

            TourDifficulty tourDifficulty = tourOrPoi.getTourDifficulty();
            // NONE adds no segment, so unrated tours show no difficulty.
            if (!tourDifficulty.equals(TourDifficulty.NONE)) {
                if (StringUtils.isNotBlank(text)) {
                    text = text.concat(" | ");
                }
                text = text.concat(context.getString(tourDifficulty.getNameResId()));
            }

            // Both values are printed once either is positive, so a tour with descent only still
            // shows an ascent of zero.
            if (tourOrPoi.getAscent() > 0 || tourOrPoi.getDescent() > 0) {
                String altText = "\u25B2 ".concat(elevationFormatter.format((double) tourOrPoi.getAscent())).concat(" | \u25BC ").concat(elevationFormatter.format((double) tourOrPoi.getDescent()));

                if (StringUtils.isNotBlank(text)) {
                    text = text.concat(separator);
                }
                text = text.concat(altText);
            }
        } else if (tourOrPoi.is(OoiType.EVENT)) {
            String location = formatLocation(tourOrPoi);
            if (StringUtils.isNotBlank(location)) {
                text = text.concat(location);
            }

            if (tourOrPoi.hasNextDates()) {
                if (StringUtils.isNotBlank(text)) {
                    text = text.concat("\n");
                }
                // The next-date text goes through HtmlUtils.fromHtml and is turned into plain text
                // before it is appended.
                text = text.concat(HtmlUtils.fromHtml(formatNextDate(tourOrPoi)).toString());

                // Non-empty only when there is more than one date.
                String additional = formatAdditionalDates(tourOrPoi);
                if (StringUtils.isNotBlank(additional)) {
                    text = text.concat("\n").concat(additional);
                }
            }
        }
        return text;
    }

    /**
     * The summary uses a newline separator, and distance, publication and offline lines are each
     * added on a new line. The published line needs community support, a logged-in user, the
     * user's own tour and no local id. For unpublished items the line is added for any logged-in
     * user when community support is on.
     */
    public String format(TourOrPoi tourOrPoi, boolean showOfflineInfo) {
        String details = formatSummary(tourOrPoi, "\n");

        if (tourOrPoi.isPublished()) {
            String distance = formatDistanceTo(tourOrPoi);
            if (distance != null) {
                if (StringUtils.isNotBlank(details)) {
                    details = details.concat("\n");
                }
                details = details.concat(context.getString(R.string.Entfernung__)).concat(distance);
            }

            if (AppSettings.hasCommunity() && Services.getCommunityManager().isLoggedIn() && tourOrPoi.isOwnTour() && !tourOrPoi.hasLocalId()) {
                details = details.concat("\n").concat(context.getString(R.string.Veroeffentlicht));
            }
        } else {
            if (AppSettings.hasCommunity() && Services.getCommunityManager().isLoggedIn()) {
                details = details.concat("\n").concat(context.getString(R.string.Unveroeffentlicht));
            }
        }

        if (showOfflineInfo && tourOrPoi.isSavedOffline()) {
            details = details.concat("\n").concat(context.getString(R.string.Offline_gespeichert));
        }

        return details;
    }

    /**
     * A temporary Location is built only when the item has a geolocation; the distance is
     * straight-line from the tracker's current fix. If either side is missing, the result is the
     * R.string.Keine_Angabe text.
     */
    public String formatDistanceFromCurrent(TourOrPoi tourOrPoi) {
        String text;

        Location poiLocation = null;
        if (tourOrPoi.hasGeolocation()) {
            poiLocation = new Location("POI");
            double latitude = tourOrPoi.getLatitude();
            double longitude = tourOrPoi.getLongitude();

            poiLocation.setLatitude(latitude);
            poiLocation.setLongitude(longitude);
        }
        LocationTracker tracker = LocationTracker.getInstance();
        Location currentLocation = tracker.getLocation();

        if (currentLocation != null && poiLocation != null) {
            float distance = currentLocation.distanceTo(poiLocation);
            text = distanceFormatter.format(distance);
        } else {
            text = context.getString(R.string.Keine_Angabe);
        }

        return text;
    }

    public String formatDistanceTo(TourOrPoi tourOrPoi) {
        // Float.MAX_VALUE maps to the R.string.k_A_ text instead of a formatted distance.
        float distance = LocationUtils.distanceTo(tourOrPoi);
        return distance == Float.MAX_VALUE ? context.getString(R.string.k_A_) : distanceFormatter.format(distance);
    }

    /**
     * Only the first entry of the next-dates list is used; with no dates, formatDateRange gets
     * null and returns empty text.
     */
    public String formatNextDate(TourOrPoi tourOrPoi) {
        NextDate nextDate = null;
        if (tourOrPoi.hasNextDates()) {
            nextDate = (NextDate) tourOrPoi.getNextDates().get(0);
        }
        return formatDateRange(nextDate);
    }

    /**
     * Returns empty text when the date is null, when either bound is blank, or when either parse
     * gives 0. A positive interval from 00:00 to 00:00 or to 23:59 is shown as dates only, and any
     * other interval includes times. Example: 00:00 on one day to 23:59 two days later prints the
     * abbreviated date range with no times.
     */
    public String formatDateRange(NextDate nextDate) {
        String text = "";
        if (nextDate != null && StringUtils.isNotBlank(nextDate.getTimeFrom()) && StringUtils.isNotBlank(nextDate.getTimeTo())) {
            long dateFrom = DateUtils2.parseIsoToMillis(nextDate.getTimeFrom());
            long dateTo = DateUtils2.parseIsoToMillis(nextDate.getTimeTo());

            if (dateFrom != 0 && dateTo != 0) {
                // Calendar.getInstance uses the default time zone, so the midnight checks depend
                // on the device zone.
                Calendar calendarFrom = (Calendar) Calendar.getInstance().clone();
                calendarFrom.setTimeInMillis(dateFrom);
                int hourFrom = calendarFrom.get(Calendar.HOUR_OF_DAY);
                int minuteFrom = calendarFrom.get(Calendar.MINUTE);

                Calendar calendarTo = (Calendar) Calendar.getInstance().clone();
                calendarTo.setTimeInMillis(dateTo);
                int hourTo = calendarTo.get(Calendar.HOUR_OF_DAY);
                int minuteTo = calendarTo.get(Calendar.MINUTE);

                // The positive-length test keeps zero-length and reversed intervals out of the
                // date-only form.
                if (dateTo - dateFrom > 0 && hourFrom == 0 && minuteFrom == 0 && ((hourTo == 0 && minuteTo == 0) || (hourTo == 23 && minuteTo == 59))) {
                    text = DateUtils.formatDateRange(context, dateFrom, dateTo, android.text.format.DateUtils.FORMAT_ABBREV_MONTH | android.text.format.DateUtils.FORMAT_SHOW_DATE);
                } else {
                    text = DateUtils.formatDateRange(context, dateFrom, dateTo, android.text.format.DateUtils.FORMAT_ABBREV_MONTH | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME);
                }
            }
        }
        return text;
    }

    /**
     * Counts the dates after the first: three dates pass quantity 2 and "2" to the plural
     * resource, and one or no date gives empty text.
     */
    public String formatAdditionalDates(TourOrPoi tourOrPoi) {
        String text = "";
        if (tourOrPoi.hasNextDates() && tourOrPoi.getNextDates().size() > 1) {
            int count = tourOrPoi.getNextDates().size() - 1;
            text = TextBuilder.ofPlural(context, R.plurals.next_dates_quantity, count)
                    .withFirst(Integer.toString(count))
                    .build();
        }
        return text;
    }

    /**
     * Prefers the free-text location, then the address town; returns empty text, never null, when
     * neither is non-blank.
     */
    public String formatLocation(TourOrPoi tourOrPoi) {
        if (StringUtils.isNotBlank(tourOrPoi.getLocation())) {
            return tourOrPoi.getLocation();
        } else {
            if (tourOrPoi.getLocationAddress() != null && StringUtils.isNotBlank(tourOrPoi.getLocationAddress().getTown())) {
                return tourOrPoi.getLocationAddress().getTown();
            }
        }
        return "";
    }
}
