/*
 * Wraps one preference store named after the class and keeps every value in it. Login writes the
 * user name, id and token and sets the logged-in flag. Loading the profile adds the names and the
 * purchase flag. Logout clears the whole store and deletes the profile. Sync state is kept per
 * authority: a set of authorities with pending work, a start time per authority from which the
 * next sync asks for changes, and one shared end time. Permission to sync follows the login state,
 * while mobile and roaming use have their own flags with defaults.
 */
package de.mirorix.community;

import android.accounts.Account;
import android.content.Context;
import android.text.format.DateFormat;

import com.zendelix.eggental.R;
import com.zendelix.framework.preferences.BasePreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in user's community session (user name, user id, token, profile names) and the sync
 * state kept per content authority (pending flag, last sync time).
 */
public class CommunityManager {

    /**
     * Used for resources and for the ProfileManager created on logout.
     */
    private final Context context;
    private final BasePreferences preferences;

    public CommunityManager(Context context) {
        this.context = context;
        // The store name is fixed, so every CommunityManager uses the same named store.
        this.preferences = new BasePreferences(context, "CommunityManager");
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.putBoolean("loggedIn", loggedIn);
    }

    /**
     * Stores the session of a successful login: the login name and the token and user id of the
     * server's answer.
     */
    public void setLoginData(String userName, JSONObject json) {
        preferences.putString("userName", userName);
        // A server answer without userId or token does not throw; optString falls back to the
        // given default.
        preferences.putString("userId", json.optString("userId", ""));
        preferences.putString("token", json.optString("token", ""));
        // The flag is set last, after the data it stands for.
        setLoggedIn(true);
    }

    /**
     * Ends the session: forgets user, token, profile and the sync state.
     */
    public void clearUserData() {
        // Clears every key of this store: the session, and also the sync flags, the pending set
        // and the sync times.
        preferences.clearAll();
        new ProfileManager(context).deleteProfile();
    }

    public String getUserName() {
        return preferences.getString("userName", "");
    }

    public String getUserId() {
        return preferences.getString("userId", "");
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    /**
     * The app's key, sent with login and registration.
     */
    public String getSecret() {
        // Read from the app's string resources on each call; nothing is stored in the preferences.
        return context.getString(R.string.api_key);
    }

    /**
     * Keeps the names and the purchase flag of the user's loaded profile.
     */
    public void updateUser(CommunityUser user) {
        preferences.putString("authorName", user.getFullName());
        preferences.putString("sourceName", user.getSourceName());
        // hasPurchases becomes the flag that isPremium reads.
        preferences.putBoolean("premium", user.hasPurchases());
    }

    public String getAuthorName() {
        return preferences.getString("authorName", "");
    }

    public String getSourceName() {
        return preferences.getString("sourceName", "");
    }

    public boolean isPremium() {
        return preferences.getBoolean("premium", false);
    }

    /**
     * Own content is synchronised while the user is logged in.
     */
    public boolean isSyncEnabled() {
        return isLoggedIn();
    }

    public boolean isPurchaseSyncEnabled() {
        return isSyncEnabled();
    }

    public boolean isMobileSyncEnabled() {
        // Mobile data is allowed by default and roaming is not, until the flags are stored.
        return preferences.getBoolean("mobileSync", true);
    }

    public boolean isRoamingSyncEnabled() {
        return preferences.getBoolean("roamingSync", false);
    }

    /**
     * Whether a sync may run without wifi.
     */
    public boolean isMobileSyncAllowed() {
        // Either flag is enough, so an enabled roaming flag allows a sync even when mobileSync is
        // off.
        return isMobileSyncEnabled() || isRoamingSyncEnabled();
    }

    /**
     * True while a sync the user started runs; such a sync does not wait for wifi.
     */
    public boolean isImmediateSyncRequested() {
        return preferences.getBoolean("syncRunning", false);
    }

    public void setSyncRunning(boolean running) {
        preferences.putBoolean("syncRunning", running);
    }

    public boolean isSyncPending() {
        // The default set is used only when nothing is stored; an empty stored set also means
        // nothing is pending.
        return !preferences.getStringSet("pendingSync", new HashSet<String>()).isEmpty();
    }

    public void setSyncPending(String authority, boolean pending) {
        // Works on a copy and writes it back whole, so the set returned by the store is never
        // modified. Adding an authority twice keeps one entry; removing an absent one changes
        // nothing.
        Set<String> authorities = new HashSet<>(preferences.getStringSet("pendingSync", new HashSet<String>()));
        if (pending) {
            authorities.add(authority);
        } else {
            authorities.remove(authority);
        }
        preferences.putStringSet("pendingSync", authorities);
    }

    /**
     * @return end of the last sync of any authority, 0 if none ran
     */
    public long getLastSyncTime() {
        return preferences.getLong("lastSyncTime", 0);
    }

    /**
     * Stores the start of the authority's last sync (the next sync asks for changes since then)
     * and the end time of the last sync.
     */
    public void setLastSyncTime(String authority, long startTime, long endTime) {
        // The start time is kept per authority, but the end time is shared, so whichever authority
        // finishes last sets getLastSyncTime.
        preferences.putLong("lastSyncStart." + authority, startTime);
        preferences.putLong("lastSyncTime", endTime);
    }

    /**
     * "Zuletzt synchronisiert" with the time of the oldest last sync of the given authorities, or
     * empty if one of them has never been synchronised.
     */
    public String getSyncStatusText(Context context, ArrayList<String> authorities) {
        // Starts at the maximum so that the first authority's value replaces it; an empty list
        // leaves the maximum in place, and the method returns "".
        long oldest = Long.MAX_VALUE;
        for (String authority : authorities) {
            // An authority that never synced reads as 0 and becomes the minimum. Example: times
            // 1000 and 0 give 0 and no text; 1000 and 2000 give 1000, the older one.
            oldest = Math.min(oldest, preferences.getLong("lastSyncStart." + authority, 0));
        }
        if (oldest == 0 || oldest == Long.MAX_VALUE) {
            return "";
        }
        Date date = new Date(oldest);
        // Date and time are formatted through DateFormat with the device's own date and time
        // settings.
        return context.getString(R.string.Zuletzt_synchronisiert) + ": "
                + DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The account the sync adapters run under.
     */
    public Account getSyncAccount() {
        // Name and type come from resources, so every call builds an equal account.
        return new Account(context.getString(R.string.app_name), context.getString(R.string.account_type));
    }

    public String getLastAddedTourId() {
        // Null until setLastAddedTourId stores an id, and again after clearUserData.
        return preferences.getString("lastAddedTourId", null);
    }

    public void setLastAddedTourId(String tourId) {
        preferences.putString("lastAddedTourId", tourId);
    }
}
