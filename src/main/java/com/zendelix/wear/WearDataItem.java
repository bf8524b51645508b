package com.zendelix.wear;

import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.zendelix.async.ThreadUtils;

/**
 * The Class WearDataItem.
 */
public class WearDataItem {
    /**
     * The client.
     */
    private WearClient client;

    /**
     * The request.
     */
    private PutDataMapRequest request;


    /**
     * Instantiates a new wear data item.
     *
     * @param client the client
     * @param path   the path
     */
    public WearDataItem(WearClient client, String path) {
        this.client = client;
        this.request = PutDataMapRequest.create(path);
    }

    /**
     * Save.
     */
    public void save() {
        // Saving without a callback still logs the outcome.
        save(null);
    }

    /**
     * Save.
     *
     * @param callback the callback
     */
    public void save(final ThreadUtils.ResultCallback<Boolean> callback) {
        // The data map filled via getDataMap is converted only at save time, so edits made after
        // save need another save.
        client.putDataItem(request.asPutDataRequest(), new ThreadUtils.ResultCallback<Boolean>() {
            @Override
            public void accept(Boolean result) {
                // The caller's callback runs before the log line and is optional.
                if (callback != null) {
                    callback.accept(result);
                }

                Log.d(getClass().getName(), "save(): " + request.getUri() + " -> " + result);
            }
        });
    }

    /**
     * Delete.
     */
    public void delete() {
        // Deletes by the URI built from the path given to the constructor, regardless of what the
        // data map holds.
        client.deleteDataItem(request.getUri(), new ThreadUtils.ResultCallback<Boolean>() {
            @Override
            public void accept(Boolean result) {
                Log.d(getClass().getName(), "delete(): " + request.getUri() + " -> " + result);
            }
        });
    }

    /**
     * Gets the data map.
     *
     * @return the data map
     */
    public DataMap getDataMap() {
        return request.getDataMap();
    }
}
