/*
 * Maps the fixed download-media link to an Intent that opens DownloadMediaActivity, ignoring the
 * name and any further text in the link.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.media.DownloadMediaActivity;

public class DownloadMediaMenuHandler extends UriHandler {

    public DownloadMediaMenuHandler() {
        super("menu://downloadAdditionalMedia");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        Intent intent = new Intent(context, DownloadMediaActivity.class);
        return intent;
    }
}
