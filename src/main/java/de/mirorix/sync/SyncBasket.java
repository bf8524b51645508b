/*
 * Extends SyncItem with four StringSet id sets: current content ids, ids added locally, and two
 * pending sets stored as text through toCsv. Default baskets are built from their BasketType, web
 * baskets from a WebBasket, and updateFromWeb moves current content into the synced set before
 * taking the web's ids. Setting the state to synchronized clears both pending sets through
 * onSynchronized, and for non-custom baskets those pending sets alone decide isModified.
 */
package de.mirorix.sync;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.StringSet;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.WebBasket;

import java.util.Set;

/**
 * A transparent bean, representing a synchronized basket.
 */
public class SyncBasket extends SyncItem {
    private StringSet contentIds = new StringSet();
    private StringSet addedIds = new StringSet();
    private StringSet removedIds = new StringSet();
    private StringSet syncedIds = new StringSet();

    public SyncBasket() { }

    /**
     * A default basket.
     */
    public SyncBasket(String id) {
        this();
        setLocalId(id);
        BasketType basket = BasketType.getById(id);

        // Custom ids keep only their local id; other types get web id, localized title and a state
        // that depends on whether sync is allowed for the id.
        if(!basket.equals(BasketType.CUSTOM)) {
            setWebId(basket.getId());
            setTitle(MyApplication.getResourceString(basket.getNameResId()));
            setSyncState(isSyncAllowed(id) ? STATE_MODIFIED : STATE_IMMUTABLE);
        }
    }

    public SyncBasket(WebBasket webBasket) {
        this();
        setTitle(webBasket.getTitle());
        setWebId(webBasket.getId());
        // setContentIds adds to the current set rather than replacing it, which on a fresh basket
        // gives the web list.
        setContentIds(webBasket.getContentIdsString());
    }

    public void updateFromWeb(WebBasket webBasket) {
        if(isCustom()) {
            setTitle(webBasket.getTitle());
        }

        // Current content is moved into the synced set first, so afterwards the content set equals
        // the web's list and the old ids are kept as synced.
        commitContentIds();
        setContentIds(webBasket.getContentIdsString());
    }

    public boolean isCustom() {
        return BasketType.isCustom(getLocalId());
    }

    @Override
    public boolean isModified() {
        boolean modified = super.isModified();

        // For default baskets the stored state is ignored and only the pending sets count; custom
        // baskets keep SyncItem's state and web id check.
        if(!isCustom()) {
            modified = !this.removedIds.isEmpty() || !this.syncedIds.isEmpty();
        }

        return modified;
    }

    public boolean hasNoAddedContent() {
        return !this.addedIds.isEmpty();
    }

    public void addContentId(String contentId) {
        this.addedIds.addAll(contentId);
    }

    public Set<String> getAddedContentIds() {
        return this.addedIds.getValues();
    }

    public String getRemovedIdsString() {
        return this.removedIds.toCsv();
    }

    /**
     * Replaces rather than merges, so the value parsed last wins for this set.
     */
    public void setRemovedId(String data) {
        removedIds.clear();
        removedIds.addAll(data);
    }

    public void setSyncedId(String data) {
        syncedIds.clear();
        syncedIds.addAll(data);
    }

    public String getSyncedIdsString() {
        return syncedIds.toCsv();
    }

    public void markContentRemoved(String id) {
        contentIds.addAll(id);
        removedIds.addAll(id);
    }

    public Set<String> getContentIds() {
        return this.contentIds.getValues();
    }

    public void setContentIds(String ids) {
        this.contentIds.addAll(ids);
    }

    public boolean markContentSynced(String id) {
        syncedIds.addAll(id);
        contentIds.removeAll(id);
        return true;
    }

    public String getContentIdsString() {
        return this.contentIds.toCsv();
    }

    public boolean hasRemovedIds() {
        return !this.removedIds.isEmpty();
    }

    public Set<String> getRemovedIds() {
        return this.removedIds.getValues();
    }

    /**
     * Example: content {a,b} with synced {c} becomes synced {a,b,c} and empty content.
     */
    public void commitContentIds() {
        this.syncedIds.addAll(this.contentIds.toCsv());
        this.contentIds.clear();
    }

    @Override
    protected boolean isSyncAllowed(String id) {
        return BasketType.allowSync(id);
    }

    /**
     * Called from setSyncState each time the state is set to synchronized, so a stored
     * synchronized basket carries no pending ids.
     */
    @Override
    protected void onSynchronized() {
        this.removedIds.clear();
        this.syncedIds.clear();
    }
}
