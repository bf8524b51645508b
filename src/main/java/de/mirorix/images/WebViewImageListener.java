/*
 * Swaps images into a WebView once they are loaded. The constructor groups the captioned requests
 * by URL, and loadImages asks ImageDisplay to load each distinct URL with this object as listener.
 * onLoadingStarted records whether the image was already in the memory or disk cache.
 * onLoadingComplete then sets the src of each element whose id is a request's caption to that
 * request's cache key. If the image came from the cache, a second later on wifi it is evicted and
 * preloaded again.
 */
package de.mirorix.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewImageListener implements ImageLoadingListener {

    /**
     * URL to all requests sharing it, in the order given; one load per URL updates every one of
     * those elements.
     */
    private Map<String, List<CaptionedRequest>> imagesByKey;
    /**
     * URL to whether the image was cached when its load started; written in onLoadingStarted and
     * read in onLoadingComplete.
     */
    private Map<String, Boolean> cachedFlags;
    private Context context;
    private WebView webView;


    // Map from image key to List of CaptionedRequests having the same imageKey
    public WebViewImageListener(Context context, WebView webView, List<CaptionedRequest> imageRequests) {
        this.context = context;
        this.webView = webView;

        this.imagesByKey = new HashMap<>();
        this.cachedFlags = new HashMap<>();

        AppLog.error(getClass(), "Creating jsloader for " + imageRequests.size() + "images");

        for (CaptionedRequest imageRequest : imageRequests) {
            AppLog.error(getClass(), "added " + imageRequest.getCaption() + " to map");

            String key = imageRequest.getUrl();

            // Two requests with the same URL end up in one list of two, so that URL is loaded only
            // once.
            if (imagesByKey.containsKey(key)) {
                imagesByKey.get(key).add(imageRequest);
            } else {
                List<CaptionedRequest> ImageRequestsPerKey = new ArrayList<>();
                ImageRequestsPerKey.add(imageRequest);
                imagesByKey.put(key, ImageRequestsPerKey);
            }
        }
    }

    public void loadImages() {
        for (String key : imagesByKey.keySet()) {
            ImageDisplay.loadBitmap(key, this);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The memory cache is checked first; the disk cache only when memory has nothing.
        List<String> memoryCacheKeys = MemoryCacheUtils.findCacheKeysForImageUri(imageUri, ImageDisplay.getMemoryCache(context));
        cachedFlags.put(imageUri, !memoryCacheKeys.isEmpty());

        if (!cachedFlags.get(imageUri)) {
            File diskCache = DiskCacheUtils.findInCache(imageUri, ImageDisplay.getDiskCache(context));
            // If no disk file is found the flag stays false from the memory check.
            if (diskCache != null) {
                cachedFlags.put(imageUri, diskCache.exists());
            }
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onLoadingComplete(final String s, View view, Bitmap bitmap) {
        AppLog.verbose(getClass(), "LoadingComplete for " + s);
        final List<CaptionedRequest> requests = imagesByKey.get(s);

        // WebView calls must run on its own thread, so the script work is posted instead of run in
        // the loader callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // While the WebView is not shown nothing is changed, and no cache refresh is
                // scheduled.
                if (webView.isShown()) {
                    try {
                        AppLog.error(getClass(), "EXECUTING JS");

                        for (CaptionedRequest request : requests) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // For caption "img1" and cache key "k" the script is
                                // document.getElementById('img1').src='k'; evaluateJavascript
                                // needs API 19, older versions run the same script as a
                                // javascript: URL.
                                webView.evaluateJavascript("document.getElementById('" + request.getCaption() + "').src='" + request.getCacheKey() + "';", null);
                            } else {
                                webView.loadUrl("javascript:document.getElementById('" + request.getCaption() + "').src='" + request.getCacheKey() + "';");
                            }

                            // image was served from cache: refresh it when on wifi
                            if (cachedFlags.get(s)) {
                                // After 1000 ms, and only on wifi, the cached copy is removed from
                                // memory and disk and the image is preloaded again, so a later
                                // display gets a fresh copy.
                                webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (NetworkUtils.isWifi()) {
                                            MemoryCacheUtils.removeFromCache(s, ImageDisplay.getMemoryCache(context));
                                            DiskCacheUtils.removeFromCache(s, ImageDisplay.getDiskCache(context));
                                            ImageDisplay.preloadImage(s);
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error(getClass(), "Error executing js");
                    }
                }
            }
        });
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Cancelled loads only log; the elements keep their current src.
        AppLog.error(getClass(), "Loading cancelled");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failed loads only log, so the page keeps whatever src it had.
        AppLog.verbose(getClass(), "Loading failed");
    }
}
