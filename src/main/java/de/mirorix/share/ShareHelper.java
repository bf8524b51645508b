package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.StringRes;

import com.zendelix.eggental.R;
import com.zendelix.format.TextBuilder;

import de.mirorix.api.ApiClient;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;

/**
 * Builds a plain text share intent for a tour or POI and starts it from the given activity.
 */
public class ShareHelper
{
    private Activity activity;

    public ShareHelper(Activity activity)
    {
        this.activity = activity;
    }

    public boolean share(DetailedTourOrPoi tourOrPoi)
    {
        // Tours and POIs currently share the same intent.
        if (tourOrPoi.isTour())
        {
            activity.startActivity(buildShareIntent(tourOrPoi));
        }
        else
        {
            activity.startActivity(buildShareIntent(tourOrPoi));
        }
        // Always returns true.
        return true;
    }

    private Intent buildShareIntent(DetailedTourOrPoi tourOrPoi)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getSubject(R.string.app_name, tourOrPoi));
        // The text is the description, then the public link if any, then the app footer, each
        // beginning with its own line breaks.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, tourOrPoi.getShareableDescription().concat(getPublicLink(tourOrPoi)).concat(getFooter()));
        return shareIntent;
    }

    private String getSubject(@StringRes int messageId, DetailedTourOrPoi tourOrPoi)
    {
        return TextBuilder.of(activity, messageId).quoted(tourOrPoi.getTitle()).build();
    }

    private String getPublicLink(DetailedTourOrPoi tourOrPoi)
    {
        // Only public content gets a link; otherwise an empty string is appended so the
        // concatenation stays unchanged.
        if (tourOrPoi.isPublicContent())
        {
            ApiClient apiClient = ApiClient.getInstance(activity);
            String publicLink = apiClient.getPublicLink((TourOrPoi) tourOrPoi);
            return "\n" + publicLink;
        }
        else
        {
            return "";
        }
    }

    private String getFooter()
    {
        // The store link is built from the package name so it points to this app's own listing.
        String footer = "\n\n" + activity.getString(R.string.via) + " " + activity.getString(R.string.app_name) + " App" + "\n" + String.format("http://play.google.com/store/apps/details?id=%s",
                activity.getPackageName());
        return footer;
    }
}
