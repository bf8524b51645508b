/*
 * Connects a WebView to the toolbar activity. Page start and finish switch the toolbar's loading
 * indicator on and off. When a title listener is set, link navigation is taken over and each URL
 * is handed to that listener. A null activity turns off the loading feedback, and with no listener
 * the WebView navigates normally.
 */
package de.mirorix.helpers;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mirorix.navigation2.ToolbarActivity;

/**
 * Web view client of the app's pages: shows the toolbar's loading bar while a page loads and hands
 * every link the page opens to its title listener instead of loading it in place.
 */
public class BasePageClient extends WebViewClient {

	/**
	 * Receives the URL of each link the page opens; it is called onTitleChanged but gets a URL,
	 * not a page title.
	 */
	public interface TitleListener {
		void onTitleChanged(String title);
	}

	private ToolbarActivity activity;
	private TitleListener titleListener;

	public BasePageClient(ToolbarActivity activity) {
		this.activity = activity;
	}

	public void setTitleListener(TitleListener titleListener) {
		this.titleListener = titleListener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The activity may be null, in which case no loading state is shown.
		if (activity != null) {
			activity.onLoadingChanged(true);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (activity != null) {
			activity.onLoadingChanged(false);
		}
	}

	/**
	 * Without a listener the web view loads the link itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (titleListener != null) {
			// Returning true after notifying the listener stops the WebView from loading the URL
			// itself.
			titleListener.onTitleChanged(url);
			return true;
		}
		return false;
	}
}
