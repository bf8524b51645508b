/*
 * Simulator-backed ConnectIqSdk that exposes one fixed device. initialize prepares the
 * ConnectIqManager singleton, subscribes to its status events only if it is not yet ready, then
 * runs base initialization. Manager status events go straight to handleDeviceStatus. The connected
 * list holds the simulator only while the manager has devices, while the known list always holds
 * it.
 */
package com.lorlavio.device.sdk;

import android.content.Context;

import com.lorlavio.device.sdk.simulator.ConnectIqManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of ConnectIqSdk that interacts with the simulator.
 */
public class SimulatorDeviceProvider extends ConnectIqSdk {
    /** Listener for simulator manager events. */
    private ConnectIqManager.ManagerListener sdkListener = new ConnectIqManager.ManagerListener() {
        @Override
        public void onDeviceStatusChanged(Device device, Device.DeviceStatus status) {
            handleDeviceStatus(device, status);
        }
    };

    /** Package private constructor. */
    SimulatorDeviceProvider() {
    }

    @Override
    public void initialize(Context context, boolean autoUI, ErrorListener errorListener) {
        ConnectIqManager simManager = ConnectIqManager.getInstance();
        simManager.initialize(context);
        if (!simManager.isReady()) {
            // With a manager that is already ready, no listener is added here, so its later status
            // changes do not reach handleDeviceStatus through this path.
            simManager.registerListener(sdkListener);
        }

        // Runs after the manager is set up; onInitialized fires only when an error listener was
        // given.
        super.initialize(context, autoUI, errorListener);
        if (errorListener != null) {
            errorListener.onInitialized();
        }
    }

    @Override
    public List<Device> getConnectedDevices() {
        ensureInitialized();
        List<Device> devices;
        // The simulator is only listed as connected while the manager reports it
        if (ConnectIqManager.getInstance().hasDevices()) {
            devices = new ArrayList<>(1);
            // Uses the same id and name as getKnownDevices, so both lists describe one device.
            devices.add(new Device(12345L, "Simulator"));
        }
        else {
            devices = new ArrayList<>();
        }
        return devices;
    }

    @Override
    public List<Device> getKnownDevices() {
        ensureInitialized();
        List<Device> devices = new ArrayList<>(1);
        devices.add(new Device(12345L, "Simulator"));
        return devices;
    }

    @Override
    protected SendResult checkStatus(Device device, AppInfo appInfo, byte[] status) {
        // The manager decides from the status bytes alone; device and appInfo are not consulted,
        // and any failed check becomes FAILURE_UNKNOWN.
        return (ConnectIqManager.getInstance().verifyStatus(status)) ? SendResult.SUCCESS : SendResult.FAILURE_UNKNOWN;
    }

}
