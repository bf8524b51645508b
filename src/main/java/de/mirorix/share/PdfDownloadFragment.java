/*
 * Builds the DownloadManager request for a tour PDF. The fragment keeps the tour id, title and
 * length from its arguments, plus the app config, and is retained so the activity can still find
 * it after recreation. createRequest turns layout options into a PDF service URL with query
 * parameters and adds the request headers. It also sets a target file in the public Downloads
 * directory, named from the title, layout and content language.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiClient;
import de.mirorix.application.ApiUrls;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.helpers.AppLog;

public class PdfDownloadFragment extends Fragment
{
    private String tourId;
    private String tourTitle;
    private AppConfig settings;
    private int tourLength;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields read from the arguments when the activity is
        // recreated.
        setRetainInstance(true);
        tourId = getArguments().getString("TOURID");
        tourTitle = getArguments().getString("TOURTITLE");
        tourLength = getArguments().getInt("TOURLENGTH");
        settings = AppSettings.getAppConfig();
    }

    public DownloadManager.Request createRequest(PdfLayoutOptions layoutOptions)
    {
        String uri = buildPdfUrl(layoutOptions);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));

        request.addRequestHeader("Content-Type", "application/pdf");
        request.addRequestHeader("Accept", "application/pdf");
        ApiClient apiInstance = ApiClient.getInstance(MyApplication.getAppContext());
        request.addRequestHeader("User-Agent", apiInstance.getUserAgent());

        // Basic auth is added only when a testing server is set, and only when a header value
        // exists.
        if (AppSettings.getTestingServerUrl() != null)
        {
            String basicAuthHeader = MyApplication.getBasicAuthHeader();
            if (basicAuthHeader != null)
            {
                request.addRequestHeader("Authorization", basicAuthHeader);
            }
        }

        request.setDescription(MyApplication.getResourceString(R.string.app_name));
        // Because the file goes to the public Downloads directory, the activity asks for storage
        // permission first.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, buildFileName(layoutOptions));

        return request;
    }

    private String buildFileName(PdfLayoutOptions layoutOptions)
    {
        // Punctuation is dropped, spaces become dashes, and dash runs are folded. For example,
        // "Lake - Loop, North." becomes "Lake---Loop-North" and then "Lake-Loop-North". The title
        // must not be null.
        String file = tourTitle.replace(":", "").replace(",", "").replace(".", "").replace("\"", "").replace("'", "").replace(" ", "-").replace("---", "-").replace("--", "-");
        // This gives, for example, "Lake-Loop-North-tour-" followed by the content language and
        // ".pdf"; folded maps use "pocketTour" instead of "tour".
        file += "-" + layoutOptions.getTypeKey();
        file += "-" + settings.getContentLanguage();
        file += ".pdf";
        return file;
    }

    private String buildPdfUrl(PdfLayoutOptions layoutOptions)
    {
        // The base URL already opens the query string, so addParam joins each further parameter
        // with "&".
        String path = ApiUrls.getPdfServiceUrl() + "generatePdf?requestType=result";
        // The scale key depends on the layout: only a fullscreen map uses the chosen scale, and
        // every other layout uses one that fits tourLength.
        path = addParam(path, "scale", layoutOptions.getScaleKey(tourLength));
        path = addParam(path, "ids", tourId);
        path = addParam(path, "layout", layoutOptions.getTypeKey());
        path = addParam(path, "maptype", "summer");
        path = addParam(path, "workplace", settings.getProjectId());
        path = addParam(path, "blocks", layoutOptions.getSections());
        path = addParam(path, "language", settings.getContentLanguage());
        path = addParam(path, "fallback", settings.isLanguageFallbackEnabled() ? "true" : "false");

        AppLog.info(getClass(), "Loading PDF: " + path);

        return path;
    }

    private String addParam(String path, String key, String value)
    {
        return path + "&" + key + "=" + value;
    }
}
