package de.mirorix.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that handles Authenticator requests.
 */
public class AuthenticatorService extends Service {

    /**
     * Offers a Binder made from the Authenticator.
     */
    private AuthenticatorHelper authenticator;

    @Override
    public void onCreate() {
        // create the authenticator for this service
        authenticator = new AuthenticatorHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder of the helper built in onCreate, so onBind relies on onCreate having
        // run first.
        return authenticator.getIBinder();
    }
}
