/*
 * Common state of synchronizable items: local id, web id, title and a sync state string taken from
 * the STATE_ constants. Subclasses react to state changes through onSynchronized and can forbid
 * sync per id through isSyncAllowed, which then makes the reported state immutable whatever was
 * stored.
 */
package de.mirorix.sync;

import com.zendelix.framework.util.StringUtils;

public abstract class SyncItem {
    public static final String STATE_NEW = "new";
    public static final String STATE_MODIFIED = "modified";
    public static final String STATE_DELETED = "deleted";
    public static final String STATE_SYNCHRONIZED = "synchronized";
    public static final String STATE_IMMUTABLE = "immutable";

    private String localId;
    /**
     * Starts empty, so hasWebId is false until a non-blank web id is set.
     */
    private String webId = "";
    private String title;
    private String syncState;

    protected SyncItem() { }

    public void setSyncState(String state) {
        this.syncState = state;

        // The hook runs on every set to synchronized, even when the item already had that state.
        if(state != null && state.equals(STATE_SYNCHRONIZED)) {
            onSynchronized();
        }
    }

    public String getSyncState() {
        // A disallowed id reports immutable; otherwise a state never set reports new.
        String state = STATE_NEW;

        if(!isSyncAllowed(this.localId)) {
            state = STATE_IMMUTABLE;
        } else if(this.syncState != null) {
            state = this.syncState;
        }

        return state;
    }

    public boolean isNew() {
        // A blank web id counts as new whatever the stored state.
        return getSyncState().equals(STATE_NEW) || !hasWebId();
    }

    public boolean isModified() {
        return getSyncState().equals(STATE_MODIFIED) && hasWebId();
    }

    public boolean isDeleted() {
        return getSyncState().equals(STATE_DELETED);
    }

    public boolean isSynchronized() {
        return getSyncState().equals(STATE_SYNCHRONIZED);
    }

    public boolean hasLocalId() {
        return StringUtils.isNotBlank(getLocalId());
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getLocalId() {
        return localId;
    }

    public boolean hasWebId() {
        return StringUtils.isNotBlank(getWebId());
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getWebId() {
        return webId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    protected boolean isSyncAllowed(String id) {
        return true;
    }

    protected void onSynchronized() {
    }
}
