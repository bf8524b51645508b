package de.mirorix.tools;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.objects.GeoGame;

/**
 * Shows the page of a geogame (its text) in a web view.
 */
public class GeoGameWebActivity extends BaseActivity {

	public static void start(BaseActivity activity, GeoGame geoGame) {
		Intent intent = new Intent(activity, GeoGameWebActivity.class);
		intent.putExtra("geogame_id", geoGame.getId());
		intent.putExtra("title", geoGame.getTitle());
		intent.putExtra("html", geoGame.getLongText());
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));

		WebView webView = new WebView(this);
		String html = getIntent().getStringExtra("html");
		webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "utf-8", null);
		setContentView(webView);
	}
}
