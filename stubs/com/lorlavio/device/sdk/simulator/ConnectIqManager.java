// Stand-in for the Connect IQ device SDK (under the names com.lorlavio; a device SDK, not served): the simulated device.
package com.lorlavio.device.sdk.simulator;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorlavio.device.sdk.AppInfo;
import com.lorlavio.device.sdk.ConnectIqSdk;
import com.lorlavio.device.sdk.Device;
import com.lorlavio.protocol.values.MessageDecoder;
import com.lorlavio.protocol.values.MessageEncoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The simulated watch, device 12345 "Simulator". initialize connects it (on the main thread, as
 * a connection answers): then the manager is ready and listeners hear it CONNECTED. It keeps the
 * payloads it is sent (verifyStatus takes those that decode) and sends messages to the phone as a
 * device does, by the SDK's broadcast.
 */
public class ConnectIqManager {
    public static final long DEVICE_ID = 12345L;
    public static final String DEVICE_NAME = "Simulator";

    public interface ManagerListener {
        void onDeviceStatusChanged(Device device, Device.DeviceStatus status);
    }

    private static ConnectIqManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final List<byte[]> receivedPayloads = new CopyOnWriteArrayList<>();
    private Context context;
    private boolean connecting;
    private volatile boolean ready;

    ConnectIqManager() {
    }

    public static synchronized ConnectIqManager getInstance() {
        if (instance == null) {
            instance = new ConnectIqManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (ready || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ConnectIqManager.this) {
                    connecting = false;
                    ready = true;
                }
                Device device = new Device(DEVICE_ID, DEVICE_NAME);
                for (ManagerListener listener : listeners) {
                    listener.onDeviceStatusChanged(device, Device.DeviceStatus.CONNECTED);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void registerListener(ManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Whether the simulated device is connected. */
    public boolean hasDevices() {
        return ready;
    }

    /** The device takes a payload sent to it: true when it is connected and the payload decodes. */
    public boolean verifyStatus(byte[] payload) {
        if (!ready || payload == null) {
            return false;
        }
        try {
            MessageDecoder.decode(payload);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        receivedPayloads.add(payload);
        return true;
    }

    /** The payloads the device took, oldest first. */
    public List<byte[]> getReceivedPayloads() {
        return Collections.unmodifiableList(new ArrayList<>(receivedPayloads));
    }

    /** The app on the device sends a message to the phone. */
    public void sendFromDevice(AppInfo app, Object message) {
        if (!ready) {
            throw new IllegalStateException("the simulated device is not connected");
        }
        Intent intent = new Intent(ConnectIqSdk.ACTION_INCOMING_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ConnectIqSdk.EXTRA_REMOTE_DEVICE, new Device(DEVICE_ID, DEVICE_NAME));
        intent.putExtra(ConnectIqSdk.EXTRA_REMOTE_APPLICATION, app);
        intent.putExtra(ConnectIqSdk.EXTRA_PAYLOAD, MessageEncoder.encode(Collections.singletonList(message)));
        context.sendBroadcast(intent);
    }
}
