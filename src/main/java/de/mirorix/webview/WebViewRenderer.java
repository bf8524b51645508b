/*
 * Base for renderers that fill an asset template with an object and load the resulting HTML into a
 * WebView. render builds and caches the HTML string. show renders it, loads it and sets a pending
 * flag. The next finished page load then loads the cached HTML once more. Subclasses name the
 * template asset, fill it in populate, and may override needsRefresh to force rebuilding.
 */
package de.mirorix.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import c.a.a.b_2;

import de.mirorix.application.AppDirectories;
import de.mirorix.format.FormatterFactory;
import de.mirorix.helpers.AssetUtils;
import de.mirorix.helpers.PageLoadTracker;

import java.io.File;

public abstract class WebViewRenderer<T> implements PageLoadTracker.PageListener {

    private Context context;
    private File cacheDir;
    private String html;
    /**
     * Set by show(). Cleared on the next finished page load, which reloads the HTML exactly once.
     */
    private boolean pending;

    protected WebViewRenderer(Context context) {
        this.context = context;
        this.cacheDir = AppDirectories.InternalStorageDirectories.getCacheDirectory(this.context);
        pending = false;
    }

    @Override
    public void onPageStarted2(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        if (pending) {
            // Cleared before reloading, so the load this triggers does not cause another reload
            // when it finishes.
            pending = false;
            loadHtml(view, false);
        }
    }

    public void render(T objectToRender) {
        // With the default needsRefresh, the HTML is built on the first call only. Later objects
        // are ignored unless a subclass overrides needsRefresh.
        if (needsRefresh(objectToRender)) {
            final b_2 htmlChunk = newTemplate();
            populate(htmlChunk, objectToRender);
            // The template's result becomes the cached HTML that loadHtml sends to the WebView.
            html = htmlChunk.a();
        }
    }

    public void show(T objectToRender, WebView view) {
        pending = true;
        render(objectToRender);
        loadHtml(view, false);
    }

    protected boolean needsRefresh(T object) {
        return html == null;
    }

    protected Context getContext() {
        return context;
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    protected String truncate(String text) {
        if (text == null) {
            text = "";
        } else if (text.length() > 50) {
            // A 60-character text becomes its first 50 characters plus "...", which is 53
            // characters. Null becomes an empty string.
            text = text.substring(0, 50).concat("...");
        }
        return text;
    }

    protected FormatterFactory getFormatter() {
        return FormatterFactory.getInstance(getContext());
    }

    private b_2 newTemplate() {
        return AssetUtils.openAssetReader(getContext(), getTemplateName());
    }

    private void loadHtml(WebView webView, boolean clear) {
        if (webView != null && html != null) {
            try {
                if (clear) {
                    webView.clearCache(false);
                }
                // The base URL is the app's cache directory, so relative references in the HTML
                // resolve against it. Load failures are only printed.
                webView.loadDataWithBaseURL("file:///" + this.cacheDir + File.separator, html, "text/html", "utf-8", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract String getTemplateName();

    /**
     * Fills the opened template with the object's data before its HTML is taken in render.
     */
    protected abstract void populate(b_2 template, T object);
}
