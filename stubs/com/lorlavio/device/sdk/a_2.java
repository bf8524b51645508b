// Stand-in for the Connect IQ device SDK (under the names com.lorlavio; a device SDK, not served): the SDK entry point under its obfuscated name a_2; ConnectIqSdk is the same SDK under its readable name.
package com.lorlavio.device.sdk;

import android.content.Context;

import java.util.List;

/**
 * The SDK under its obfuscated names: a(type) gives the SDK of a connection type, a(context,
 * autoUI, listener) initializes, b() shuts down, c()/d() list the connected/known devices,
 * a(device, deviceListener, app, appListener) registers for a device's and an app's events,
 * a(device, app, message) sends. Its only implementation is ConnectIqSdk.
 */
public abstract class a_2 {

    /** The connection type. Only the simulated device is there. */
    public enum d_2 {
        SIMULATED_BLE
    }

    /** The SDK's life: a() ready, a(g) initialization failed, b() shut down. */
    public interface a_3 {
        void a();

        void a(g error);

        void b();
    }

    /** A device's status changed. */
    public interface c_2 {
        void a(com.lorlavio.device.sdk.e device, com.lorlavio.device.sdk.e.a_2 status);
    }

    /** A message came from an app on a device. */
    public interface e {
        void a(com.lorlavio.device.sdk.e device, com.lorlavio.device.sdk.d_2 app, List<Object> message, f status);
    }

    /** How a message went, under its obfuscated name; its values are those of ConnectIqSdk.SendResult. */
    public interface f {
        f SUCCESS = ConnectIqSdk.SendResult.SUCCESS;

        String name();
    }

    /** Why initialization failed. The simulated SDK always initializes, so none is ever given. */
    public interface g {
        String name();
    }

    a_2() {
    }

    public static a_2 a(d_2 type) {
        return new SimulatorDeviceProvider();
    }

    public abstract void a(Context context, boolean autoUI, a_3 listener);

    public abstract void b();

    public abstract List<? extends com.lorlavio.device.sdk.e> c();

    public abstract List<? extends com.lorlavio.device.sdk.e> d();

    public abstract void a(com.lorlavio.device.sdk.e device, c_2 deviceListener, com.lorlavio.device.sdk.d_2 app, e appListener);

    public abstract f a(com.lorlavio.device.sdk.e device, com.lorlavio.device.sdk.d_2 app, Object message);
}
