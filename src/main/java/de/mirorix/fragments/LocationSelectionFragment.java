/*
 * Lets the user choose a location in one of three ways: a typed address search run by
 * AddressSearchTask, the current GPS position, or a request to pick on the map. A chosen point
 * goes to the host activity when it implements OnAddressPickedListener; otherwise it is set as the
 * activity result under geoAddress and the activity is finished. The map request finishes the
 * activity with open_map_requested instead. The adac_layout argument picks the layout and adds an
 * icon button that starts the search, and an optional openmaptext argument relabels the map entry.
 */
package de.mirorix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.result.ActivityResults;
import com.zendelix.framework.views.InflatedView;
import com.zendelix.framework.views.ListButton;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.application.PermissionRequester;
import de.mirorix.geocoding.AddressSearchTask;
import de.mirorix.geocoding.AddressSearchTask.AddressSelectedListener;
import de.mirorix.location.LocationTracker;
import de.mirorix.location.LocationTracker.LocationObserver;
import de.mirorix.views.ADACIconButton;
import de.mirorix.views.ADACSelectionView;

public class LocationSelectionFragment extends BaseFragment implements AddressSelectedListener, LocationObserver {

	public interface OnAddressPickedListener {
		void onAddressSelected(final GeocodedPoint address);
	}

	private OnAddressPickedListener listener;

	private AddressSearchTask geocodingTask;
	private ProgressDialog progressDialog;
	private boolean adacLayout;
	private EditText locationEdit;

	public static LocationSelectionFragment newInstance(boolean adacLayout) {
		LocationSelectionFragment fragment = new LocationSelectionFragment();
		Bundle args = new Bundle();
		args.putBoolean("adac_layout", adacLayout);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing arguments and a missing flag both mean the plain layout.
		adacLayout = getArguments() != null && getArguments().getBoolean("adac_layout", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		InflatedView layout = InflatedView.inflate(adacLayout ? R.layout.location_selection_fragment_adac
				: R.layout.location_selection_fragment, inflater, container);

		locationEdit = (EditText) layout.findView(R.id.location_selection_location_edit);
		locationEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, so one press searches once;
				// returning false leaves the event to the EditText's normal handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					startSearch();
				}

				return false;
			}
		});

		if (adacLayout) {
			ADACIconButton locationIconButton = (ADACIconButton) layout.findView(R.id.location_selection_location_button);

			locationIconButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSearch();
				}
			});
		}

		View openMap = layout.findView(R.id.location_selection_open_map);
		openMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		View currentPosition = layout.findView(R.id.location_selection_current_position);
		currentPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read only after the location permission request has finished.
				getBaseActivity().requestPermissions(PermissionRequester.Permission.LOCATION, new PermissionRequester.OnFinishedListener() {
					@Override
					public void onFinished() {
						useCurrentPosition();
					}
				});
			}
		});

		if (getArguments() != null) {
			// getInt yields 0 when the key is absent, so the label is only replaced for a real
			// resource id; how it is applied depends on which view type the chosen layout uses.
			int titleResId = getArguments().getInt("openmaptext");
			if (titleResId > 0) {
				if (openMap instanceof ListButton) {
					((ListButton) openMap).setText(getString(titleResId));
				} else if (openMap instanceof ADACSelectionView) {
					((ADACSelectionView) openMap).setSelectionText(getString(titleResId));
				}
			}
		}

		return layout.getView();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The listener is set only when the host implements the interface; otherwise
		// deliverAddress uses the activity-result path.
		if (context instanceof OnAddressPickedListener) {
			listener = (OnAddressPickedListener) context;
		}
	}

	@Override
	public void onDetach() {
		// Cleared so deliverAddress no longer calls the old host; a running address search is also
		// cancelled.
		listener = null;
		if (geocodingTask != null) {
			geocodingTask.cancel(false);
		}

		super.onDetach();
	}

	@Override
	public void onDestroy() {
		LocationTracker.getInstance().removeCoarseObserver(this);
		super.onDestroy();
	}

	@Override
	public void onFineLocation(Location location) {
		// Acts only while the GPS progress dialog from useCurrentPosition is showing, so fixes
		// that arrive after the user cancelled, or without a pending request, are ignored;
		// dismissing the dialog first also stops a second fix from delivering again.
		if (location != null && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();

			GeocodedPoint locationAddress = GeocodedPoint.createManualFromLocation(location);
			locationAddress.setName(getString(R.string.Aktuelle_Position));

			LocationTracker.getInstance().removeCoarseObserver(this);

			deliverAddress(locationAddress);
		}
	}

	private void openMap() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("open_map_requested", true);
		ActivityResults.setResult(getActivity(), resultIntent);
		getActivity().finish();
	}

	private void deliverAddress(final GeocodedPoint address) {
		// Null addresses are dropped. A host listener takes priority; without one the point is
		// returned under geoAddress and the activity closes.
		if (address != null) {
			if (listener != null) {
				listener.onAddressSelected(address);
			} else {
				returnAddress(address);
			}
		}
	}

	private void returnAddress(final GeocodedPoint address) {
		if (address != null) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("geoAddress", address);
			ActivityResults.setResult(getActivity(), resultIntent);
			getActivity().finish();
		}
	}

	private void startSearch() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(locationEdit.getWindowToken(), 0);

		// Empty text only hides the keyboard. A previous search is cancelled before its field is
		// replaced, and the new task reports back through onAddressSelected.
		if (locationEdit.getText().length() > 0) {
			if (geocodingTask != null) {
				geocodingTask.cancel(false);
			}
			geocodingTask = new AddressSearchTask(getBaseActivity(), this);
			geocodingTask.executeOnPool(new String[]{locationEdit.getText().toString()});
		}
	}

	private void useCurrentPosition() {
		// Three cases: a known fix is delivered at once; with GPS on, a cancellable progress
		// dialog is shown and the fragment waits for a fine fix in onFineLocation; with GPS off,
		// only a toast asks the user to enable it.
		if (LocationTracker.getInstance().hasLocation()) {
			GeocodedPoint locationAddress = GeocodedPoint.createManualFromLocation(LocationTracker.getInstance().getLocation());
			locationAddress.setName(getString(R.string.Aktuelle_Position));
			deliverAddress(locationAddress);
		} else if (LocationTracker.getInstance().isGpsEnabled()) {
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string._GPS_wird_abgefragt___), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialog) {
							dialog.dismiss();
							LocationTracker.getInstance().removeCoarseObserver(LocationSelectionFragment.this);
						}
					});
			LocationTracker.getInstance().addFineObserver(LocationSelectionFragment.this);
		} else {
			Toast.makeText(
					getActivity().getApplicationContext(),
					R.string.GPS_ist_deaktiviert__Bitte_aktivieren_Sie_GPS_fuer_eine_exakte_Positionsbestimmung_,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLocation(Location location) {
	}

	@Override
	public void onAddressSelected(final GeocodedPoint address) {
		deliverAddress(address);
	}
}
