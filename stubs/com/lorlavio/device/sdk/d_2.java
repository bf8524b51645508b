// Stand-in for the Connect IQ device SDK (under the names com.lorlavio; a device SDK, not served): the watch app under its obfuscated name d_2; AppInfo is the same type under its readable name.
package com.lorlavio.device.sdk;

/** A watch app: its identifier, display name and version. */
public class d_2 {
    private final String applicationId;
    private final String displayName;
    private final int version;

    public d_2(String applicationId, String displayName, int version) {
        this.applicationId = applicationId;
        this.displayName = displayName;
        this.version = version;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getVersion() {
        return version;
    }
}
