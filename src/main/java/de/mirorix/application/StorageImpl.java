package de.mirorix.application;

/**
 * Returned by AppSettings.getStorage(); no caller reads from it yet.
 */
public class StorageImpl {
}
