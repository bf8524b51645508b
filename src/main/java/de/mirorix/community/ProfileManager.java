/*
 * Loads the signed-in user's profile, preferring the cache file "myprofile" and falling back to a
 * web request through CommunityUrls. A profile fetched from the web or parsed from a save response
 * is written to the cache and passed to the community manager. Clearing the image or background
 * edits only the cached copy.
 */
package de.mirorix.community;

import android.content.Context;

import de.mirorix.api.ApiExecutor;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.CachedDataLoader;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;

public class ProfileManager extends CachedDataLoader {

    private static final String PROFILE_CACHE_FILE = "myprofile";

    private CommunityUrls urls;

    public ProfileManager(Context context) {
        super(context);
        urls = new CommunityUrls(context);
    }

    public void deleteProfile() {
        deleteCacheFile(PROFILE_CACHE_FILE);
    }

    @Override
    protected ApiExecutor getExecutor() {
        return urls;
    }

    public CommunityUser getProfile() {
        return loadProfile(false);
    }

    public CommunityUser reloadProfile() {
        return loadProfile(true);
    }

    private CommunityUser loadProfile(boolean forceRequest) {
        CommunityUser profile;

        AppLog.info(getClass(), "loading profile from cache: " + PROFILE_CACHE_FILE);

        // A forced reload skips the cache, and a cache miss also goes to the web. A profile from
        // the web is cached and handed to the community manager; if both sources fail the result
        // is null.
        profile = forceRequest ? null : loadFromFile(PROFILE_CACHE_FILE, CommunityUser.class);


        if (profile == null) {
            AppLog.info(getClass(), "profile not found, load from web");

            profile = loadFromWeb(urls.userRequest(), CommunityUser.class);


            if (profile != null) {
                writeCache(PROFILE_CACHE_FILE, profile, CommunityUser.class);
                Services.getCommunityManager().updateUser(profile);
            }
        }

        return profile;
    }

    public CommunityUser getUserProfile(String username) {
        // Another user's profile is read from the web each time and never cached.
        return loadFromWeb(urls.minimalUserRequest(username), CommunityUser.class);
    }

    public void saveProfile(ApiResponse response) {
        final CommunityUser profile = parseResponse(response, CommunityUser.class);
        if (profile != null) {
            writeCache(PROFILE_CACHE_FILE, profile, CommunityUser.class);
            Services.getCommunityManager().updateUser(profile);
        }
    }

    public void clearImage() {
        CommunityUser profile;
        // Only an existing cached profile is changed; without one nothing is written, and the
        // community manager is not updated in either case.
        profile = loadFromFile(PROFILE_CACHE_FILE, CommunityUser.class);
        if (profile != null) {
            profile.deleteImageId();
            writeCache(PROFILE_CACHE_FILE, profile, CommunityUser.class);
        }
    }

    public void clearBackground() {
        CommunityUser profile;
        profile = loadFromFile(PROFILE_CACHE_FILE, CommunityUser.class);
        if (profile != null) {
            profile.deleteBackgroundId();
            writeCache(PROFILE_CACHE_FILE, profile, CommunityUser.class);
        }
    }

}
