// Part of the stand-in for Google Play services Wearable (not served: Play services live on a device).
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The wearable network of this process: it keeps the data items put, tells the data listeners of
 * each change and delivers each message to the message listeners, on the main thread as Play
 * services do. This device is the node "local".
 */
final class WearableNetwork implements DataApi, MessageApi {
    static final WearableNetwork INSTANCE = new WearableNetwork();
    static final String LOCAL_NODE = "local";

    private final Map<Uri, Item> items = new LinkedHashMap<>();
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int nextRequestId = 1;

    private WearableNetwork() {
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        checkConnected(client);
        dataListeners.add(listener);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        checkConnected(client);
        dataListeners.remove(listener);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        checkConnected(client);
        messageListeners.add(listener);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        checkConnected(client);
        messageListeners.remove(listener);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        checkConnected(client);
        // Items are stored under the node name "local", where Play services uses the local node's
        // assigned id.
        Uri uri = request.getUri().buildUpon().authority(LOCAL_NODE).build();
        Item item = new Item(uri, request.getData());
        synchronized (items) {
            items.put(uri, item);
        }
        notifyData(Collections.<DataEvent>singletonList(new Event(DataEvent.TYPE_CHANGED, item)));
        return new PendingResult<DataItemResult>(new ItemResult(item));
    }

    @Override
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        checkConnected(client);
        Item found = null;
        synchronized (items) {
            for (Item item : items.values()) {
                if (matches(uri, item.uri)) {
                    found = item;
                    break;
                }
            }
        }
        return new PendingResult<DataItemResult>(new ItemResult(found));
    }

    @Override
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        checkConnected(client);
        List<DataEvent> events = new ArrayList<>();
        synchronized (items) {
            Iterator<Item> iterator = items.values().iterator();
            while (iterator.hasNext()) {
                Item item = iterator.next();
                if (matches(uri, item.uri)) {
                    iterator.remove();
                    events.add(new Event(DataEvent.TYPE_DELETED, item));
                }
            }
        }
        if (!events.isEmpty()) {
            notifyData(events);
        }
        final int deleted = events.size();
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
            @Override
            public int getNumDeleted() {
                return deleted;
            }

            @Override
            public Status getStatus() {
                return new Status(Status.SUCCESS);
            }
        });
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId, final String path, final byte[] data) {
        checkConnected(client);
        final int requestId;
        synchronized (this) {
            requestId = nextRequestId++;
        }
        final MessageEvent event = new MessageEvent() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                // This gives the nodeId the message was sent to, while in Play services
                // getSourceNodeId names the node that sent it.
                return nodeId;
            }
        };
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : messageListeners) {
                    listener.onMessageReceived(event);
                }
            }
        });
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                // Always success, even for a nodeId that names no node, unlike Play services,
                // which fails when the target node is not connected.
                return new Status(Status.SUCCESS);
            }
        });
    }

    private void notifyData(final List<DataEvent> events) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : dataListeners) {
                    listener.onDataChanged(new DataEventBuffer(events));
                }
            }
        });
    }

    /** Same path, and same node unless the asked URI names none. */
    private static boolean matches(Uri asked, Uri stored) {
        String node = asked.getAuthority();
        return (node == null || node.isEmpty() || node.equals(stored.getAuthority()))
                && String.valueOf(asked.getPath()).equals(stored.getPath());
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static final class Item implements DataItem {
        private final Uri uri;
        private final byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }

    private static final class Event implements DataEvent {
        private final int type;
        private final DataItem item;

        Event(int type, DataItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }
    }

    private static final class ItemResult implements DataItemResult {
        private final DataItem item;

        ItemResult(DataItem item) {
            this.item = item;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public Status getStatus() {
            return new Status(Status.SUCCESS);
        }
    }
}
