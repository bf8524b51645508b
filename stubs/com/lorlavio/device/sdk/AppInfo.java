// Stand-in for the Connect IQ device SDK (under the names com.lorlavio; a device SDK, not served): the watch app (also named d_2), as it travels in the SDK's broadcasts.
package com.lorlavio.device.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo extends d_2 implements Parcelable {

    public AppInfo(String applicationId, String displayName, int version) {
        super(applicationId, displayName, version);
    }

    static AppInfo of(d_2 app) {
        return app instanceof AppInfo ? (AppInfo) app : new AppInfo(app.getApplicationId(), app.getDisplayName(), app.getVersion());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getApplicationId());
        out.writeString(getDisplayName());
        out.writeInt(getVersion());
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
