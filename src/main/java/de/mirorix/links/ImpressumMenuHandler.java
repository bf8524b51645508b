/*
 * Opens the "more" menu from the app settings in SubmenuNavigationActivity, with version
 * information shown. Each call also records a miscellaneous-pages tracking aspect.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

public final class ImpressumMenuHandler extends UriHandler {

    public ImpressumMenuHandler() {
        super("menu://impressum");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        // The menu contents come from the app settings rather than from the link, so every
        // impressum link shows the same menu.
        NavMenuItem menu = AppSettings.getMenuMoreItems();
        Intent intent = new Intent(context, SubmenuNavigationActivity.class);
        intent.putExtra ("navigationMenu", menu);
        IntentHeaderHelper.putHeaderText(intent, name);
        // Asks the submenu screen to display the app version along with the menu.
        intent.putExtra ("showVersionInfo", true );

        AspectTracker.getInstance().trackAspect3(AspectX.MISC_PAGES);
        return intent;
    }
}
