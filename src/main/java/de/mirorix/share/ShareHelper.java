/*
 * Offers the app's share actions for tours and POIs: sharing as text, sending by mail, opening the
 * PDF download screen and opening a GPX link. The static can… methods decide which actions apply,
 * based on the public-content flag, the tour flag, the geometry and the app's sharing setting. The
 * text actions build a single ACTION_SEND intent. Its subject holds the quoted title, and its text
 * joins the shareable description, the public link when there is one, and a footer with a store
 * link for this app's package.
 */
package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;

import com.zendelix.eggental.R;
import com.zendelix.format.TextBuilder;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.ApiUrls;
import de.mirorix.application.AppSettings;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;

public class ShareHelper
{
    private Activity activity;

    public ShareHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Sharing with friends needs the app's share switch and content others can open by its link.
     */
    public static boolean canShare(DetailedTourOrPoi tourOrPoi)
    {
        return AppSettings.isCommunityShareWithFriends() && tourOrPoi.isPublicContent();
    }

    public static boolean canSendByEmail(DetailedTourOrPoi tourOrPoi)
    {
        // Mail needs no app setting, only content that others can open.
        return tourOrPoi.isPublicContent();
    }

    /**
     * The PDF service renders public tours only.
     */
    public static boolean canExport(DetailedTourOrPoi tourOrPoi)
    {
        return tourOrPoi.isTour() && tourOrPoi.isPublicContent();
    }

    /**
     * The GPX download serves public tours with a geometry.
     */
    public static boolean canExportGpx(DetailedTourOrPoi tourOrPoi)
    {
        return canExport(tourOrPoi) && tourOrPoi.hasGeometry();
    }

    public static void shareWithFriends(BaseActivity activity, DetailedTourOrPoi tourOrPoi)
    {
        // Only the finished text of the share intent is passed on; its subject is not.
        ShareHelper2.showSharingOptions(activity, new ShareHelper(activity).buildShareIntent(tourOrPoi).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The share text and subject, offered to the mail apps only.
     */
    public static void sendByEmail(Activity activity, DetailedTourOrPoi tourOrPoi)
    {
        Intent intent = new ShareHelper(activity).buildShareIntent(tourOrPoi);
        // Changing the action keeps the subject and text extras that were built for ACTION_SEND.
        intent.setAction(Intent.ACTION_SENDTO);
        // Setting the data also clears the text type, so only mail apps match.
        intent.setData(Uri.parse("mailto:"));
        IntentHeaderHelper.startActivitySafely(activity, intent);
    }

    /**
     * Opens the PDF download screen for the tour.
     */
    public static void export(BaseActivity activity, TourOrPoi tourOrPoi)
    {
        Intent intent = new Intent(activity, DownloadPdfActivity.class);
        intent.putExtra("TOURID", tourOrPoi.getId());
        intent.putExtra("TOURTITLE", tourOrPoi.getTitle());
        // Cast to int to match the getIntExtra reads in DownloadPdfActivity; an extra of another
        // type would read there as 0.
        intent.putExtra("TOURLENGTH", (int) tourOrPoi.getLength());
        activity.startActivity(intent);
    }

    /**
     * Hands the tour's GPX download link to the browser or a download app.
     */
    public static void exportGpx(BaseActivity activity, DetailedTourOrPoi tourOrPoi)
    {
        IntentHeaderHelper.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.getGpxDownloadUrl(tourOrPoi.getId()))));
    }

    /**
     * Starts the plain-text share intent for tours and POIs alike, and returns true in every case.
     */
    public boolean share(DetailedTourOrPoi tourOrPoi)
    {
        if (tourOrPoi.isTour())
        {
            activity.startActivity(buildShareIntent(tourOrPoi));
        }
        else
        {
            activity.startActivity(buildShareIntent(tourOrPoi));
        }
        return true;
    }

    private Intent buildShareIntent(DetailedTourOrPoi tourOrPoi)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getSubject(R.string.app_name, tourOrPoi));
        // The text is the description, then a newline and the link for public content only, then
        // the footer.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, tourOrPoi.getShareableDescription().concat(getPublicLink(tourOrPoi)).concat(getFooter()));
        return shareIntent;
    }

    private String getSubject(@StringRes int messageId, DetailedTourOrPoi tourOrPoi)
    {
        // The subject is built from the app_name string with the title quoted.
        return TextBuilder.of(activity, messageId).quoted(tourOrPoi.getTitle()).build();
    }

    private String getPublicLink(DetailedTourOrPoi tourOrPoi)
    {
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
        // The footer is a blank line, then the "via" string, the app name and " App", then on its
        // own line the store URL with this app's package name.
        String footer = "\n\n" + activity.getString(R.string.via) + " " + activity.getString(R.string.app_name) + " App" + "\n" + String.format("http://play.google.com/store/apps/details?id=%s",
                activity.getPackageName());
        return footer;
    }
}
