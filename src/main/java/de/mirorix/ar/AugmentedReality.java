/*
 * Runs a camera view that overlays points from a data source and, in peak-finder mode, can swap to
 * a map fragment. Location updates arriving in updateDeclination create the data source for the
 * chosen ArMode the first time an altitude is known. They also start a background task that loads
 * items into the shared ArState and the map. Loading dialogs shown from onStart or that task clear
 * peakSelected when dismissed. While peakSelected is false, sensor events time the device pitch to
 * push or pop the map, and touches either select a hit POI or scroll the overlay.
 */
package de.mirorix.ar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zendelix.eggental.R;
import com.zendelix.framework.result.ActivityResults;
import com.zendelix.async.ParallelTask;

import de.mirorix.framework.PermissionUtils;
import de.mirorix.location.LocationTracker;
import de.mirorix.helpers.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera view showing peaks or tour/POI markers, with a map shown when the device points down
 */
public class AugmentedReality extends CompassSensorActivity implements DialogInterface.OnDismissListener,
        FragmentManager.OnBackStackChangedListener, View.OnTouchListener {

    public static boolean sVisible = false;
    public static boolean sDebug = false;

    /**
     * Shared by onStart and the load task; a new dialog is shown only when none is showing, and
     * its dismissal clears peakSelected through onDismiss.
     */
    private ProgressDialog loadingDialog = null;
    private ArCameraFragment arView = null;
    private ArMapFragment mapFragment;
    private ArDataSource arSource = null;
    /**
     * inPeakMode is true while the map fragment is on screen; while peakSelected is true, tilt
     * switching in onSensorChanged is blocked and the back key pops the map.
     */
    private boolean inPeakMode = false, peakSelected = false;
    /**
     * Millisecond timestamps of when the pitch first crossed the -70 threshold in either
     * direction; -1 means no timing is in progress.
     */
    private long aboveSince = -1, belowSince = -1;
    private boolean touchActive = false;
    private PointF touchPoint = new PointF();
    /**
     * Kept so that a new load starts only after the previous one has finished.
     */
    private ParallelTask<Void, Void, Void> loadTask = null;
    private ArMode arMode = ArMode.PEAK_FINDER;
    private ArLocationSource locationSource = ArLocationSource.getInstance();

    /*==============================================================================================
     * LIFECYCLE METHODS
     *============================================================================================*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.augmented_reality_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The extra must match an ArMode constant name exactly, because valueOf throws
        // IllegalArgumentException otherwise; with no extra the peak finder is used.
        this.arMode = getIntent().hasExtra("armode") ?
                ArMode.valueOf(getIntent().getStringExtra("armode")) :
                ArMode.PEAK_FINDER;

        // Only peak-finder mode gets a map fragment, so tilting and map selection work only there.
        // peakSelected starts true, which holds off tilt switching until a loading dialog is
        // dismissed or the back stack empties.
        if (this.arMode == ArMode.PEAK_FINDER) {
            this.mapFragment = ArMapFragment.newInstance(this.arMode);
            this.peakSelected = true;
        }

        arView = new ArCameraFragment();

        arView.setArActivity(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.augmented_reality_fragmentcontainer, arView).commit();

        setActivityTitle("");
        hideActionBar();

        // onBackStackChanged resets the map flags once the map entry is popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();

        // The GPS dialog appears only when no data source exists yet, no dialog is showing,
        // location permission is granted and GPS is on; cancelling it closes the activity.
        if (arSource == null && (loadingDialog == null || !loadingDialog.isShowing())
                && PermissionUtils.hasLocationPermission(this) && LocationTracker.getInstance().isGpsEnabled()) {
            this.loadingDialog = ProgressDialog.show(AugmentedReality.this, "", getString(R.string._GPS_wird_abgefragt___), true, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            this.loadingDialog.setOnDismissListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.error(getClass(), "Activity destroyed");

        ArState.clear();
    }

    /*==============================================================================================
     * CALLBACK METHODS
     *============================================================================================*/

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);

        // Only accelerometer and magnetic-field readings trigger a redraw and the tilt check.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (this.arView != null && this.arView.getArView() != null)
                this.arView.getArView().postInvalidate();

            // pointing the device down for half a second shows the map, raising it again hides it
            if (mapFragment != null && !peakSelected) {
                // Both tilt branches need 500 ms of steady pitch. For example, a first reading at
                // -75 at t=1000 sets aboveSince, and the map replaces the camera on the first
                // reading after t=1500; the check is strict, so a reading at exactly 1500 does not
                // switch.
                if (!inPeakMode && locationSource.getPitch() <= -70) {
                    belowSince = -1;

                    if (aboveSince == -1) {
                        aboveSince = System.currentTimeMillis();
                    } else if ((aboveSince + 500) < System.currentTimeMillis()) {
                        // A null title shows the map with no peak selected, unlike a tap handled
                        // in onItemSelected.
                        mapFragment.setSelectedTitle(null);
                        // Adding the transaction to the back stack lets popBackStack below, or the
                        // back key, return to the camera fragment.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.augmented_reality_fragmentcontainer, mapFragment).addToBackStack(null).commit();
                        inPeakMode = true;

                        showActionBar();
                    }
                } else if (inPeakMode && locationSource.getPitch() > -70) {
                    aboveSince = -1;

                    if (belowSince == -1) {
                        belowSince = System.currentTimeMillis();
                    } else if ((belowSince + 500) < System.currentTimeMillis()) {
                        AppLog.error(getClass(), "replacing mapfragment");

                        // Popping the last entry also triggers onBackStackChanged, which clears
                        // inPeakMode and peakSelected again.
                        getSupportFragmentManager().popBackStack();
                        inPeakMode = false;

                        hideActionBar();
                    }
                } else {
                    // Any reading that keeps the current view restarts both timers, so the pitch
                    // must stay past the threshold without a break.
                    aboveSince = -1;
                    belowSince = -1;
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean eventConsumed = false;

        // Multi-touch events skip this handling and go straight to the default touch handling.
        if (e.getPointerCount() == 1) {
            if (!touchActive && e.getAction() == MotionEvent.ACTION_DOWN) {
                // A tap on a POI selects the first one hit and returns false without starting a
                // scroll.
                for (ArPoi poi : ArState.getPois())
                    if (poi.hitTest(e.getX(), e.getY())) {
                        onItemSelected(poi);

                        return eventConsumed;
                    }

                // Raw screen coordinates are stored so that each move scrolls by the change since
                // the last event.
                touchActive = true;
                touchPoint.x = e.getRawX();
                touchPoint.y = e.getRawY();
            } else if (touchActive && e.getAction() == MotionEvent.ACTION_MOVE) {
                if (arView != null && arView.getArView() != null) {
                    // For example, a move from raw x 100 to 130 scrolls by 30 and stores 130 as
                    // the new origin.
                    arView.getArView().scroll(e.getRawX() - touchPoint.x, e.getRawY() - touchPoint.y);

                    touchPoint.x = e.getRawX();
                    touchPoint.y = e.getRawY();
                }
            } else if (touchActive && e.getAction() == MotionEvent.ACTION_UP) {
                if (arView != null && arView.getArView() != null)
                    arView.getArView().scroll(e.getRawX() - touchPoint.x, e.getRawY() - touchPoint.y);

                touchActive = false;
            }
        }

        // While a drag is in progress, the event is always reported as consumed.
        eventConsumed = touchActive || super.onTouchEvent(e);

        return eventConsumed;
    }

    @Override
    protected void updateDeclination(Location location) {
        super.updateDeclination(location);

        // Readings without an altitude are ignored, so no source is created and nothing loads
        // until an altitude fix arrives.
        if (location.hasAltitude()) {
            if (arView != null)
                this.arView.setAltitude(location.getAltitude());

            // The source is created once, on the first altitude fix, using the mode read in
            // onCreate; tour/POI mode takes its items from the ar_tourorpois extra.
            if (arSource == null) {
                switch (this.arMode) {
                    case TOURORPOIS:
                        ArrayList arTourOrPois = getIntent().getParcelableArrayListExtra("ar_tourorpois");
                        arSource = new TourOrPoiDataSource(this, arTourOrPois);
                        break;
                    case PEAK_FINDER:
                        arSource = new PeakDataSource(this);
                        break;
                }
            }

            // A new load task starts only if update returns true and the previous task is absent
            // or finished, so loads never overlap.
            synchronized (arSource) {
                if (arSource.update(location) &&
                        (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    loadTask = new ParallelTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            // The loading dialog appears only while the source has no items yet,
                            // so later reloads run without blocking the view.
                            if (arSource.getCount() == 0 && (loadingDialog == null || !loadingDialog.isShowing())) {
                                loadingDialog = ProgressDialog.show(AugmentedReality.this, "", getString(arMode == ArMode.PEAK_FINDER ? R.string._Gipfel_werden_geladen_____ : R.string._Wird_geladen_____), true, true, new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                loadingDialog.setOnDismissListener(AugmentedReality.this);
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... arg0) {
                            List<ArPoi> old = null;
                            // The existing items are kept before clearing so that they can be
                            // removed from ArState after the new list is fetched.
                            if (arSource.getCount() > 0) {
                                old = arSource.getItems();
                                arSource.clear();
                            }

                            List<ArPoi> pois = arSource.getItems();
                            if (old != null)
                                ArState.removePois(old);
                            ArState.setPois(pois);

                            if (mapFragment != null)
                                mapFragment.showItems(pois);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Dismissing the dialog fires onDismiss, which clears peakSelected and
                            // enables tilt switching; exceptions from dismiss are printed and
                            // swallowed.
                            if (loadingDialog != null && loadingDialog.isShowing())
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    };

                    loadTask.executeOnPool();
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any loading dialog closing re-enables tilt switching in onSensorChanged.
        peakSelected = false;
    }

    @Override
    public void onBackPressed() {
        // A map opened by tilting leaves peakSelected false, so in that case the back key closes
        // the activity instead of popping the map.
        if (peakSelected && getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else finish();
    }

    /*==============================================================================================
     * CUSTOM METHODS
     *============================================================================================*/
    protected void onItemSelected(ArPoi poi) {

        switch (this.arMode) {
            // A peak tap opens the map with that title selected and sets peakSelected, so raising
            // the device does not pop the map.
            case PEAK_FINDER:
                peakSelected = true;
                inPeakMode = true;
                mapFragment.setSelectedTitle(poi.getTitle());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.augmented_reality_fragmentcontainer, mapFragment).addToBackStack(null).commit();
                showActionBar();
                break;
            case TOURORPOIS:
                // Only ArMarker items carry an object id; taps on other POI types do nothing in
                // this mode.
                if (poi instanceof ArMarker) {
                    ArMarker marker = (ArMarker) poi;
                    String selectedObjectId = marker.getObjectId();

                    Intent data = new Intent();
                    data.putExtra("objectId", selectedObjectId);

                    // The selected object id goes back to the caller under the key objectId before
                    // the activity closes.
                    ActivityResults.setResult(this, data);

                    finish();
                }

                break;
        }


    }

    @Override
    public void onBackStackChanged() {
        // Once the map entry is gone the camera view is back, so the flags reset and tilt
        // switching resumes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setActivityTitle("");
            hideActionBar();
            inPeakMode = peakSelected = false;
        }
    }

    public enum ArMode {
        PEAK_FINDER, TOURORPOIS
    }
}
