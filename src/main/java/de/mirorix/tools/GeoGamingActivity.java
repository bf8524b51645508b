/*
 * Lists geogames by title: first those stored as files in the app's files directory, then those
 * the API offers that are not stored yet, appended when the background load ends. Tapping a row
 * starts or continues that game through the launcher.
 */
package de.mirorix.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendelix.async.ParallelTask;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.objects.GeoGame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the geogames stored on the device and those the content server offers besides; tapping one
 * starts (or continues) it.
 */
public class GeoGamingActivity extends BaseActivity {

	/**
	 * Stored game files are named with this prefix followed by the game id, so "geogame-42" yields
	 * the id "42".
	 */
	private static final String GAME_FILE_PREFIX = "geogame-";

	/**
	 * Kept in the same order as the adapter's titles, so a list position also indexes the game it
	 * shows.
	 */
	private final List<GeoGame> games = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppSettings.getGeogameTitle());

		final ApiClient apiClient = ApiClient.getInstance(this);
		final List<String> titles = new ArrayList<>();
		// listFiles returns null when the directory cannot be read; the list then starts empty.
		File[] files = getFilesDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(GAME_FILE_PREFIX)) {
					GeoGame game = apiClient.getGeoGame(file.getName().substring(GAME_FILE_PREFIX.length()));
					// Files whose game cannot be read back are left out of both lists, keeping
					// them aligned.
					if (game != null) {
						games.add(game);
						titles.add(game.getTitle());
					}
				}
			}
		}

		ListView listView = new ListView(this);
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GeoGameLauncher.startGeoGame(GeoGamingActivity.this, games.get(position).getId());
			}
		});
		setContentView(listView);

		// the games the content server offers, not stored yet
		new ParallelTask<Void, Void, List<GeoGame>>() {
			@Override
			protected List<GeoGame> doInBackground(Void... params) {
				List<GeoGame> served = new ArrayList<>();
				Set<String> ids = apiClient.loadGeoGameIds();
				if (ids != null) {
					for (String id : ids) {
						// Only ids with no stored game are loaded, so games already listed from
						// files are not added twice.
						GeoGame game = apiClient.getGeoGame(id) == null ? apiClient.loadGeoGame(id) : null;
						if (game != null) {
							served.add(game);
						}
					}
				}
				return served;
			}

			@Override
			protected void onPostExecute(List<GeoGame> served) {
				for (GeoGame game : served) {
					games.add(game);
					titles.add(game.getTitle());
				}
				// The titles list backs the adapter, so adding to it and notifying is enough to
				// show the new rows.
				adapter.notifyDataSetChanged();
			}
		}.executeOnPool();
	}
}
