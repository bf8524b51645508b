/*
 * Sends store links to the system as ACTION_VIEW Intents. Two fixed aliases are rewritten first,
 * and any other store link passes through unchanged.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.application.MyApplication;

public final class MarketMenuHandler extends UriHandler {

    public MarketMenuHandler() {
        super("market://");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        String target;
        // The developer alias points to a store developer page. The "myapp" alias builds a details
        // link from this app's own package name.
        if (uri.equals("market://zendelix")) {
            target = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
        } else if (uri.equals("market://myapp")) {
            target = "market://details?id=" + MyApplication.getAppContext().getPackageName();
        } else {
            target = uri;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(target));
        return intent;
    }
}
