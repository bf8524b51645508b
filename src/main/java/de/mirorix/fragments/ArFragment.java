/*
 * Runs the augmented-reality tab of the list screen. It keeps a copy of the list's active objects,
 * launches the AR activity with them once camera and location permissions are granted, and opens
 * the details screen for an object picked there. The ArState field carries this flow across
 * lifecycle calls: onResume starts AR, the permission callback moves to waiting, onActivityResult
 * records the pick, and the next onResume acts on it. A permission panel with a retry button is
 * shown whenever permission is refused.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

import de.mirorix.activities.DetailListActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.application.PermissionRequester;
import de.mirorix.ar.AugmentedReality;
import de.mirorix.helpers.AppLog;
import de.mirorix.navigation2.TabbedActivity;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TourOrPoiParcelable;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ArFragment extends BaseFragment implements ContainerListener {

	/**
	 * Snapshot of the container's active objects; each container callback replaces the whole
	 * content instead of applying the delta it is given.
	 */
	private List<TourOrPoi> tourOrPois;
	/**
	 * Object chosen in the AR view, held until the next onResume opens its details and then
	 * cleared.
	 */
	private TourOrPoi pendingPoi;
	private LinearLayout permissionLayout;
	private ArState state;

	private enum ArState {
		START_AR, WAITING_FOR_RESULT, HAS_RESULT, NO_PERMISSION
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tourOrPois = new ArrayList<TourOrPoi>();
		state = ArState.START_AR;
		// the list screen's objects, as its other tabs get them
		DetailListActivity host = (DetailListActivity) getActivity();
		// Registering before reading the current elements means objects already loaded are copied
		// now and later changes arrive through the callbacks below.
		host.getObjectContainer().addListener(this);
		onItemsAdded(host.getObjectContainer().getElements(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		InflatedView view = InflatedView.inflate(R.layout.missing_permission_layout, inflater, container);

		permissionLayout = (LinearLayout) view.findView(R.id.permission_layout);
		permissionLayout.setVisibility(View.INVISIBLE);

		TextView permissionText = (TextView) view.findView(R.id.permission_text);
		permissionText.setText(R.string.Zugriff_auf_Standort_oder_Kamera_nicht_moeglich_);

		Button permissionButton = (Button) view.findView(R.id.permission_button);
		permissionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAr();
			}
		});

		return view.getView();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (state == ArState.NO_PERMISSION) {
			permissionLayout.setVisibility(View.VISIBLE);
		} else if (state == ArState.START_AR) {
			// Set before the request so that, if permission is refused, the state stays here and
			// the next resume shows the permission panel instead of asking again; a grant
			// overwrites it with WAITING_FOR_RESULT.
			state = ArState.NO_PERMISSION;
			startAr();
		} else if (state == ArState.HAS_RESULT) {
			((TabbedActivity) getActivity()).restoreHistorySelection();
			// Reset so a later resume launches AR again. Example: a pick returns, this resume
			// opens its details, and when the user comes back the state is START_AR, so startAr
			// runs.
			state = ArState.START_AR;

			if (pendingPoi != null) {
				DetailsTabActivity.start(getActivity(), pendingPoi);
				pendingPoi = null;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug(getClass(), "onActivity result " + requestCode + " " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
		// Must match the request code passed to startActivityForResult in startAr. Any result,
		// even a cancel, moves to HAS_RESULT; only RESULT_OK with an id equal to a held object's
		// id sets pendingPoi, otherwise onResume just restores the selection.
		if (requestCode == 165) {
			state = ArState.HAS_RESULT;
			if (resultCode == Activity.RESULT_OK) {
				String objectId = data.getStringExtra("objectId");
				for (TourOrPoi tourOrPoi : tourOrPois) {
					if (tourOrPoi.getId().equals(objectId)) {
						pendingPoi = tourOrPoi;
						break;
					}
				}
			}
		}
	}

	private void startAr() {
		if (isActivityAvailable()) {
			// Runs only while the fragment is attached; the callback launches AR only when both
			// camera and location are granted, passing every held object as a parcelable under
			// ar_tourorpois.
			getBaseActivity().requestPermissions(PermissionRequester.Permission.AUGMENTED_REALITY, new PermissionRequester.OnResultListener() {
				@Override
				public void onResult(PermissionRequester.PermissionStatus permissionStatus) {
					if (permissionStatus.hasCameraAndLocation()) {
						Intent intent = new Intent(getActivity(), AugmentedReality.class);
						intent.putExtra("armode", AugmentedReality.ArMode.TOURORPOIS.name());

						ArrayList<TourOrPoiParcelable> parcelables = new ArrayList<TourOrPoiParcelable>();
						for (TourOrPoi item : tourOrPois) {
							parcelables.add(new TourOrPoiParcelable(item));
						}
						intent.putParcelableArrayListExtra("ar_tourorpois", parcelables);
						startActivityForResult(intent, 165);
						permissionLayout.setVisibility(View.INVISIBLE);
						state = ArState.WAITING_FOR_RESULT;
					} else {
						permissionLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onCategoryObjectsLoaded(List<Category> activeCategories, TreeType treeType) {
	}

	@Override
	public void onItemRemoved(Set<TourOrPoi> activeObjects, TourOrPoi removed) {
		tourOrPois.clear();
		tourOrPois.addAll(activeObjects);
	}

	@Override
	public void onItemsAdded(Set<TourOrPoi> activeObjects, List<TourOrPoi> added) {
		tourOrPois.clear();
		tourOrPois.addAll(activeObjects);
	}

	@Override
	public void onItemsRemoved(Set<TourOrPoi> activeObjects, Collection<TourOrPoi> removed) {
		tourOrPois.clear();
		tourOrPois.addAll(activeObjects);
	}

	@Override
	public void onFilterResult(Collection<TourOrPoi> tourOrPois) {
	}

	@Override
	public void onClear() {
		tourOrPois.clear();
	}

	public void onRefreshFinished() {
	}
}
