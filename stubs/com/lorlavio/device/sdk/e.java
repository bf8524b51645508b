// Stand-in for the Connect IQ device SDK (under the names com.lorlavio; a device SDK, not served): the device under its obfuscated name e; Device is the same type under its readable name.
package com.lorlavio.device.sdk;

/** A watch; a() is its identifier. Every e is a Device. */
public abstract class e {

    /** A device status under its obfuscated name; its values are those of Device.DeviceStatus. */
    public interface a_2 {
        a_2 CONNECTED = Device.DeviceStatus.CONNECTED;

        String name();
    }

    e() {
    }

    /** The device identifier. */
    public abstract long a();
}
