/*
 * Links one proximity alert to LocalService. Once bound, it registers itself as the alert's
 * subscriber. cancel unregisters it and unbinds, at most once per binding.
 */
package de.mirorix.location;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ProximityServiceConnection implements ServiceConnection, LocalService.ProximitySubscriber {

	private ContextWrapper context;
	private LocalService service;
	private ProximityAlert alert;
	private boolean bound;

	public ProximityServiceConnection(ContextWrapper context, ProximityAlert alert) {
		this.context = context;
		this.alert = alert;
		this.bound = false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// bound to the service, cast the Ibinder to Localbinder and get the
		// service
		LocalService.LocalBinder binder = (LocalService.LocalBinder) service;
		// The cast works only with LocalService's in-process binder.
		this.service = binder.getService();
		// bound is set before registering because registerAlert may call cancel at once for an
		// alert without POIs, and cancel unbinds only when bound is true.
		bound = true;
		this.service.registerAlert(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		bound = false;
		this.service.unregisterAlert(this);
	}

	@Override
	public ProximityAlert getAlert() {
		return alert;
	}

	@Override
	public void cancel() {
		// The flag makes repeated cancels, including one after disconnection, do nothing.
		if (bound) {
			service.unregisterAlert(this);
			context.unbindService(this);
			bound = false;
		}
	}

	public boolean isBound() {
		return bound;
	}
}
