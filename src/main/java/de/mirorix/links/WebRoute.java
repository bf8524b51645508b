/*
 * Opens links of the scheme the route was registered with in WebViewActivity, with the caller's
 * title and the URL-decoded link as the url extra. Two scheme families change the behaviour:
 * file-newcontroller asks for a new activity instance, while http-nonavigation and
 * https-nonavigation hide the navigation bar and have that suffix removed first.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Opens web links in the WebViewActivity.
 */
public final class WebRoute extends UriHandler {

    public WebRoute(String uriScheme) {
        super(uriScheme + "://");
    }

    @Override
    public Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        IntentHeaderHelper.putHeaderText(intent, title);
        intent.putExtra("loadInNewActivityInstance", prefix.equals("file-newcontroller://"));

        boolean hideNavigationBar = prefix.equals("http-nonavigation://") || prefix.equals("https-nonavigation://");
        intent.putExtra("hideNavigationBar", hideNavigationBar);

        if (hideNavigationBar) {
            url = url.replaceFirst("-nonavigation", "");
        }

        try {
            // A malformed percent escape makes decode throw IllegalArgumentException. The intent
            // is then returned without any url extra.
            intent.putExtra("url", URLDecoder.decode(url, "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return intent;
    }
}
