/*
 * Drives a device SDK object, a_2. It keeps track of which devices are connected, sends string
 * messages to all of them and passes received strings to registered listeners. connect starts SDK
 * initialization with this object as callback. The callbacks a(error), a() and b() set sdkReady
 * and answer the single pending connect callback. On readiness the connected devices are copied
 * from sdk.c(), and sdk.a(device, this, appInfo, this) is called for each device in sdk.d().
 * Device status callbacks then keep connectedDevices current. Messages use "key=>value" pairs
 * joined by "#", which parseMessage turns into a map.
 */
package de.mirorix.wearable;

import android.content.Context;

import com.lorlavio.device.sdk.a_2;
import com.lorlavio.device.sdk.d_2;
import com.lorlavio.device.sdk.e;
import com.zendelix.async.ParallelTask;
import com.zendelix.async.ThreadUtils;
import de.mirorix.helpers.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectIqManager implements a_2.a_3, a_2.c_2, a_2.e {

    /**
     * Returns null unless the text contains "oaMessageType=>". For example,
     * "oaMessageType=>routeGuidance#state=>stopped" gives {oaMessageType=routeGuidance,
     * state=stopped}. A repeated key keeps its last value. In "a=>b=>c" only "a"→"b" is kept. A
     * part without "=>" makes pairs[1] throw ArrayIndexOutOfBoundsException.
     */
    public static Map<String, String> parseMessage(String message) {
        Map<String, String> map = null;
        if (message != null && message.contains("oaMessageType=>")) {
            map = new HashMap<>();
            String[] parts = message.split("#");
            for (String p : parts) {
                String[] pairs = p.split("=>");
                map.put(pairs[0], pairs[1]);
            }
        }
        return map;
    }

    private a_2 sdk;
    private d_2 appInfo;
    private boolean sdkReady;
    private Set<e> connectedDevices;

    protected ConnectIqManager() {
        sdk = a_2.a(a_2.d_2.SIMULATED_BLE);
        appInfo = new d_2("", "Sample App", 1);
        sdkReady = false;
        connectedDevices = new HashSet<>();
        // listeners is declared further down but must exist before addListener, so it is created
        // here.
        listeners = new ArrayList<>();
    }

    /**
     * Only one callback is held. A second connect before readiness replaces it, and only the
     * newest one is answered.
     */
    private ThreadUtils.ResultCallback<Boolean> pendingCallback;

    public void connect(Context context, ThreadUtils.ResultCallback<Boolean> callback) {
        if (!sdkReady) {
            pendingCallback = callback;
            sdk.a(context, true, this);
        } else if(callback != null) {
            // An SDK that is already ready reports success at once.
            callback.accept(true);
        }
    }

    /**
     * Before readiness this does nothing.
     */
    public void disconnect() {
        if (sdkReady) {
            sdk.b();
        }
    }

    @Override
    public void a(a_2.g error) {
        // Resets the ready flag and the device set through b() before reporting false, so a failed
        // initialization leaves no stale devices.
        b();
        AppLog.error(getClass(), "ConnectIQ InitializeError: " + error.name());
        if (pendingCallback != null) {
            pendingCallback.accept(false);
            pendingCallback = null;
        }
    }

    @Override
    public void a() {
        AppLog.error(getClass(), "onSDKReady()" + " connected wearables " + sdk.c().size() + ", paired wearables " + sdk.d().size());
        // The flag is set before the callback runs, so a caller that sends from inside accept
        // already sees sdkReady true.
        sdkReady = true;
        connectedDevices.addAll(sdk.c());
        for (e device : sdk.d()) {
            sdk.a(device, this, appInfo, this);
        }

        if (pendingCallback != null) {
            pendingCallback.accept(true);
            pendingCallback = null;
        }
    }

    @Override
    public void b() {
        sdkReady = false;
        connectedDevices.clear();
    }

    public interface MessageListener {
        void onMessage(e device, String message);
    }

    protected List<MessageListener> listeners;

    public void addListener(MessageListener listener) {
        // Duplicates are detected with equals, so adding the same listener twice registers it
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners(e device, String message) {
        for (MessageListener l : listeners) {
            // Null entries are skipped rather than aborting delivery to the remaining listeners.
            if (l != null) {
                l.onMessage(device, message);
            }
        }
    }

    public void sendMessage(final String message) {
        sendMessageAsync(message, null);
    }

    public void sendMessageAsync(final String message, final ThreadUtils.ResultCallback<Integer> callback) {
        // A null message is only logged, and the callback is never called.
        if (message != null) {
            ThreadUtils.runAsyncWithResult(new ThreadUtils.BackgroundWork<Integer>() {
                @Override
                public Integer compute(ParallelTask<Void, Void, Integer> task) {
                    return sendToDevices(message);
                }
            }, callback);
        } else {
            AppLog.error(getClass(), "message was null");
        }
    }

    /**
     * Returns the number of devices reached only when every send succeeded. Otherwise, and when
     * the SDK is not ready, it returns -1. For example, 3 devices with 2 successes return -1,
     * while a ready SDK with no devices returns 0.
     */
    public int sendToDevices(String message) {
        int result = -1;

        AppLog.error(getClass(), "sending message: " + message);

        if (sdkReady) {
            AppLog.error(getClass(), "network is available: " + connectedDevices.size());

            // Iterating over a copy keeps device status callbacks that change connectedDevices
            // from interfering with this loop.
            List<e> devices = new ArrayList<>(connectedDevices);

            int successCount = 0;
            for(e device : devices) {
                a_2.f sendResult = sdk.a(device, appInfo, message);

                if (sendResult != a_2.f.SUCCESS) {
                    AppLog.error(getClass(), "ConnectIQ Error (" + sendResult.name() + ") sending message: " + message);
                } else {
                    successCount++;
                }
            }

            AppLog.error(getClass(), "message sent to " + successCount + " devices");

            if (successCount == devices.size()) result = successCount;

        }

        return result;
    }

    @Override
    public void a(e device, d_2 appInfo, List<Object> msgData, a_2.f sendResult) {
        AppLog.debug(getClass(), "message received: " + sendResult.name() + ", contentSize: " + msgData.size());
        // Only successful deliveries are passed on. Each String element reaches the listeners
        // separately, in list order.
        if (sendResult == a_2.f.SUCCESS) {
            for (Object o : msgData) {
                if (o instanceof String) {
                    AppLog.debug(getClass(), "notifying listeners: ");
                    notifyListeners(device, (String) o);
                } else {
                    AppLog.error(getClass(), "non string message received");
                }
            }
        }
    }

    /**
     * Devices count as the same when their a() results compare equal with ==. CONNECTED adds a
     * device once, and any other status removes it.
     */
    @Override
    public void a(e device, e.a_2 deviceStatus) {
        Iterator<e> iterator = connectedDevices.iterator();
        if (deviceStatus == e.a_2.CONNECTED) {
            boolean found = false;
            while(iterator.hasNext()) {
                if (iterator.next().a() == device.a()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                connectedDevices.add(device);
            }
        } else {
            while(iterator.hasNext()) {
                if (iterator.next().a() == device.a()) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

}
