// Stand-in for the Connect IQ device SDK (under the names com.lorlavio; a device SDK, not served): the SDK under its readable name (also named a_2).
package com.lorlavio.device.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.lorlavio.protocol.values.MessageEncoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK: initialize listens for the messages devices broadcast (MessageReceiver), routes them to
 * the listener registered for that device and app, routes device status changes
 * (handleDeviceStatus) to the device's listener, and sends a message by encoding it and handing
 * the payload to the device (checkStatus). The same object answers to the obfuscated names of
 * a_2, which are aliases of the readable methods here.
 */
public abstract class ConnectIqSdk extends a_2 {
    public static final String ACTION_INCOMING_MESSAGE = "com.garmin.android.connectiq.INCOMING_MESSAGE";
    public static final String EXTRA_REMOTE_DEVICE = "com.garmin.android.connectiq.REMOTE_DEVICE";
    public static final String EXTRA_REMOTE_APPLICATION = "com.garmin.android.connectiq.REMOTE_APPLICATION";
    public static final String EXTRA_PAYLOAD = "com.garmin.android.connectiq.PAYLOAD";

    /** How a message went (also named a_2.f). */
    public enum SendResult implements a_2.f {
        SUCCESS,
        FAILURE_UNKNOWN,
        FAILURE_INVALID_FORMAT,
        FAILURE_DEVICE_NOT_CONNECTED
    }

    public interface DeviceStatusListener {
        void onDeviceStatusChanged(Device device, Device.DeviceStatus status);
    }

    /** Gets the messages of an app on a device. */
    public interface ReadyListener {
        void onMessageReceived(Device device, AppInfo app, List<Object> message, SendResult status);
    }

    /** Told when the SDK is initialized. */
    public interface ErrorListener {
        void onInitialized();
    }

    private Context context;
    private MessageReceiver receiver;
    private a_3 lifeListener;
    private final Map<Long, DeviceStatusListener> deviceListeners = new HashMap<>();
    private final Map<String, ReadyListener> appListeners = new HashMap<>();

    public void initialize(Context context, boolean autoUI, ErrorListener errorListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (receiver == null) {
            receiver = new MessageReceiver(new DeviceStatusListener() {
                @Override
                public void onDeviceStatusChanged(Device device, Device.DeviceStatus status) {
                    handleDeviceStatus(device, status);
                }
            }, new ReadyListener() {
                @Override
                public void onMessageReceived(Device device, AppInfo app, List<Object> message, SendResult status) {
                    ReadyListener listener = appListeners.get(key(device, app));
                    if (listener != null) {
                        listener.onMessageReceived(device, app, message, status);
                    }
                }
            });
            IntentFilter filter = new IntentFilter(ACTION_INCOMING_MESSAGE);
            // the messages come from another app on a device
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(receiver, filter);
            }
        }
    }

    /** IllegalStateException unless initialized. */
    protected void ensureInitialized() {
        if (context == null) {
            throw new IllegalStateException("The SDK is not initialized");
        }
    }

    protected void handleDeviceStatus(Device device, Device.DeviceStatus status) {
        DeviceStatusListener listener = deviceListeners.get(device.getDeviceIdentifier());
        if (listener != null) {
            listener.onDeviceStatusChanged(device, status);
        }
    }

    public abstract List<Device> getConnectedDevices();

    public abstract List<Device> getKnownDevices();

    /** Hands the payload to the app on the device. */
    protected abstract SendResult checkStatus(Device device, AppInfo appInfo, byte[] status);

    public void registerForEvents(Device device, DeviceStatusListener deviceListener, AppInfo app, ReadyListener appListener) {
        ensureInitialized();
        deviceListeners.put(device.getDeviceIdentifier(), deviceListener);
        appListeners.put(key(device, app), appListener);
    }

    public SendResult sendMessage(Device device, AppInfo app, Object message) {
        ensureInitialized();
        if (!getConnectedDevices().contains(device)) {
            return SendResult.FAILURE_DEVICE_NOT_CONNECTED;
        }
        byte[] payload;
        try {
            payload = MessageEncoder.encode(Collections.singletonList(message));
        } catch (IllegalArgumentException e) {
            return SendResult.FAILURE_INVALID_FORMAT;
        }
        return checkStatus(device, app, payload);
    }

    public void shutdown() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        deviceListeners.clear();
        appListeners.clear();
        context = null;
    }

    private static String key(Device device, AppInfo app) {
        return (device == null ? "" : device.getDeviceIdentifier()) + "/" + (app == null ? "" : app.getApplicationId());
    }

    // the obfuscated names

    @Override
    public void a(Context context, boolean autoUI, final a_3 listener) {
        lifeListener = listener;
        initialize(context, autoUI, new ErrorListener() {
            @Override
            public void onInitialized() {
                listener.a();
            }
        });
    }

    @Override
    public void b() {
        shutdown();
        if (lifeListener != null) {
            lifeListener.b();
        }
    }

    @Override
    public List<Device> c() {
        return getConnectedDevices();
    }

    @Override
    public List<Device> d() {
        return getKnownDevices();
    }

    @Override
    public void a(com.lorlavio.device.sdk.e device, final c_2 deviceListener, com.lorlavio.device.sdk.d_2 app, final e appListener) {
        registerForEvents((Device) device, new DeviceStatusListener() {
            @Override
            public void onDeviceStatusChanged(Device device, Device.DeviceStatus status) {
                deviceListener.a(device, status);
            }
        }, AppInfo.of(app), new ReadyListener() {
            @Override
            public void onMessageReceived(Device device, AppInfo app, List<Object> message, SendResult status) {
                appListener.a(device, app, message, status);
            }
        });
    }

    @Override
    public f a(com.lorlavio.device.sdk.e device, com.lorlavio.device.sdk.d_2 app, Object message) {
        return sendMessage((Device) device, AppInfo.of(app), message);
    }
}
