// Stand-in for the Facebook SDK's AccessToken (not served: the SDK does not resolve).
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A signed-in user's token and the permissions granted with it. */
public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // This stub keeps the token only in memory; the Facebook SDK also caches it in storage and
        // broadcasts the change.
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** The granted permissions. */
    public Set<String> getPermissions() {
        return permissions;
    }
}
