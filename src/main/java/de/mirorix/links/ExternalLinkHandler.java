/*
 * Opens links whose scheme carries an "-external" marker by converting them back to plain http or
 * https and handing them to any app that accepts ACTION_VIEW.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ExternalLinkHandler extends UriHandler {

    private ExternalLinkHandler(String scheme) {
        super(scheme + "-external://");
    }

    public static ExternalLinkHandler httpHandler() {
        return new ExternalLinkHandler("http");
    }

    public static ExternalLinkHandler httpsHandler() {
        return new ExternalLinkHandler("https");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        uri = uri.replace("-external://", "://");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
