/*
 * Static entry points that open the tracking screen, the details screen or the grouped activity
 * menu, and that save a recorded GPX track into the MYTRACKS basket. Two of the launchers run a
 * LoadingTask and open the next screen only from its callback; if loading fails they show an error
 * toast instead. saveTrack either stores a track as it is or hands it to prepareAndStoreTrack.
 * That method fills in images, elevation profile, activity, time, GeoJSON and an HTML description,
 * in that order, and then adds the track to the basket.
 */
package de.mirorix.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.units.UnitFactory;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.activity.Activity2;
import de.mirorix.activity.RoutePlannerMenu;
import de.mirorix.activity.SelectionLoader;
import de.mirorix.api.BasketManager;
import de.mirorix.api.DetailedOoiCache;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.format.FormatterFactory;
import de.mirorix.format.TimeFormatter;
import de.mirorix.framework.DataCallback;
import de.mirorix.framework.ExtendedCallback;
import de.mirorix.framework.LoadingTask;
import de.mirorix.images.ElevationImages;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.maps.MapSelectionOptions;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Images;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.sync.RouteJsonBuilder;

public class TrackingLauncher {
    /**
     * Opens the tracking tab screen with request code 435, so its result returns to the calling
     * activity's onActivityResult under that code.
     */
    public static void startTrackingActivity(Activity activity) {
        Intent intent = new Intent(activity, TrackingTabActivity.class);
        activity.startActivityForResult(intent, 435);
    }

    /**
     * A POI with a non-blank icon name goes to the details screen. A POI without one opens the
     * tracking screen, with its title as header text and the POI itself under the "ooi" extra,
     * requested with code 433.
     */
    public static void openPoi(Activity activity, TourOrPoi poi) {
        if (StringUtils.isNotBlank(poi.getIconName())) {
            DetailsTabActivity.start(activity, poi);
        } else {
            Intent intent = new Intent(activity, TrackingTabActivity.class);
            IntentHeaderHelper.putHeaderText(intent, poi.getTitle());
            intent.putExtra("ooi", poi);
            activity.startActivityForResult(intent, 433);
        }
    }

    /**
     * All four tests must hold. A coordinate of exactly 0 on either axis counts as missing, so a
     * tour at latitude 0 is rejected. Non-tours are never trackable, and neither is anything when
     * AppSettings reports no track recorder.
     */
    public static boolean isTrackable(DetailedTourOrPoi event) {
        return event.getLatitude() != 0 && event.getLongitude() != 0 &&
                event.isTour() && AppSettings.hasTrackRecorder();
    }

    /**
     * Fetch the full tour geometry and transfer the call result to the tracking activity.
     *
     * @param activity The requesting activity.
     */
    public static void openTrackFromGeometry(final Activity activity, final DetailedTourOrPoi detailed) {
        // The task receives the detailed object passed to execute below and returns its encoded
        // geometry string, which the callback then hands to the tracking screen.
        new LoadingTask<DetailedTourOrPoi, String>() {
            @Override
            protected String doInBackground(DetailedTourOrPoi... params) {
                return fetchGeometry(params);
            }

            // Reads only the first parameter; execute passes exactly one.
            protected String fetchGeometry(DetailedTourOrPoi... parameters) {
                return parameters[0].getEncodedGeometry();
            }
        }.start(activity, new DataCallback<String>() {
            @Override
            public void onFailure() {
                // On failure no screen opens; only the load-error toast is shown.
                ThreadUtils.showToastResource(activity, R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
            }

            @Override
            public void onResult(final String geometry) {
                // Unlike the other launchers this uses startActivity, so no result comes back. The
                // geometry goes in as "geometryTemplate", and map selection options built from the
                // same detailed object go in as "ooi_layer_info".
                Intent intent = new Intent(activity, TrackingTabActivity.class);
                intent.putExtra("geometryTemplate", geometry);
                intent.putExtra("ooi_layer_info", new MapSelectionOptions(detailed));

                activity.startActivity(intent);
            }
        }).execute(detailed);
    }

    /**
     * Saves the track to the MYTRACKS basket.
     *
     * @param context The app context.
     * @param track   The track to save.
     */
    public static void saveTrack(Context context, GPXTrack track) {
        // A non-blank icon name sends the track down the full path. The recorder is rebuilt from
        // the track so its stats can be copied back before the derived data is filled in. Any
        // other track is added to the basket as it is, then its details are stored.
        if (StringUtils.isNotBlank(track.getIconName())) {
            TrackRecorder recorder = new TrackRecorder();
            recorder.restoreFromTrack(track);
            // Runs before prepareAndStoreTrack, so the stats copied from the recorder are in place
            // when that method computes time, GeoJSON and description.
            TrackRecorderService.copyStatsToTrack(track, recorder);
            prepareAndStoreTrack(context, track);
        } else {
            // The cast makes the call resolve to the addToBasket overload accepting TourOrPoi,
            // whereas prepareAndStoreTrack passes the GPXTrack uncast.
            BasketManager.getRepository(context)
                    .addToBasket((TourOrPoi) track, BasketType.MYTRACKS);
            DetailedOoiCache.saveDetailedWithDefaultKey(track);
        }
    }

    /**
     * Fills in the derived track data and stores the track in the MYTRACKS basket.
     *
     * @param context The app context.
     * @param track   The track to save.
     */
    public static void prepareAndStoreTrack(Context context, GPXTrack track) {
        // Set unconditionally, overwriting any state the track carried before.
        track.setWorkflowState("new");
        // Null means no images, and the track's existing Images are then left as they are.
        // Otherwise each GPXImage is wrapped in an Images.Image, and the new list replaces the old
        // one; it is empty when the GPX list is empty.
        if (track.getGpxImages() != null) {
            Images images = new Images();
            for (GPXImage image : track.getGpxImages()) {
                images.add(new Images.Image(image));
            }
            track.setImages(images);
        }
        // The profile is attached only when the elevation image was saved, and it points to that
        // image through the key derived from the track.
        if (ElevationImages.saveElevationImage(context, track)) {
            ElevationProfile profile = new ElevationProfile(ElevationImages.getElevationKey(track));
            track.setElevationProfile(profile);
        }

        Activity2 selectedItem;
        // The activity tree is built fresh on each save. A stored activity id takes priority; only
        // without one is the icon name used as a tag to look the activity up.
        RoutePlannerMenu routePlannerMenu =
                new SelectionLoader(context).buildActivityTree();
        if (track.getActivityId() != null) {
            selectedItem = routePlannerMenu.findItemByIdOrDefault(track.getActivityId());
        } else {
            selectedItem = routePlannerMenu.findItemByTagOrDefault(track.getIconName());
        }

        // The chosen item's id and icon overwrite the track's, so after a tag lookup the icon name
        // becomes the item's icon.
        track.setActivityId(selectedItem.getId());
        track.setIconName(selectedItem.getIcon());
        // Recording time is divided by 60 and rounded: 3630 gives 60.5, stored as 61. This must
        // come before buildTrackDescription, which reads getTime for the total time line.
        track.setTime(Math.round(track.getRecordingTime() / 60f));

        // Built after id, icon and time are set, from the selected item and the updated track.
        track.setGeoJson(RouteJsonBuilder.trackToJson(context, selectedItem, track));
        track.setLongText(buildTrackDescription(context, track));

        BasketManager.getRepository(context)
                .addToBasket(track, BasketType.MYTRACKS);
    }

    /**
     * Builds an HTML fragment of paragraphs: a bold heading, then start time, distance and time,
     * speeds and altitudes. Each paragraph is written only when its values are present, so a track
     * whose values are all zero yields only the heading.
     */
    private static String buildTrackDescription(Context context, GPXTrack track) {
        FormatterFactory formatters = FormatterFactory.getInstance(context);
        StringBuilder sb = new StringBuilder();

        sb.append("<p><strong>").append(context.getString(R.string.Aufgezeichnete_Tour))
                .append("</strong></p> ");

        // A start time of 0 or less is treated as unknown and skipped. Otherwise it is shown with
        // weekday, date, year and time, formatted for the device locale.
        if (track.getStartTimeMillis() > 0) {
            sb.append("<p>");
            sb.append(DateUtils.formatDateTime(context, track.getStartTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            sb.append("</p> ");
        }

        boolean length = track.getLength() > 0;
        boolean time = track.getTime() > 0;
        // The paragraph opens if either value is positive; each line is added only when its own
        // value is positive.
        if (length || time) {
            sb.append("<p>");
            // Strecke
            if (length) {
                sb.append(context.getString(R.string.Strecke)).append(": ")
                        .append(FormatterFactory.getInstance(context).distances().format(track.getLength()))
                        .append("<br>");
            }
            // Zeit
            if (time) {
                sb.append(context.getString(R.string.Zeit_insgesamt)).append(": ")
                        .append(formatters.getTimeFormatter().format(TimeFormatter.TimeFormat.HH_HOURS_MM_MINUTES, Math.round(track.getTime())));

                // Moving time is shown only inside the total-time branch, so a track with moving
                // time but zero total time shows neither. Unlike total time, it goes through the
                // time unit conversion before rounding.
                if (track.getMovementTime() > 0) {
                    sb.append("<br>").append(context.getString(R.string.Zeit_in_Bewegung)).append(": ")
                            .append(formatters.getTimeFormatter().format(TimeFormatter.TimeFormat.HH_HOURS_MM_MINUTES, Math.round(UnitFactory.timeUnits().convert(track.getMovementTime()))));
                }
            }
            sb.append("</p> ");
        }

        // Speed
        boolean avgSpeed = track.getTotalAverageSpeed() > 0;
        boolean maxSpeed = track.getMaxSpeed() > 0;
        // Moving speed appears only when the total average is positive. The break after the
        // average lines is added even when no max speed follows.
        if (avgSpeed || maxSpeed) {
            sb.append("<p>");
            // Geschwindigkeit insgesamt / in Bewegung
            if (avgSpeed) {
                sb.append(context.getString(R.string.Gesamtgeschwindigkeit))
                        .append(": ")
                        .append(formatters.speeds().format(track.getTotalAverageSpeed()));
                if (track.getAverageSpeed() > 0) {
                    sb.append("<br>")
                            .append(context.getString(R.string.Geschwindigkeit_in_Bewegung))
                            .append(": ")
                            .append(formatters.speeds().format(track.getAverageSpeed()));
                }
                sb.append("<br>");
            }
            // Geschwindigkeit max.
            if (maxSpeed) {
                sb.append(context.getString(R.string.Geschwindigkeit_max_))
                        .append(": ")
                        .append(formatters.speeds().format(track.getMaxSpeed()));
            }
            sb.append("</p> ");
        }

        // Aufstieg - Abstieg
        if (track.getAscent() != 0 || track.getDescent() != 0 ||
                track.getMinAltitude() != 0 || track.getMaxAltitude() != 0) {
            sb.append("<p>");
            // Aufstieg
            sb.append(context.getString(R.string.Aufstieg)).append(": ")
                    .append(formatters.getAltitudeFormatter().format(track.getAscent()))
                    .append("<br>");
            // Abstieg
            sb.append(context.getString(R.string.Abstieg)).append(": ")
                    .append(formatters.getAltitudeFormatter().format(track.getDescent()))
                    .append("<br>");
            // Niedrigster - hoechster Punkt
            sb.append(context.getString(R.string.Niedrigster_Punkt)).append(": ")
                    .append(formatters.getAltitudeFormatter().format(track.getMinAltitude()))
                    .append("<br>");
            sb.append(context.getString(R.string.Hoechster_Punkt)).append(": ")
                    .append(formatters.getAltitudeFormatter().format(track.getMaxAltitude()));

            sb.append("</p>");
        }

        return sb.toString();
    }

    public static void openGroupedMenu(final BaseActivity activity, final Ooi ooi) {
        // Loads a fresh activity tree and returns its default menu; the listener shows a loading
        // message while the task runs.
        new LoadingTask<Void, MenuTree>() {
            @Override
            protected MenuTree doInBackground(Void... params) {
                return fetchMenuTree(params);
            }

            protected MenuTree fetchMenuTree(Void... params) {
                RoutePlannerMenu menu =
                        new SelectionLoader(activity).buildActivityTree();
                return menu.buildDefaultMenu();
            }
        }.setListener(new ExtendedCallback<MenuTree>() {
            @Override
            public void onStarted() {
                activity.showLoadingMessage(R.string._Wird_geladen_____, false);
            }

            @Override
            public void onFinished() {
                activity.hideLoadingMessage();
            }

            @Override
            public void onFailure() {
                // The toast is skipped once the activity is no longer active, and it uses the
                // application context rather than the activity.
                if (activity.isActive()) {
                    ThreadUtils.showToastResource(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
                }
            }

            @Override
            public void onResult(MenuTree result) {
                Intent intent = new Intent(activity, GroupedMenuActivity.class);
                // Opens the grouped menu in single-selection mode with the tree and the ooi,
                // requested with code 2.
                intent.putExtra("single_selection", true);
                intent.putExtra("menu_tree", result);
                intent.putExtra("ooi", ooi);
                activity.startActivityForResult(intent, 2);
            }
        }).execute();
    }
}
