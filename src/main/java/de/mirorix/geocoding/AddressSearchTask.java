/*
 * Geocodes typed text in the background through GeocodingTask and turns the result list into at
 * most one chosen point for the listener. A null list gives an error toast whose text depends on
 * whether the device is connected, several points open a pick dialog, a single point is passed on
 * directly and an empty list shows a no-results toast.
 */
package de.mirorix.geocoding;

import android.content.Intent;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.activities.BaseActivity;
import de.mirorix.helpers.NetworkUtils;
import de.mirorix.views.DialogListeners;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchTask extends GeocodingTask {
	public interface AddressSelectedListener {
		void onAddressSelected(final GeocodedPoint address);
	}

	private AddressSelectedListener listener2;
	private int titleResId;

	public AddressSearchTask(BaseActivity activity, AddressSelectedListener listener) {
		super(activity);

		listener2 = listener;
		titleResId = R.string.Wegpunkt_auswaehlen;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public AddressSearchTask setTitleResId(final int titleResId) {
		this.titleResId = titleResId;

		return this;
	}

	public void setListener(AddressSelectedListener listener) {
		this.listener2 = listener;
	}

	@Override
	protected boolean createDialog() {
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		showResults((List<GeocodedPoint>) result);
	}

	protected void showResults(final List<GeocodedPoint> results) {
		super.onPostExecute(results);

		if (results == null) {
			int errorMessage = NetworkUtils.isConnected() ? R.string.Der_Geocoding_Service_lieferte_kein_Ergebnis_
					: R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		} else if (results.size() > 1) {
			ArrayList<String> options = new ArrayList<String>();
			if (getActivity() == null) {
				return;
			}
			for (GeocodedPoint address : results) {
				options.add(getActivity().getFormatterProvider().getAddressFormatter().format(address));
			}

			// The dialog is shown only while the activity is in the foreground; otherwise the
			// results are dropped with no message. The selected index maps straight back into
			// results because options was built in the same order.
			if (getActivity() != null && getActivity().isInForeground()) {
				getActivity().showDialog(AlertDialogFragment.newBuilder().setTitle(titleResId).setItems(options)
								.setDismissOnSelect(true).setNegativeButton(R.string.Abbrechen).setCancelable(true),
						DialogListeners.wrap(new DialogResults.ResultHandler() {
							@Override
							public boolean onResult(final int requestCode, final DialogResults.ButtonAction actionCode, final Intent intentData) {
								if (actionCode == DialogResults.ButtonAction.ITEM_SELECTED && listener2 != null) {
									listener2.onAddressSelected(results.get(DialogResults.getSelectedIndex(intentData)));
								}
								return true;
							}
						}));
			}
		} else if (results.size() == 1) {
			if (listener2 != null) {
				// remove(0) hands over the only element and leaves the list empty.
				listener2.onAddressSelected(results.remove(0));
			}
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.Die_Suche_war_leider_erfolglos, Toast.LENGTH_LONG).show();
			}
		}
	}
}
