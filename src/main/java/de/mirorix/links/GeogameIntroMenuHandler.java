/*
 * Opens the geogame intro page, a packaged HTML file, in WebViewActivity with the given name as
 * its header.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.WebViewActivity;

public class GeogameIntroMenuHandler extends UriHandler {

    public GeogameIntroMenuHandler() {
        super("menu://geogameintro");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        IntentHeaderHelper.putHeaderText(intent, name);
        // The page always loads in a new activity instance, and the navigation bar stays visible.
        intent.putExtra ("loadInNewActivityInstance", true);
        intent.putExtra ("hideNavigationBar", false );
        intent.putExtra ("url", "file-newcontroller://geogame_intro.html");
        return intent;
    }
}
