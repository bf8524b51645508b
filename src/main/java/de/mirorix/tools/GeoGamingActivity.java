package de.mirorix.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.objects.GeoGame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the geogames stored on the device; tapping one starts (or continues) it.
 */
public class GeoGamingActivity extends BaseActivity {

	private static final String GAME_FILE_PREFIX = "geogame-";

	private final List<GeoGame> games = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppSettings.getGeogameTitle());

		ApiClient apiClient = ApiClient.getInstance(this);
		List<String> titles = new ArrayList<>();
		File[] files = getFilesDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(GAME_FILE_PREFIX)) {
					GeoGame game = apiClient.getGeoGame(file.getName().substring(GAME_FILE_PREFIX.length()));
					if (game != null) {
						games.add(game);
						titles.add(game.getTitle());
					}
				}
			}
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GeoGameLauncher.startGeoGame(GeoGamingActivity.this, games.get(position).getId());
			}
		});
		setContentView(listView);
	}
}
