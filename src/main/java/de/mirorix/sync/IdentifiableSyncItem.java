/*
 * Adds id helpers to SyncItem: the web id is preferred when it is not blank, else the local id,
 * and web-id matching fails whenever the web id is blank.
 */
package de.mirorix.sync;

public class IdentifiableSyncItem extends SyncItem {
    public String getEffectiveId() {
        return hasWebId() ? getWebId() : getLocalId();
    }

    public boolean matchesWebId(String id) {
        return hasWebId() && getWebId().equals(id);
    }
}
