/*
 * Wraps a GoogleApiClient built from the APIs a subclass supplies and tracks a three-step
 * connection state around it. connect starts a connection and stores one pending callback.
 * onConnected then runs the subclass's startRequest on a pool thread, and back on the main thread
 * either marks the client INITIALIZED or disconnects, then answers the callback.
 * onConnectionFailed answers it with false. stopAndDisconnect runs stopRequest in the background
 * before disconnecting, and can reconnect afterwards.
 */
package com.zendelix.async;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public abstract class PlayServicesClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = PlayServicesClient.class.getName();

    public enum ConnectionState {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED
    }

    /**
     * Starts UNINITIALIZED and becomes INITIALIZING once connect begins. It becomes INITIALIZED
     * only when startRequest returns true. Suspension, failure and disconnect reset it to
     * UNINITIALIZED.
     */
    private ConnectionState state;

    private GoogleApiClient client;
    private ThreadUtils.ResultCallback<Boolean> pendingCallback;

    public PlayServicesClient(Context context) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);

        // Called once, from this constructor, so the API set is fixed for the client's lifetime.
        List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis = createApis();
        for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : apis) {
            builder.addApi(api);
        }
        client = builder.build();

        state = ConnectionState.UNINITIALIZED;
    }

    public void connect() { connect(null); }

    public void connect(ThreadUtils.ResultCallback<Boolean> callback) {
        // A new connection starts only when the client is neither connected nor connecting.
        // Otherwise the callback gets true at once, even while a connection is still in progress
        // and could still fail.
        if (!client.isConnected() && !client.isConnecting()) {
            // Overwrites any callback still pending from an earlier connect.
            pendingCallback = callback;
            state = ConnectionState.INITIALIZING;
            client.connect();
        } else if (callback != null) {
            callback.accept(true);
        }
    }

    /**
     * Polls in 100 ms steps. It returns as soon as the state leaves INITIALIZING, the timeout is
     * reached, or the sleep is interrupted. The change to INITIALIZED is made in onPostExecute,
     * which runs on the main thread.
     */
    protected void waitForInitialization(long timeoutMs) {
        int millisWaited = 0;
        while (getState() == ConnectionState.INITIALIZING) {
            try {
                Thread.sleep(100);
                millisWaited += 100;
                // The timeout is checked after each sleep, so it is rounded up to whole steps:
                // timeoutMs 250 returns after the third sleep, at 300 ms.
                if (millisWaited >= timeoutMs) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public void disconnect() { stopAndDisconnect(false, null); }

    /**
     * When the client isn't connected, nothing happens: there is no reconnect and the callback is
     * never called.
     */
    protected void stopAndDisconnect(final boolean reconnect, final ThreadUtils.ResultCallback<Boolean> callback) {
        if (client.isConnected()) {
            ThreadUtils.runAsyncWithResult(new ThreadUtils.BackgroundWork<Void>() {
                @Override
                public Void compute(ParallelTask<Void, Void, Void> task) {
                    try {
                        // Runs on a pool thread. Exceptions are only logged, so the disconnect
                        // below still happens.
                        stopRequest();
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "Error stopping request");
                        e.printStackTrace();
                    }
                    return null;
                }
            }, new ThreadUtils.ResultCallback<Void>() {
                @Override
                public void accept(Void v) {
                    // Runs on the main thread after stopRequest. Disconnecting first makes
                    // isConnected false, so connect(callback) starts a fresh connection.
                    state = PlayServicesClient.ConnectionState.UNINITIALIZED;
                    client.disconnect();
                    if (reconnect) {
                        connect(callback);
                    }
                }
            });
        }
    }

    protected GoogleApiClient getClient() {
        return client;
    }

    protected abstract List<Api<? extends Api.ApiOptions.NotRequiredOptions>> createApis();

    public ConnectionState getState() { return state; }

    protected abstract boolean startRequest();

    protected abstract void stopRequest();

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected()");
        // Stays INITIALIZING until startRequest reports back, so waitForInitialization keeps
        // waiting through the request setup.
        state = ConnectionState.INITIALIZING;

        ThreadUtils.runAsyncWithResult(new ThreadUtils.BackgroundWork<Boolean>() {
            @Override
            public Boolean compute(ParallelTask<Void, Void, Boolean> task) {
                boolean success = false;
                try {
                    success = startRequest();
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "Error starting request");
                    e.printStackTrace();
                }
                return success;
            }
        }, new ThreadUtils.ResultCallback<Boolean>() {
            @Override
            public void accept(Boolean success) {
                // success is false when startRequest threw. disconnect runs stopRequest before the
                // reset, so the state becomes UNINITIALIZED only later.
                if (!success) {
                    disconnect();
                } else {
                    state = ConnectionState.INITIALIZED;
                }

                // On failure the asynchronous reset hasn't happened yet, so the callback may still
                // see INITIALIZING.
                if (pendingCallback != null) {
                    pendingCallback.accept(success);
                    pendingCallback = null;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "onConnectionSuspended() " + cause);
        // Any pending callback is kept and will be answered by the next onConnected or
        // onConnectionFailed.
        state = ConnectionState.UNINITIALIZED;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // The callback is answered before the state is reset, so it sees the state as it was
        // during the attempt.
        if (pendingCallback != null) {
            pendingCallback.accept(false);
            pendingCallback = null;
        }
        Log.e(TAG, "onConnectionFailed() with errorCode " + result.getErrorCode());
        state = ConnectionState.UNINITIALIZED;
    }
}
