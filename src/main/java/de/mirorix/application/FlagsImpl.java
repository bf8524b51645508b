/*
 * Implements FeatureFlags with constants plus three live checks. One uses connectivity and the map
 * download preference, one the offline mode preference, and one the SDK level. isTrackingEnabled
 * returns the same value as isNetworkUnavailable. getCacheDuration and getCacheTimeout return byte
 * sizes, not times. The live checks are evaluated on every call, so their answers change while the
 * app runs.
 */
package de.mirorix.application;

import android.os.Build;

import de.mirorix.helpers.NetworkUtils;

/**
 * The app's feature switches. Maps can be downloaded only online and while map download is not
 * switched off; offline mode shows stored tiles only.
 */
public class FlagsImpl implements FeatureFlags {

    // Offline storage quota and the deficit tolerated beyond it, used when the quota check is on.
    private static final long OFFLINE_QUOTA_BYTES = 2L * 1024 * 1024 * 1024;
    /**
     * 100*1024*1024 is 104857600 bytes.
     */
    private static final long OFFLINE_QUOTA_TOLERANCE_BYTES = 100L * 1024 * 1024;

    /** True when saving offline has to be refused because maps cannot be downloaded. */
    @Override
    public boolean isTrackingEnabled() {
        // Delegates to isNetworkUnavailable, so it becomes true whenever the device is offline or
        // map download is disabled.
        return isNetworkUnavailable();
    }

    /** Saving tours offline is offered. */
    @Override
    public boolean isOfflineMode() {
        return true;
    }

    /** The storage quota check of StorageManager.hasSpaceFor; off, so only the device limits. */
    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    /** The storage quota in bytes. */
    @Override
    public long getCacheDuration() {
        return OFFLINE_QUOTA_BYTES;
    }

    /** The deficit in bytes tolerated beyond the quota. */
    @Override
    public long getCacheTimeout() {
        return OFFLINE_QUOTA_TOLERANCE_BYTES;
    }

    /** Lists the recently used offline directories among the storage options. */
    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public boolean isSyncEnabled() {
        return true;
    }

    /** Offers the SwissTopo layers where the map configuration has them. */
    @Override
    public boolean isCompressionEnabled() {
        return true;
    }

    @Override
    public boolean isNetworkUnavailable() {
        // True when not connected, or when map download is off in the map preferences; both are
        // read on every call.
        return !NetworkUtils.isConnected() || Services.getMapPreferences().isMapDownloadDisabled();
    }

    /** Offline cache files of older versions are converted. */
    @Override
    public boolean isOfflineCacheEnabled() {
        return true;
    }

    /** In offline mode no tile is loaded from the network. */
    @Override
    public boolean isOfflineOnly() {
        // Read from the map preferences on every call, so a change takes effect at once.
        return Services.getMapPreferences().isOfflineModeEnabled();
    }

    /** From KitKat on the app's own external files directory needs no storage permission. */
    @Override
    public boolean useAppSpecificDir() {
        // KITKAT is API level 19, so devices at 19 or above return true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
