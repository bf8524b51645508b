/*
 * Opens the community area from its menu link. A logged-in user gets their own profile screen, and
 * anyone else gets the community activity. The static builders are shared with other callers. Each
 * profile builder loads the sports tree, the qualification properties and a community user, and
 * returns null after showing an error toast when any of them is missing.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;

import de.mirorix.activity.RoutePlannerMenu;
import de.mirorix.activity.SelectionLoader;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityActivity;
import de.mirorix.community.CommunityProfileActivity;
import de.mirorix.community.CommunityUser;
import de.mirorix.community.ProfileManager;
import de.mirorix.community.UserProfile;
import de.mirorix.objects.Property;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

public class CommunityMenuHandler extends UriHandler {

    public CommunityMenuHandler() {
        super("menu://community");
    }

    @Override
    public boolean matches(String uri) {
        // Matching is by exact equality, so the bare link matches and anything appended to it,
        // such as a path or query, does not.
        return prefix.equals(uri);
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        // When the user is logged in, this can be null if the profile data fails to load.
        Intent intent = Services.getCommunityManager().isLoggedIn() ? ownProfileIntent(context) : communityActivityIntent(context);

        // The parse uses the handler's own fixed link rather than the incoming one, so every call
        // tracks the same aspect, and only when that link parses.
        AspectX aspectX = AspectX.tryParseUri(prefix);
        if (aspectX != null) {
            AspectTracker.getInstance().trackAspect3(aspectX);
        }

        return intent;
    }
    
    public static Intent communityActivityIntent(Context context) {
        // Any locally stored profile is deleted before the community screen opens.
        new ProfileManager(context).deleteProfile();

        return new Intent(context, CommunityActivity.class);
    }

    public static Intent ownProfileIntent(final Context context) {

        SelectionLoader selectionLoader = new SelectionLoader(context);
        RoutePlannerMenu sportsMenu = selectionLoader.buildFallbackTree();
        Property qualifications = selectionLoader.loadQualificationProperties();

        ProfileManager manager = new ProfileManager(context);
        CommunityUser communityUser = manager.getProfile();

        Intent intent = null;
        // All three loads must succeed. If any is null, the user sees a toast and the caller
        // receives null instead of an Intent.
        if (communityUser == null || sportsMenu == null || qualifications == null) {
            ThreadUtils.showToastResource(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
        } else {

            UserProfile profile = new UserProfile(communityUser);
            intent = new Intent(context, CommunityProfileActivity.class);
            intent.putExtra("userprofile", profile);
            intent.putExtra("qualifications", qualifications);
            intent.putExtra("sports", sportsMenu);
        }

        return intent;
    }

    /**
     * Works the same way as ownProfileIntent, but it loads the profile of the user with the given
     * id instead of the stored own profile.
     */
    public static Intent userProfileIntent(Context context, String userId) {
        SelectionLoader selectionLoader = new SelectionLoader(context);
        RoutePlannerMenu sportsMenu = selectionLoader.buildFallbackTree();
        Property qualifications = selectionLoader.loadQualificationProperties();

        ProfileManager manager = new ProfileManager(context);
        CommunityUser communityUser = manager.getUserProfile(userId);

        Intent intent = null;
        if (communityUser == null || sportsMenu == null || qualifications == null) {
            ThreadUtils.showToastResource(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
        } else {

            UserProfile profile = new UserProfile(communityUser);
            intent = new Intent(context, CommunityProfileActivity.class);
            intent.putExtra("userprofile", profile);
            intent.putExtra("qualifications", qualifications);
            intent.putExtra("sports", sportsMenu);
        }

        return intent;
    }
}
