package de.mirorix.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zendelix.eggental.R;

import de.mirorix.helpers.BasePageClient;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.links.UriNavigator;
import de.mirorix.navigation2.FragmentContainerActivity;

/**
 * Shows the page of the extra "url": web pages, the app's bundled pages (file:// and
 * file-newcontroller://, read from the assets) and cached images (webimage://). Extras:
 * "hideNavigationBar" (back leaves the screen instead of going back in the page history),
 * "loadInNewActivityInstance" (links open in a new instance), "landscape" and "fullscreen".
 */
public class WebViewActivity extends FragmentContainerActivity implements BasePageClient.TitleListener {

	private WebView webView;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(IntentHeaderHelper.headerText(this));

		if (getIntent().getBooleanExtra("landscape", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (getIntent().getBooleanExtra("fullscreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideActionBar();
		}

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		BasePageClient client = new BasePageClient(this);
		client.setTitleListener(this);
		webView.setWebViewClient(client);
		((ViewGroup) findViewById(R.id.fragment_container)).addView(webView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(toLoadableUrl(url));
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!getIntent().getBooleanExtra("hideNavigationBar", false) && webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A link of the page: web links load in place, or in a new instance when this one was opened
	 * for that; links the app's router knows open their screen; anything else goes to the system.
	 */
	@Override
	public void onTitleChanged(String url) {
		if ((url.startsWith("http://") || url.startsWith("https://")) && getIntent().getBooleanExtra("loadInNewActivityInstance", false)) {
			Intent intent = new Intent(this, WebViewActivity.class);
			IntentHeaderHelper.putHeaderText(intent, IntentHeaderHelper.headerText(this));
			intent.putExtra("url", url);
			startActivity(intent);
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			webView.loadUrl(url);
		} else {
			Intent intent = UriNavigator.buildIntent(this, url, IntentHeaderHelper.headerText(this));
			if (intent == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			IntentHeaderHelper.startActivitySafely(this, intent);
		}
	}

	/**
	 * The app's own schemes become the URLs a web view loads: bundled pages are read from the
	 * assets, cached images from their file, feeds over http.
	 */
	static String toLoadableUrl(String url) {
		if (url.startsWith("file-newcontroller://")) {
			return "file:///android_asset/" + url.substring("file-newcontroller://".length());
		} else if (url.startsWith("file://") && !url.startsWith("file:///")) {
			return "file:///android_asset/" + url.substring("file://".length());
		} else if (url.startsWith("webimage://")) {
			return "file://" + url.substring("webimage://".length());
		} else if (url.startsWith("feed://")) {
			return "http://" + url.substring("feed://".length());
		}
		return url;
	}
}
