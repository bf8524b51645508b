/*
 * Connects to the Wearable API through PlayServicesClient. It hands incoming messages and data
 * changes to listeners registered with it, and runs blocking put and delete calls on data items.
 * Each put or delete sets a busy flag through waitForInitialization and clears it when the call
 * ends. stopRequest polls that flag for a while before it unregisters from the Wearable APIs. The
 * variants that take a callback run the blocking calls through ThreadUtils on a background thread.
 */
package com.zendelix.wear;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.zendelix.async.ParallelTask;
import com.zendelix.async.PlayServicesClient;
import com.zendelix.async.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class WearClient.
 */
public class WearClient extends PlayServicesClient implements DataApi.DataListener, MessageApi.MessageListener {

    /**
     * The message listeners.
     */
    private List<MessageApi.MessageListener> messageListeners;

    /**
     * The data listeners.
     */
    private List<DataApi.DataListener> dataListeners;

    /**
     * The busy.
     */
    private boolean busy;

    /**
     * Instantiates a new wear client.
     *
     * @param context the context
     */
    public WearClient(Context context) {
        super(context);

        // Incoming events are handed on in list order; the list itself has no locking.
        this.messageListeners = new ArrayList<MessageApi.MessageListener>();
        this.dataListeners = new ArrayList<DataApi.DataListener>();

        this.busy = false;
    }

    /**
     * Sets the busy.
     *
     * @param busy the new busy
     */
    private synchronized void setBusy(boolean busy) {
        // Synchronized so that a worker thread setting the flag and the thread running stopRequest
        // see the same value.
        this.busy = busy;
    }

    /**
     * Checks if is busy.
     *
     * @return true, if is busy
     */
    private synchronized boolean isBusy() {
        return this.busy;
    }

    /* (non-Javadoc)
     * @see com.zendelix.async.PlayServicesClient#startRequest()
     */
    @Override
    protected boolean startRequest() {
        // await blocks until the registration completes. The data listener is still registered
        // even when the message registration fails, but the start counts as successful only if
        // both succeed.
        Status messageStatus = ((Status) Wearable.MessageApi.addListener(getClient(), this).await());
        Status dataStatus = ((Status) Wearable.DataApi.addListener(getClient(), this).await());
        return messageStatus.isSuccess() && dataStatus.isSuccess();
    }

    /* (non-Javadoc)
     * @see com.zendelix.async.PlayServicesClient#stopRequest()
     */
    @Override
    protected void stopRequest() {
        // Wait for the request to end.
        int count = 0;
        // The loop sleeps 100 ms per pass and adds 100 to count. After 15 passes count is 1500,
        // which meets the timeout, so a stuck busy flag delays teardown by about 1.5 s at most. An
        // interrupt also ends the wait.
        int timeout = 1500;

        while (isBusy()) {
            try {
                Thread.sleep(100);

                count += 100;

                if (timeout <= count) {
                    break;
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();

                break;
            }
        }

        // Listeners are removed whether or not the busy wait ended by itself.
        Wearable.MessageApi.removeListener(getClient(), this).await();
        Wearable.DataApi.removeListener(getClient(), this).await();
    }

    /* (non-Javadoc)
     * @see com.zendelix.async.PlayServicesClient#createApis()
     */
    @Override
    protected List<Api<? extends Api.ApiOptions.NotRequiredOptions>> createApis() {
        List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apis = new ArrayList<Api<? extends Api.ApiOptions.NotRequiredOptions>>();
        // Only the Wearable API is requested from Play Services.
        apis.add(Wearable.API);
        return apis;
    }

    /* (non-Javadoc)
     * @see com.google.android.gms.wearable.MessageApi.MessageListener#onMessageReceived(com.google.android.gms.wearable.MessageEvent)
     */
    @Override
    public void onMessageReceived(MessageEvent event) {
        // Null entries are skipped, and every other listener gets the same event object.
        for (MessageApi.MessageListener each : this.messageListeners) {
            if (each != null) {
                each.onMessageReceived(event);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.google.android.gms.wearable.DataApi.DataListener#onDataChanged(com.google.android.gms.wearable.DataEventBuffer)
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataApi.DataListener each : this.dataListeners) {
            if (each != null) {
                each.onDataChanged(dataEvents);
            }
        }
    }

    /**
     * Adds the message listener.
     *
     * @param messageListener the message listener
     */
    public void addMessageListener(MessageApi.MessageListener messageListener) {
        // contains uses equals, so adding the same listener twice leaves one entry and it is
        // called once per message.
        if (!this.messageListeners.contains(messageListener)) {
            this.messageListeners.add(messageListener);
        }
    }

    /**
     * Removes the message listener.
     *
     * @param messageListener the message listener
     */
    public void removeMessageListener(MessageApi.MessageListener messageListener) {
        this.messageListeners.remove(messageListener);
    }

    /* (non-Javadoc)
     * @see com.zendelix.async.PlayServicesClient#waitForInitialization(long)
     */
    @Override
    protected void waitForInitialization(long timeout) {
        // Busy is set before the base wait, so a stopRequest running meanwhile waits for this
        // operation to clear the flag.
        setBusy(true);

        super.waitForInitialization(timeout);
    }

    /**
     * Put data item.
     *
     * @param request the request
     * @return true, if successful
     */
    public boolean putDataItem(PutDataRequest request) {
        // The awaits below block, so calls from the main thread are refused with a
        // RuntimeException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("method can not be called from main thread");
        }

        // Waits for the connection with a timeout of 1500 given to the base class.
        waitForInitialization(1500);

        boolean success = false;

        // If the connection did not reach INITIALIZED, nothing is sent and false is returned.
        if (getState() == ConnectionState.INITIALIZED) {
            Status status = Wearable.DataApi.putDataItem(getClient(), request).await().getStatus();
            success = status.isSuccess();
        }

        // Cleared on both the success and the not-connected paths, which ends stopRequest's wait.
        setBusy(false);

        return success;
    }

    /**
     * Put data item.
     *
     * @param request  the request
     * @param callback the callback
     */
    public void putDataItem(final PutDataRequest request, final ThreadUtils.ResultCallback<Boolean> callback) {
        ThreadUtils.BackgroundWork<Boolean> task = new ThreadUtils.BackgroundWork<Boolean>() {
            @Override
            public Boolean compute(ParallelTask<Void, Void, Boolean> task) {
                // Runs on ThreadUtils' background thread, so the blocking putDataItem passes the
                // main-thread check.
                return putInBackground(task);
            }

            public Boolean putInBackground(ParallelTask<Void, Void, Boolean> task) {
                return putDataItem(request);
            }
        };

        // The Boolean result of the blocking put is passed to the callback.
        ThreadUtils.runAsyncWithResult(task, callback);
    }

    /**
     * Delete data item.
     *
     * @param uri the uri
     * @return true, if successful
     */
    public boolean deleteDataItem(Uri uri) {
        // The same main-thread refusal applies because deleteDataItems is also awaited.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("method can not be called from main thread");
        }

        waitForInitialization(1500);

        boolean success = false;

        if (getState() == ConnectionState.INITIALIZED) {
            // All data items matching the uri are deleted through DataApi.deleteDataItems.
            Status status = Wearable.DataApi.deleteDataItems(getClient(), uri).await().getStatus();
            success = status.isSuccess();
        }

        // Cleared after the delete just as after a put, so the busy flag is released on both
        // paths.
        setBusy(false);

        return success;
    }

    /**
     * Delete data item.
     *
     * @param uri      the uri
     * @param callback the callback
     */
    public void deleteDataItem(final Uri uri, final ThreadUtils.ResultCallback<Boolean> callback) {
        ThreadUtils.BackgroundWork<Boolean> task = new ThreadUtils.BackgroundWork<Boolean>() {
            @Override
            public Boolean compute(ParallelTask<Void, Void, Boolean> task) {
                return deleteInBackground(task);
            }

            public Boolean deleteInBackground(ParallelTask<Void, Void, Boolean> task) {
                return deleteDataItem(uri);
            }
        };

        // The callback gets true only when the client was initialized and the delete status was
        // successful.
        ThreadUtils.runAsyncWithResult(task, callback);
    }
}
