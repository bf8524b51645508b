/*
 * Builds the HTML list of tours and points shown in a WebView, then fetches their images once the
 * page has loaded. renderItems turns each TourOrPoi into one linked block of markup. While it does
 * so it queues CaptionedRequest entries whose captions equal the element ids written into that
 * markup. When the page finishes, the base class first reloads a pending page, then the queued
 * requests go to a WebViewImageListener. Subclasses supply the template and populate it, using
 * renderItems and the protected image helpers.
 */
package de.mirorix.webview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.helpers.TextUtils2;
import de.mirorix.images.CaptionedRequest;
import de.mirorix.images.ImageRequest.ImageType;
import de.mirorix.images.WebViewImageListener;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.objects.Category;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;

public abstract class TourListRenderer<T> extends WebViewRenderer<T> {

    /**
     * Image requests gathered while markup is built. Each caption matches an img id in the
     * rendered HTML. The list is only read when a page finishes loading.
     */
    private List<CaptionedRequest> imageRequests;
    private String customerColorHex;

    protected TourListRenderer(Context context) {
        super(context);
        this.imageRequests = new ArrayList<CaptionedRequest>();

        // drop the alpha channel, keep RRGGBB
        String customerColor = String.format("%X", ContextCompat.getColor(context, R.color.customer_color));
        // String.format("%X") of an opaque color yields eight hex digits, for example FF1A2B3C.
        // Dropping the first two leaves 1A2B3C, which the markup prefixes with "#".
        customerColorHex = customerColor.substring(2);
    }

    @Override
    public void onPageFinished2(WebView webView, String url) {
        // Runs first so a pending page reload from show() is started before images are requested.
        super.onPageFinished2(webView, url);

        // Skips creating the listener when no item queued any image.
        if (imageRequests != null && imageRequests.size() > 0) {
            new WebViewImageListener(getContext(), webView, imageRequests).loadImages();
        }
    }

    protected String getImageBackgroundColor() {
        int color = ContextCompat.getColor(getContext(), R.color.oa_light_gray);
        // Builds a CSS color from the RGB parts and drops alpha, so 0xFFEEEEEE becomes "#EEEEEE".
        return String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));
    }

    protected String getDefaultImageUrl() {
        return "file:///android_asset/default_image.png";
    }

    protected String getDefaultAuthorUrl() {
        return "file:///android_asset/default_author.png";
    }

    protected String getCustomerColorHex() {
        return customerColorHex;
    }

    /**
     * Concatenates each item's markup in list order, passing the index so stage parts get their
     * number. Image requests are queued only here, not in renderItem. Markup built by calling
     * renderItem alone therefore gets no images fetched.
     */
    protected String renderItems(List<TourOrPoi> tours) {
        StringBuilder htmlChunk = new StringBuilder();
        for (int i = 0; i < tours.size(); i++) {
            TourOrPoi tour = tours.get(i);

            htmlChunk.append(renderItem(tour, i));

            // Each queued caption ("image", "imageCategory" or "imageFavicon" plus an id) is the
            // same id renderItem gave the placeholder img element.
            if (tour.getImageId() != null) {
                getThumbSquare(tour.getImageId());
            }
            if (tour.getIconName() != null) {
                addCategoryIcon(tour);
            }
            if (tour.getFavicon() != null) {
                getFaviconImage(tour);
            }
        }
        return htmlChunk.toString();
    }

    protected String getThumbSkiResort(String assetId) {
        String caption = "image".concat(assetId);
        return addImage(ImageType.THUMB_SKI_RESORT, assetId, caption);
    }

    protected String getThumbSquare(String assetId) {
        // The caption doubles as the target element id and is also returned to the caller.
        String caption = "image".concat(assetId);
        return addImage(ImageType.THUMB_SQUARE, assetId, caption);
    }

    protected String getThumbElevation(String assetId) {
        String caption = "image".concat(assetId);
        return addImage(ImageType.THUMB_ELEVATION, assetId, caption);
    }

    protected String getSourceLogo(String assetId) {
        String caption = "imageSource".concat(assetId);
        return addImage(ImageType.SOURCE_LOGO, assetId, caption);
    }

    protected String getFaviconImage(TourOrPoi tour) {
        String caption = "imageFavicon".concat(tour.getId());
        return addImage(ImageType.SOURCE_ICON, tour.getFavicon(), caption);
    }

    protected String addCategoryIcon(TourOrPoi tour) {
        String caption = "imageCategory".concat(tour.getId());
        // Category icons are requested by icon name rather than by ImageType and asset id.
        imageRequests.add(new CaptionedRequest(tour.getIconName(), caption));
        return caption;
    }

    protected String addSubCategoryIcon(Category category) {
        String caption = "imageSubCategory".concat(category.getId());
        imageRequests.add(new CaptionedRequest(category.getIconName(), caption));
        return caption;
    }

    /**
     * "hidden" keeps the element's layout space. The private display() helper's "none" removes the
     * element from layout altogether.
     */
    protected static String visibility(boolean visible) {
        return visible ? "visible" : "hidden";
    }

    private static String display(boolean visible) {
        return visible ? "inline" : "none";
    }

    private static String htmlAttribute(String value) {
        // A null value is passed through as null instead of being encoded.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private String addImage(ImageType imageType, String assetId, String caption) {
        imageRequests.add(new CaptionedRequest(imageType, assetId, caption));
        return caption;
    }

    private String renderItem(TourOrPoi tour, int position) {
        // Truncates before encoding, so the 50-character limit counts raw characters and the added
        // "..." is encoded along with the rest.
        String title = TextUtils.htmlEncode(truncate(tour.getTitle()));
        StringBuilder quickFacts = new StringBuilder();
        // Every item starts with the distance line. Tours add lines in front of it, and events
        // replace it.
        quickFacts.append(getString(R.string.Entfernung__)).append(" ").append(getFormatter().getSnippetFormatter().formatDistanceTo(tour));

        if (tour.isTour()) {
            String elevationInfo = getFormatter().getSnippetFormatter().formatSummary(tour, "<br />");
            // Puts the summary lines, separated by "<br />", in front of the distance line.
            quickFacts.insert(0, elevationInfo + "<br />");
        } else if (tour.is(OoiType.EVENT)) {
            List<String> lines = new ArrayList<>();
            String place = getFormatter().getSnippetFormatter().formatLocation(tour);
            if (StringUtils.isNotBlank(place)) {
                // Only the place is truncated and encoded. The date lines and the registration
                // label are added as returned.
                place = TextUtils.htmlEncode(truncate(place));
                lines.add(place);
            }

            if (tour.hasNextDates()) {
                String nextDatesText = getFormatter().getSnippetFormatter().formatNextDate(tour);
                lines.add(nextDatesText);

                String durationText = getFormatter().getSnippetFormatter().formatAdditionalDates(tour);
                if (StringUtils.isNotBlank(durationText)) {
                    lines.add(durationText);
                }
            }

            if(tour.registrationRequired()) {
                String registrationLabel = getString(R.string.Voranmeldung_erforderlich);
                lines.add(registrationLabel);
            }

            String join = TextUtils2.join(lines, "<br>", "");
            // Replaces the distance line entirely, so event items show only place, dates and
            // registration lines.
            quickFacts = new StringBuilder(join);
        }

        // Non-top items get an empty src, and the matching img is also hidden through classTop.
        String topIconPath = tour.isTop() ? "file:///android_asset/icon_top.png" : "";
        String classTop = visibility(tour.isTop());
        String classFavicon = visibility(tour.getFavicon() != null);

        String etappeLabel;
        String classEtappe;
        if (tour.isStageTour()) {
            etappeLabel = getString(R.string.Etappentour);
            classEtappe = display(true);
        } else if (tour.isStageTourPart()) {
            // Stage parts are numbered by their index in the rendered list, so position 2 shows
            // "Etappe 3".
            etappeLabel = getString(R.string.Etappe).concat(" ").concat(Integer.toString(position + 1));
            classEtappe = display(true);
        } else {
            etappeLabel = "";
            classEtappe = display(false);
        }

        String detailsUrl = DeepLinkHandler.buildShowObjectUrl(tour);
        String imageBackground = getImageBackgroundColor();

        // The template has fourteen %s slots, filled strictly in argument order. Adding or moving
        // a slot requires the same change in the argument list below.
        return String.format(""
                        + "<a class=\"black\" href=\"%s\">"
                        + "  <div class=\"block\">"
                        + "    <div style=\"overflow: auto; padding: 5px 0px 0px 0px;\">"
                        + "      <img style=\"background:%s;\" id=\"image%s\" src=\"%s\" class=\"titelbild\" />"
                        + "      <div class=\"tourenicons\">"
                        + "        <img id=\"imageCategory%s\" style=\"background-color:#%s;\" src=\"\"/><br />"
                        + "        <img style=\"visibility: %s;\" src=\"%s\"/><br />"
                        + "        <img style=\"visibility: %s;\" id=\"imageFavicon%s\" src=\"\"/><br />"
                        + "      </div>"
                        + "      <h4 style=\"margin-top: 0; margin-bottom: 0\">"
                        + "        <span style=\"display: %s;\">"
                        + "          <span class=\"stageicon\">%s</span>&nbsp;"
                        + "        </span>"
                        + "        %s"
                        + "      </h4>"
                        + "      <div class=\"quickfacts\"; style=\"overflow-wrap: break-word;\">%s</div>"
                        + "    </div>"
                        + "  </div>"
                        + "</a>"
                        + "<hr />",
                detailsUrl,
                imageBackground,
                htmlAttribute(tour.getImageId()),
                getDefaultImageUrl(),
                htmlAttribute(tour.getId()),
                getCustomerColorHex(),
                classTop, topIconPath,
                classFavicon,
                htmlAttribute(tour.getId()),
                classEtappe,
                etappeLabel,
                title,
                quickFacts
        );
    }
}
