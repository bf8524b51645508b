/*
 * Passes the page start and page finish events of the WebView client on to registered listeners,
 * after the base client has handled them. Listeners are called in registration order and null
 * entries are skipped. No listener is ever removed.
 */
package de.mirorix.helpers;

import android.graphics.Bitmap;
import android.webkit.WebView;

import de.mirorix.navigation2.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the Page Client to allow implemented views to monitor page loading events.
 */
public class PageLoadTracker extends BasePageClient {

    public PageLoadTracker(ToolbarActivity activity) {
        super(activity);
    }

    /** List of registered listeners for notification */
    private List<PageListener> listeners = new ArrayList<PageListener>();


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The base client runs first, so listeners act after its handling of the page start.
        super.onPageStarted(view, url, favicon);
        for (PageListener listener : listeners) {
            if (listener != null) {
                listener.onPageStarted2(view, url, favicon);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // Same order as for page start: base handling first, then each listener in the order it
        // was added.
        super.onPageFinished(view, url);

        for (PageListener listener : listeners) {
            if (listener != null) {
                listener.onPageFinished2(view, url);
            }
        }
    }

    /**
     * Add a new page listener to the list of listeners. The method checks if a listener is
     * already registered.
     *
     * @param listener the listener to add
     */
    public void setTitleListener(PageListener listener) {
        // The check uses equals, so a listener added twice is kept only once.
        if (!(listeners.contains(listener))) {
            listeners.add(listener);
        }
    }

    /**
     * Interface definition for callback events when page is started and finished loading.
     */
    public interface PageListener {
        void onPageStarted2(WebView view, String url, Bitmap favicon);
        void onPageFinished2(WebView view, String url);
    }
}
