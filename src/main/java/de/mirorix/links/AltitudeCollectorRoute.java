package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.AssetViewActivity;
import de.mirorix.helpers.AssetUtils;

/**
 * Opens the altitude collector intro for its menu:// link.
 */
public class AltitudeCollectorRoute extends UriHandler {

    public AltitudeCollectorRoute() {
        super("menu://altitudeCollector");
    }

    @Override
    public Intent createIntent(Context context, String title, String url) {
        String path = AssetUtils.findLocalizedMedia(context, "altitude_collector_intro.html");

        Intent intent = new Intent(context, AssetViewActivity.class);
        IntentHeaderHelper.putHeaderText(intent, title);
        // The path from the localized lookup is passed on unchanged, so the viewer receives
        // whatever the lookup returned.
        intent.putExtra("assetPath", path);

        return intent;
    }

}
