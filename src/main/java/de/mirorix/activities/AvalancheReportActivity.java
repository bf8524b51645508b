/*
 * Shows an avalanche report in three tabs: two list fragments sorted alphabetically and by
 * distance, and a map fragment with winter layers. The report is loaded in the background on
 * creation and on refresh, and a new load cancels one that has not finished. The regions go to the
 * list fragments found by the tags "list_alphabet" and "list_distance", so those tags must match
 * the ones given in setupTabs. Tabs whose fragment does not exist yet are skipped, and a missing
 * or invalid report empties the lists and shows an error message.
 */
package de.mirorix.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;

import de.mirorix.api.ApiClient;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.AvalancheListFragment;
import de.mirorix.fragments.AvalancheMapFragment;
import de.mirorix.fragments.ContainerListener;
import de.mirorix.fragments.MapListenerHost;
import de.mirorix.maps.MapLayer;
import de.mirorix.navigation2.FragmentTab;
import de.mirorix.navigation2.TabbedActivity;
import de.mirorix.objects.AvalancheReport;

import java.util.ArrayList;

public class AvalancheReportActivity extends TabbedActivity implements AvalancheListFragment.AvalancheListener, MapListenerHost.MapListener {

    private ParallelTask<Void, Void, AvalancheReport> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitleRes(R.string.Lawinenlage);
        setupTabs();
        loadReport(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_toolbar_tabs;
    }

    private void setupTabs() {
        Bundle alphabetBundle = new Bundle();
        // The sort mode is passed by enum name under the key the list fragment reads.
        alphabetBundle.putString("IDetailListFragment-tabType", ContainerListener.SortMode.ALPHABET.name());
        FragmentTab alphabetTab = new FragmentTab(getString(R.string.Alphabet), "list_alphabet", AvalancheListFragment.class, alphabetBundle);

        Bundle distanceBundle = new Bundle();
        distanceBundle.putString("IDetailListFragment-tabType", ContainerListener.SortMode.DISTANCE.name());
        FragmentTab distanceTab = new FragmentTab(getString(R.string.Entfernung), "list_distance", AvalancheListFragment.class, distanceBundle);

        Bundle mapFragmentArgs = new Bundle();
        mapFragmentArgs.putBoolean("hide_content_panel", true);
        mapFragmentArgs.putBoolean("hide_my_map_panel", true);
        // Layers are passed by enum name, in this order, to the map fragment.
        mapFragmentArgs.putStringArray("map_layer_names", new String[] {
                MapLayer.ZENDELIX_WINTER.name(),
                MapLayer.MIRORIX_OSM_WINTER.name(),
                MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.name(),
        });
        // The camera opens on a fixed point at the minimum zoom of the avalanche report layer's
        // zoom limits.
        mapFragmentArgs.putParcelable("map_camera_position", CameraPosition.builder().target(new LatLng(47.175731, 12.784180)).zoom(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.getZoomLimits().getMin()).build());

        FragmentTab mapTab = new FragmentTab(getString(R.string.Karte), "map", AvalancheMapFragment.class, mapFragmentArgs);

        // Tab order is alphabet, map, distance, which differs from the order the tabs are built
        // above.
        addTabs(new FragmentTab[] {alphabetTab, mapTab, distanceTab});
    }

    @Override
    public void refresh() {
        // A user refresh passes true so the API client reloads instead of using what it already
        // holds; the first load passes false.
        loadReport(true);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if(isLoading) {
            hideActionBar();
        } else {
            showActionBar();
        }
    }

    @Override
    public void setSearching(boolean isSearching) {

    }

    @Override
    public void onDetailsClosed() {

    }

    private void loadReport(final boolean forceRefresh) {
        // a running load is cancelled and replaced by a new one
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // With false, a background load that is already running is not interrupted; the task
            // is only marked cancelled before being replaced.
            loadTask.cancel(false);
            loadTask = null;
        }

        loadTask = new ParallelTask<Void, Void, AvalancheReport>() {
            @Override
            protected void onPreExecute() {
                onLoadingChanged(true);
                // Fragments are looked up by tab tag at run time; a tab whose fragment was not
                // created yet returns null and is skipped.
                AvalancheListFragment listAlphabet = (AvalancheListFragment)getSupportFragmentManager().findFragmentByTag("list_alphabet");

                if(listAlphabet != null) {
                    listAlphabet.setLoading(false);
                }

                AvalancheListFragment listDistance = (AvalancheListFragment)getSupportFragmentManager().findFragmentByTag("list_distance");

                if(listDistance != null) {
                    listDistance.setLoading(false);
                }
            }

            @Override
            protected AvalancheReport doInBackground(Void... params) {
                // Runs off the main thread with the application context; forceRefresh is false on
                // creation and true from refresh.
                return ApiClient.getInstance(MyApplication.getAppContext()).loadAvalancheReport(forceRefresh);
            }

            @Override
            protected void onPostExecute(AvalancheReport report) {
                showReport(report);
            }

            protected void showReport(AvalancheReport report) {
                // The loading state is ended first, so it ends whether or not the report is valid.
                onLoadingChanged(false);

                // Success needs a non-null report that also passes isValid. A null report, for
                // example, gives both lists an empty region list and shows the error message.
                boolean success = report != null && report.isValid();

                AvalancheListFragment listAlphabet = (AvalancheListFragment)getSupportFragmentManager().findFragmentByTag("list_alphabet");

                if(listAlphabet != null) {
                    listAlphabet.setLoading(true);
                    listAlphabet.setRegions(success ? report.getRegions() : new ArrayList());
                }

                AvalancheListFragment listDistance = (AvalancheListFragment)getSupportFragmentManager().findFragmentByTag("list_distance");

                if(listDistance != null) {
                    listDistance.setLoading(true);
                    listDistance.setRegions(success ? report.getRegions() : new ArrayList());
                }

                if(!success) {
                    showErrorMessage(R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
                }
            }
        };
        loadTask.executeOnPool();
    }
}
