package de.mirorix.links;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.activities.RegionDetailsActivity;
import de.mirorix.activities.WeatherDetailsPagerActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.AppSettings;
import de.mirorix.application.PermissionRequester;
import de.mirorix.community.CommentActivity;
import de.mirorix.community.CommunityActions;
import de.mirorix.community.ConditionActivity;
import de.mirorix.fragments.ResourceHelper;
import de.mirorix.framework.ActivityLoadingTask;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.DesEncryptor;
import de.mirorix.helpers.FileUtils;
import de.mirorix.images.GalleryIntents;
import de.mirorix.images.GalleryItemProvider;
import de.mirorix.images.ImageDisplay;
import de.mirorix.images.ImageRequest;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Offer;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routeguidance.GuidanceLauncher;
import de.mirorix.share.DownloadNotificationService;
import de.mirorix.share.ShareHelper2;
import de.mirorix.tools.GeoGameLauncher;
import de.mirorix.tools.GeoGamingActivity;
import de.mirorix.tools.ShortcomingsDetectiveActivity;
import de.mirorix.views.DialogListeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * <p>
 * URI generation and handling for application specific "deep" links. To call a specific deep link simply call the
 * handleUrl method.
 * </p>
 * <p>
 * Deep link <STRONG>examples</STRONG>: their encoding characteristics
 * </p>
 * <ul>
 * <li>
 * showobject://{type}/{id}/{title} (encrypted param = title)</li>
 * </ul>
 */
public class DeepLinkHandler {

    public static String buildFullscreenUrl(String name, String title) {
        // Only the title is encoded. The name goes in raw, and handleUrl's fullscreen branch
        // splits at the first slash, so the name must not contain one.
        return String.format(Locale.GERMAN, "fullscreen://%s/%s", name, encodeParam(title));
    }

    public static String buildShowObjectUrl(TourOrPoi tourOrPoi) {
        return String.format(Locale.GERMAN, "showobject://%s/%s/%s", tourOrPoi.getType().getName(), tourOrPoi.getId(), encodeParam(tourOrPoi.getTitle()));
    }

    public static String buildOffererUrl(Offer offer) {
        String offererId = Integer.toString(offer.getOffererId());
        return buildPoiUrl(offererId, offer.getOffererName());
    }

    /**
     * build the url for a poi with point of interest type
     *
     * @param id    the point of interest id
     * @param title the point of interest title
     * @return deep link url and encoded string parameter (title)
     */
    public static String buildPoiUrl(String id, String title) {
        // Same layout as buildShowObjectUrl with the type fixed to poi, so handleUrl sends it to
        // DetailsTabActivity.
        return String.format(Locale.GERMAN, "showobject://poi/%s/%s", id, encodeParam(title));
    }

    /**
     * build the url for a region
     *
     * @param id    the region id
     * @param title the region title
     * @return deep link url and encoded string parameter (title)
     */
    public static String buildRegionUrl(String id, String title) {
        // The region type is the only one handleUrl sends to RegionDetailsActivity instead of the
        // details tabs.
        return String.format(Locale.GERMAN, "showobject://region/%s/%s", id, encodeParam(title));
    }

    /**
     * build deep link feedback url
     *
     * @param tourOrPoi tour or point of interest to be related to
     * @return deep link url and encoded string parameter
     */
    public static String buildFeedbackUrl(TourOrPoi tourOrPoi) {
        // Only the encoded title travels in the link. handleUrl decodes it into the
        // relatedObjectTitle extra, and no object id is carried.
        return String.format(Locale.GERMAN, "sendfeedback://%s", encodeParam(tourOrPoi.getTitle()));
    }

    /**
     * build deep link external browser url
     *
     * @return deep link url
     */
    public static String buildOpenLinkUrl(String url) {
        if (url != null) {
            return "openlink://" + url;
        } else {
            return "";
        }
    }

    public static String buildGeoGameStartUrl(DetailedTourOrPoi tourOrPoi) {
        // The game id becomes the URI host, which is what handleUrl reads back with Uri.getHost.
        return String.format(Locale.GERMAN, "startgeogame://%s", tourOrPoi.getGeoGameId());
    }

    public static String buildGeoGameAnswerUrl(DetailedTourOrPoi tourOrPoi, GeoGame.Station station, GeoGame.Choice answer) {
        // The station counts as final when the game has no next station after this one's id.
        boolean isFinalStation = tourOrPoi.getGeoGame().getNextStationId(tourOrPoi.getId()) == null;
        String solution = tourOrPoi.getGeoGame().getSolution(tourOrPoi.getId());
        // Three link kinds are built here: one for a station without choices, one for a correct
        // choice carrying the choice text and the solution, and one for a wrong choice carrying
        // only the game id. answer is read only when the station has choices. laststation is the
        // literal true or false, which handleUrl compares with equals("true").
        if (!station.hasChoices()) {
            return String.format(Locale.GERMAN, "geogamenoanswer://%s?laststation=%s&solution=%s", tourOrPoi.getGeoGameId(),
                    isFinalStation ? "true" : "false", encodeParam(solution));
        } else if (answer.isAnswer()) {
            return String.format(Locale.GERMAN, "geogamecorrectanswer://%s?laststation=%s&choice=%s&solution=%s", tourOrPoi
                            .getGeoGameId(), isFinalStation ? "true"
                            : "false", encodeParam(answer.getChoice()),
                    encodeParam(solution));
        } else {
            return String.format(Locale.GERMAN, "geogamewronganswer://%s", tourOrPoi.getGeoGameId());
        }
    }

    /**
     * handle deep links and build intents
     *
     * @param context parent activity
     * @param deepLink formatted deep link string
     */
    public static void handleUrl(final BaseActivity context, final String deepLink) {
        // Branch order matters. Each branch claims the first prefix it recognises, and the two
        // confirmAndOpenUrl calls act as conditions that also show a dialog when they match.
        try {

            if (deepLink.startsWith("addcomment://")) {
                // add comment
                String relatedObjectId = deepLink.replace("addcomment://", "");
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("RELATED_OBJECT", relatedObjectId);
                // The result comes back to the calling activity's onActivityResult with request
                // code 434.
                context.startActivityForResult(intent, 434);

            } else if (deepLink.startsWith("showsharingoptions://")) {
                // show share options
                String tourText = deepLink.replace("showsharingoptions://", "");
                // The text after the scheme is passed to the sharing helper as it stands, without
                // decoding.
                ShareHelper2.showSharingOptions(context, tourText);

            } else if (deepLink.startsWith("deleteobject://")) {
                // delete share item
                String objectId = deepLink.replace("deleteobject://", "");
                // Deletion goes through a confirmation step in CommunityActions rather than
                // happening here.
                CommunityActions.confirmDeleteCondition(objectId, context);

            } else if (deepLink.startsWith("addcondition://")) {
                // add condition
                Intent intent = new Intent(context, ConditionActivity.class);
                String relatedObjectId = deepLink.replace("addcondition://", "");
                intent.putExtra("RELATED_OBJECT", relatedObjectId);
                context.startActivityForResult(intent, 432);

            } else if (deepLink.startsWith("sendfeedback://")) {
                // give feedback for specific tour or poi
                Intent intent = new Intent(context, ShortcomingsDetectiveActivity.class);
                // The header comes from the app settings, not from the link.
                IntentHeaderHelper.putHeaderText(intent, AppSettings.getSignErrorReport());

                String relatedObjectTitle = deepLink.replace("sendfeedback://", "");
                // If decryption throws, decodeParam yields an empty string for this extra.
                intent.putExtra("relatedObjectTitle", decodeParam(relatedObjectTitle));

                context.startActivity(intent);
            } else if (deepLink.startsWith("showobject://")) {
                // local show object in app
                String linkCmdStripped = deepLink.replace("showobject://", "");
                String objectType = linkCmdStripped.substring(0, linkCmdStripped.indexOf("/"));
                linkCmdStripped = linkCmdStripped.replace(objectType, "");
                linkCmdStripped = linkCmdStripped.substring(1);
                String objectIdStr = linkCmdStripped;
                // A link without a title, such as poi/55, leaves the rest as 55. slashIndex is
                // then -1 and title stays null.
                int slashIndex = objectIdStr.indexOf("/");
                if (slashIndex > -1) {
                    objectIdStr = objectIdStr.substring(0, slashIndex);
                }
                String title = null;
                if (slashIndex > -1) {
                    // For 123/abc, removing the id leaves /abc, and dropping the leading slash
                    // gives the encrypted title abc.
                    title = linkCmdStripped.replace(objectIdStr, "");
                    title = title.substring(1);
                }

                // Only region gets its own screen. Every other type name goes to
                // DetailsTabActivity and is resolved through OoiType.getByName.
                if (objectType.equals("region")) {
                    // show region
                    Intent intent = new Intent(context, RegionDetailsActivity.class);
                    attachDecryptedParam(intent, title);
                    intent.putExtra("objectId", objectIdStr);
                    context.startActivity(intent);

                } else {
                    // show poi or tour
                    Intent intent = new Intent(context, DetailsTabActivity.class);
                    attachDecryptedParam(intent, title);
                    Ooi ooi = new Ooi(objectIdStr, OoiType.getByName(objectType));
                    intent.putExtra("ooi", ooi);
                    // Started for a result with request code 433, delivered to the calling
                    // activity.
                    context.startActivityForResult(intent, 433);
                }

            } else if (deepLink.startsWith("oageneric://") && UriNavigator.matchesUri(deepLink)) {
                // generic deep link, easy but still avoid conflict with all the other calls
                context.startActivity(UriNavigator.buildIntent(context, deepLink, null));

            } else if (deepLink.startsWith("weather://fullscreen")) {
                // load weather details
                String linkCmdStripped = deepLink.replace("weather://fullscreen/", "");
                Intent intent = new Intent(context, WeatherDetailsPagerActivity.class);
                intent.putExtra("OBJECT_ID", linkCmdStripped);
                context.startActivity(intent);

            } else if (deepLink.startsWith("avalanchewarning://fullscreen")) {
                // load fullscreen avalanche warning for region ids
                String linkCmdStripped = deepLink.replace("avalanchewarning://fullscreen/", "");
                if (linkCmdStripped.isEmpty()) {
                    Toast.makeText(context, R.string.Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor,
                            Toast.LENGTH_LONG).show();
                } else {
                    final Intent intent = new Intent(context, FragmentDisplayActivity.class);

                    // The hosted fragment is named by class name. The region ids are passed as a
                    // String array split on commas.
                    intent.putExtra("fragment_class", ResourceHelper.class.getName());
                    intent.putExtra("actionbar_title", context
                            .getString(R.string.Lawinenlagebericht));
                    intent.putExtra("key_avalanche_regions", linkCmdStripped.split(","));
                    context.startActivity(intent);
                }

            } else if (confirmAndOpenUrl(context, deepLink, "openbookingurl://", R.string.Weiter_zum_Anbieter)) {
                // confirm before opening the link in browser

            } else if (confirmAndOpenUrl(context, deepLink, "openlink://", R.string.Externen_Link_oeffnen)) {
                // confirm before opening the link in browser

            } else {
                // Reached only after every earlier prefix test, and both confirm checks, have
                // returned false.
                if (deepLink.startsWith("commentgallery://")) {

                    final String actionParams = deepLink.replace("commentgallery://", "");
                    final String setIndex = actionParams.substring(0, actionParams.indexOf("/"));
                    final String imageIndex = actionParams.substring(actionParams.indexOf("/") + 1, actionParams.length());

                    Intent intent = GalleryIntents.createGalleryIntent(
                            context,
                            (GalleryItemProvider) context,
                            Integer.parseInt(setIndex),
                            Integer.parseInt(imageIndex));

                    if (intent != null) {
                        context.startActivity(intent);
                        return;
                    }
                }

                if (deepLink.startsWith("continue://geogames")) {
                    // A plain continue link only reopens the geo gaming screen. It takes no
                    // parameters.
                    context.startActivity(new Intent(context, GeoGamingActivity.class));
                } else if (deepLink.startsWith("startgeogame://")) {
                    final Uri uri = Uri.parse(deepLink);
                    String poiId = uri.getHost();
                    GeoGameLauncher.startGeoGame(context, poiId);
                } else if (deepLink.startsWith("geogamenoanswer://")) {
                    final Uri uri = Uri.parse(deepLink);
                    // laststation must be present. A missing parameter makes getQueryParameter
                    // return null, equals then throws, and the outer catch shows the toast.
                    GeoGameLauncher.showNoAnswer(context,
                            uri.getHost(),
                            uri.getQueryParameter("laststation").equals("true"),
                            decodeParam(uri.getQueryParameter("solution")));
                } else if (deepLink.startsWith("geogamewronganswer://")) {
                    // The wrong-answer link carries the game id, but it is not read here.
                    GeoGameLauncher.showWrongAnswer(context);
                } else if (deepLink.startsWith("geogamecorrectanswer://")) {
                    final Uri uri = Uri.parse(deepLink);
                    String poiId = uri.getHost();
                    boolean isLastStation = uri.getQueryParameter("laststation").equals("true");
                    String solution = decodeParam(uri.getQueryParameter("solution"));
                    String choice = decodeParam(uri.getQueryParameter("choice"));
                    // The final station goes to showFinalAnswer and every other station to
                    // showAnswer. Both receive the decoded choice and solution.
                    if (isLastStation) {
                        GeoGameLauncher.showFinalAnswer(context, poiId, choice, solution);
                    } else {
                        GeoGameLauncher.showAnswer(context, poiId, choice, solution);
                    }
                } else if (deepLink.startsWith("startguidance://")) {
                    final Uri uri = Uri.parse(deepLink);
                    String tourId = uri.getHost();
                    // The host part is taken as the tour id for guidance.
                    GuidanceLauncher.startGuidanceForId(context, tourId);

                } else if (deepLink.startsWith("showuser://")) {
                    final Uri uri = Uri.parse(deepLink);
                    final String userId = uri.getHost();

                    // The profile intent is built in doInBackground and handed from onPostExecute
                    // to launchIntent. The user id is the only parameter passed to executeOnPool.
                    new ActivityLoadingTask<String, Void, Intent>(context) {
                        @Override
                        protected Intent doInBackground(final String... params) {
                            return buildProfileIntent(params);
                        }

                        @Override
                        protected void onPostExecute(final Intent result) {
                            launchIntent(result);
                        }

                        protected Intent buildProfileIntent(final String... params) {
                            // Only the first parameter is used as the user id.
                            final Intent intent = CommunityMenuHandler.userProfileIntent(context, params[0]);

                            return intent;
                        }

                        protected void launchIntent(final Intent intent) {
                            // This calls the base class's onPostExecute, because this class's own
                            // onPostExecute is overridden to delegate here. The base step
                            // therefore still runs before the activity is started.
                            super.onPostExecute(intent);
                            // null when the profile could not be loaded; userProfileIntent has shown the error
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                        }
                    }.executeOnPool(userId);

                } else {
                    // general url type
                    checkpoint:
                    {
                        // Each case in this labelled block either falls through to the single
                        // startActivity at its end, or leaves early with break checkpoint once it
                        // has acted or failed.
                        Intent intent;
                        if (deepLink.endsWith(".pdf")) {
                            // Remote http or https PDF links get the download dialog and leave the
                            // block. Any other link ending in .pdf is treated as an asset file.
                            boolean createdDownloadRequest = offerPdfDownload(context, deepLink);
                            // the download dialog takes over remote pdf files
                            if (createdDownloadRequest) {
                                break checkpoint;
                            }
                            // open the asset pdf with an external viewer
                            intent = new Intent(Intent.ACTION_VIEW);
                            //  but first unpack asset pdf and store it in the cache directory
                            String pdfCachePath = cachePdfLocally(context, deepLink);
                            // Missing external storage or a failed copy gives null, and nothing is
                            // opened.
                            if (pdfCachePath == null) {
                                break checkpoint;
                            }
                            //  create and attach the local path of the just cached pdf file
                            intent.setDataAndType(Uri.parse("file://" + pdfCachePath), "application/pdf");

                        } else if (deepLink.startsWith("fullscreen://")) {
                            intent = new Intent(context, WebViewActivity.class);
                            String linkCmdStripped = deepLink.replace("fullscreen://", "");
                            String objectIdStr = linkCmdStripped;
                            int slashIndex = objectIdStr.indexOf("/");
                            if (slashIndex > -1) {
                                objectIdStr = objectIdStr.substring(0, slashIndex);
                            }
                            String title = null;
                            if (slashIndex > -1) {
                                title = linkCmdStripped.replace(objectIdStr, "");
                                title = title.substring(1);
                            }

                            // JSON content is not loaded as an image
                            if (!objectIdStr.startsWith("{")) {
                                ImageRequest imageRequest = new ImageRequest(ImageRequest.ImageType.FULLSCREEN, objectIdStr);
                                ImageDisplay.preloadImage(imageRequest.getUrl());
                                String url = String.format(
                                        "webimage://%s",
                                        new File(ImageDisplay.getCacheDir(context), imageRequest.getCacheKey()).getPath());

                                intent.putExtra("url", url);

                                intent.putExtra("landscape", true);
                                intent.putExtra("fullscreen", true);
                                attachDecryptedParam(intent, title);
                            }

                        } else if (deepLink.startsWith("market://")) {
                            Intent gotoMarketIntent = new Intent(Intent.ACTION_VIEW);
                            gotoMarketIntent.setData(Uri.parse(deepLink));
                            try {
                                context.startActivity(gotoMarketIntent);
                            } catch (ActivityNotFoundException e) {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(deepLink.replace("market://", "https://play.google.com/store/apps/")));
                                context.startActivity(intent);
                            }
                            // Breaks out because this case has already started its own activity in
                            // both paths.
                            break checkpoint;

                        } else {
                            // open html url in browser
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(deepLink));
                            // mark intent from url link
                            AppConfig appConfig = AppSettings.getAppConfig();
                            // Links in either of the app's own URI schemes get the
                            // mirorixIntentFilter extra. Links in any other scheme are sent
                            // without it.
                            if (deepLink.startsWith(appConfig.getUriScheme()) || deepLink.startsWith(appConfig.getSecondUriScheme())) {
                                intent.putExtra("mirorixIntentFilter", true);
                            }
                        }

                        // Shared start for the PDF viewer, fullscreen and browser cases, whichever
                        // assigned intent.
                        context.startActivity(intent);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception thrown synchronously in a branch ends here, including parse errors and
            // ActivityNotFoundException, and shows the same no-suitable-app toast whatever the
            // cause.
            Toast.makeText(
                    context,
                    R.string.Auf_Ihrem_Geraet_ist_leider_keine_geeignete_Anwendung_zum_Oeffnen_der_Datei_installiert_,
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private static boolean confirmAndOpenUrl(final BaseActivity context, final String deepLink, String commandPrefix,
                                             final int dialogTitleStringId) {

        if (deepLink.startsWith(commandPrefix)) {

            final String url = deepLink.replace(commandPrefix, "");

            context.showDialog(
                    AlertDialogFragment.newBuilder().setMessage(dialogTitleStringId).setNegativeButton(R.string.Abbrechen)
                            .setPositiveButton(R.string.ok),
                    DialogListeners.wrap(new DialogResults.ResultHandler() {

                        @Override
                        public boolean onResult(int requestCode, DialogResults.ButtonAction action, Intent arguments) {
                            if (action == DialogResults.ButtonAction.POSITIVE) {
                                // Runs later, from the dialog callback, so an exception thrown
                                // here is not caught by handleUrl's catch.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(intent);
                            }
                            return false;
                        }
                    }));

            return true;
        }

        return false;
    }

    // attaches the decrypted title as header text
    private static void attachDecryptedParam(Intent intent, String encryptedIntentParam) {
        String title = decodeParam(encryptedIntentParam);
        // If decryption throws, decodeParam yields an empty string, which isNotBlank filters out,
        // so no header is set.
        if (StringUtils.isNotBlank(title)) {
            IntentHeaderHelper.putHeaderText(intent, title);
        }
    }

    private static String encodeParam(String title) {
        // On an encryption exception the trace is printed and an empty string is returned, so the
        // link is built with an empty segment instead of failing.
        String encrypted = "";
        try {
            encrypted = DesEncryptor.getInstance().encryptString(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    private static String decodeParam(String encrypted) {
        // Mirror of encodeParam: on a decryption exception the result is an empty string.
        String title = "";
        try {
            title = DesEncryptor.getInstance().decryptString(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    public static boolean offerPdfDownload(final BaseActivity activity, final String url) {
        boolean result = (url.startsWith("http://") || url.startsWith("https://")) &&
                url.endsWith(".pdf") && url.lastIndexOf("http") == 0;

        // The return value reports only that the dialog was shown. The download starts later,
        // after yes is chosen and the storage permission request has finished.
        if (result) {
            activity.showDialog(AlertDialogFragment.newBuilder()
                    .setTitle(R.string.PDF_herunterladen)
                    .setMessage(R.string.Datei_jetzt_herunterladen_)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no), DialogListeners.wrap(new DialogResults.ResultHandler() {

                @Override
                public boolean onResult(int requestCode, DialogResults.ButtonAction action, Intent arguments) {
                    if (action == DialogResults.ButtonAction.POSITIVE) {
                        // downloadPdf is called from the onFinished callback of the external
                        // storage permission request.
                        activity.requestPermission(PermissionRequester.Permission.EXTERNAL_STORAGE, new PermissionRequester.OnFinishedListener() {
                            @Override
                            public void onFinished() {
                                downloadPdf(activity, url);
                            }
                        });
                    }
                    return true;
                }
            })
            );
        }

        return result;
    }

    private static void downloadPdf(Activity activity, String url) {
        AppLog.debug(activity.getClass(), "download pdf");
        Toast.makeText(activity, R.string.Datei_wird_heruntergeladen___,
                Toast.LENGTH_LONG).show();
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("Content-Type", "application/pdf");
        request.addRequestHeader("Accept", "application/pdf");
        request.setDescription(activity.getString(R.string.app_name));
        // The file is saved in the public Downloads directory under the url's last path segment,
        // e.g. …/docs/map.pdf is saved as map.pdf.
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                url.substring(url.lastIndexOf("/") + 1));

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the download id, which DownloadNotificationService receives as ENQUEUE
        // together with the message resource and the MIME type.
        long enqueue = downloadManager.enqueue(request);

        Intent service = new Intent(activity, DownloadNotificationService.class);
        service.putExtra("ENQUEUE", enqueue);
        service.putExtra("MESSAGE_ID", R.string.Datei_heruntergeladen);
        service.putExtra("MIMETYPE", "application/pdf");
        activity.startService(service);
    }

    private static String cachePdfLocally(Activity activity, String url) {
        String result = null;

        // Without mounted external storage nothing is copied, and null is returned.
        if (AppDirectories.ExternalStorageDirectories.isExternalStorageMounted()) {
            try {
                File extCacheDir = AppDirectories.ExternalStorageDirectories.getExternalCacheDirectory(activity);
                File dest = new File(extCacheDir, "tmp.pdf");
                // The fixed tmp.pdf is deleted and recreated, so every copy starts from an empty
                // file.
                if (dest.exists()) {
                    dest.delete();
                }
                dest.createNewFile();
                AssetManager amgr = activity.getAssets();
                // After the file scheme is stripped, removing /android_asset/ leaves a path
                // relative to the assets folder, e.g. /android_asset/docs/a.pdf becomes
                // docs/a.pdf.
                String assetPath = FileUtils.stripFileScheme(url).replace("/android_asset/", "");

                FileOutputStream fos = new FileOutputStream(dest);
                copyStream(amgr.open(assetPath), fos);
                fos.flush();
                fos.close();

                // The absolute path is returned only when the whole copy succeeded. An IOException
                // leaves the result null.
                result = dest.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream. Only the
        // bytes read in each pass are written.
        final byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

}
