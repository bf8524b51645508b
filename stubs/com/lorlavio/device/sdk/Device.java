// Stand-in for the Connect IQ device SDK (under the names com.lorlavio; a device SDK, not served): the device (also named e).
package com.lorlavio.device.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/** A watch: its identifier and name. Devices with the same identifier are equal. */
public class Device extends e implements Parcelable {

    public enum DeviceStatus implements e.a_2 {
        NOT_PAIRED,
        NOT_CONNECTED,
        CONNECTED,
        UNKNOWN
    }

    private final long deviceIdentifier;
    private final String friendlyName;

    public Device(long deviceIdentifier, String friendlyName) {
        this.deviceIdentifier = deviceIdentifier;
        this.friendlyName = friendlyName;
    }

    public long getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public long a() {
        return deviceIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && ((Device) o).deviceIdentifier == deviceIdentifier;
    }

    @Override
    public int hashCode() {
        return (int) (deviceIdentifier ^ (deviceIdentifier >>> 32));
    }

    @Override
    public String toString() {
        return friendlyName + " (" + deviceIdentifier + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(deviceIdentifier);
        out.writeString(friendlyName);
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in.readLong(), in.readString());
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
