/*
 * Watches system connectivity broadcasts and tells a listener when NetworkUtils judges the current
 * connection slow. register attaches the inner receiver to a context and keeps that context so
 * unregister can detach it. Both methods are synchronized and guarded by the registered flag, so
 * repeated calls do nothing. The receiver checks the same flag, so a broadcast that arrives after
 * unregister is ignored.
 */
package de.mirorix.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ConnectivityMonitor {

    private ConnectivityReceiver receiver;
    private ConnectionListener listener;

    private boolean registered;
    private Context context;

    public ConnectivityMonitor(ConnectionListener listener) {
        this.listener = listener;
        this.receiver = new ConnectivityReceiver();
    }

    /**
     * A second call while registered keeps the first context and does not register the receiver
     * twice.
     */
    public synchronized void register(Context context) {
        if (registered) {
            return;
        }

        this.context = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);

        registered = true;
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }

        // Clearing the context drops the reference held since register.
        context.unregisterReceiver(receiver);
        context = null;

        registered = false;
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || !registered) {
                return;
            }

            AppLog.debug(this.getClass(), "Network connectivity status changed");

            if (NetworkUtils.isBadConnection() && listener != null) {
                AppLog.debug(this.getClass(), "Bad network connection detected");
                listener.onBadConnection();
            }
        }
    }

    public interface ConnectionListener {
        public void onBadConnection();
    }
}
