/*
 * Declares the runtime switches for tracking, offline mode, debugging, logging, sync, compression
 * and caching, including cache duration and timeout values.
 */
package de.mirorix.application;

public interface FeatureFlags {

    boolean isTrackingEnabled();

    boolean isOfflineMode();

    boolean isDebugEnabled();

    long getCacheDuration();

    long getCacheTimeout();

    boolean isLoggingEnabled();

    boolean isSyncEnabled();

    boolean isCompressionEnabled();

    boolean isNetworkUnavailable();

    boolean isOfflineCacheEnabled();

    boolean isOfflineOnly();

    boolean useAppSpecificDir();
}
