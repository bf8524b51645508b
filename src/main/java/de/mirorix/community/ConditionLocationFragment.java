/*
 * Shows the location chosen for a condition and embeds a LocationSelectionFragment for picking it.
 * The location comes from saved state if present and otherwise from the arguments, both under the
 * key "geoAddress". It is handed to the child fragment the same way.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.fragments.BaseFragment;
import de.mirorix.fragments.LocationSelectionFragment;

public class ConditionLocationFragment extends BaseFragment {

    private GeocodedPoint location;

    private LinearLayout currentLocationLayout;
    private TextView currentLocationText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.condition_location_fragment, container, false);

        currentLocationLayout = (LinearLayout) view.findViewById(R.id.location_selection_current_location_layout);
        currentLocationText = (TextView) view.findViewById(R.id.location_selection_current_location);

        // Saved state wins over arguments, so a location kept by onSaveInstanceState survives
        // recreation even if the arguments hold another one.
        if (savedInstanceState != null) {
            // Restore saved state
            restoreLocation(savedInstanceState);
        } else {
            // Restore arguments
            restoreLocation(getArguments());
        }

        // Create bundle for LocationSelectionFragment
        Bundle args = putLocation(new Bundle());
        args.putInt("openmaptext", R.string.Standort_in_Karte_setzen);

        // Add LocationSelectionFragment to container
        LocationSelectionFragment f = new LocationSelectionFragment();
        f.setArguments(args);

        // replace puts in a new child each time the view is created, carrying the current
        // location.
        getChildFragmentManager().beginTransaction().replace(R.id.location_selection_fragment_container, f).commit();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The location is put into outState before the superclass saves the rest.
        super.onSaveInstanceState(putLocation(outState));
    }

    private Bundle putLocation(Bundle bundle) {
        bundle.putParcelable("geoAddress", location);
        return bundle;
    }

    private void restoreLocation(Bundle bundle) {
        if (bundle != null) {
            location = bundle.getParcelable("geoAddress");
            updateLocationView();
        }
    }

    private void updateLocationView() {
        // The view fields are looked up before restoreLocation runs, so the layout is present
        // here. It is shown only for a non-null, valid location, formatted by the app's address
        // formatter, and hidden otherwise.
        if (currentLocationLayout != null) {
            if (location != null && location.isValid()) {
                currentLocationLayout.setVisibility(View.VISIBLE);
                currentLocationText.setText(getApp().getAddressFormatter().format(location));
            } else {
                currentLocationLayout.setVisibility(View.GONE);
            }
        }
    }
}
