package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendelix.format2.CompositeFormatter;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ContentManager;
import de.mirorix.navigation2.PageSpec;
import de.mirorix.navigation2.ViewPagerActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Weather;
import de.mirorix.objects.WeatherFavorite;

import java.util.Locale;

/**
 * The weather forecast of one place, a page per day: of a weather favourite (extras TITLE,
 * IS_LOCAL, LOCATION) or of an object (extra OBJECT_ID, from weather://fullscreen/ links), through
 * ViewPagerActivity's tabbed pages.
 */
public class WeatherDetailsPagerActivity extends ViewPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Weather weather = null;
		String title = getIntent().getStringExtra("TITLE");
		String objectId = getIntent().getStringExtra("OBJECT_ID");
		if (objectId != null) {
			DetailedTourOrPoi poi = ApiClient.getInstance(this).getStoredPoi(objectId);
			if (poi != null) {
				weather = poi.getWeather();
				title = poi.getTitle();
			}
		} else {
			boolean local = getIntent().getBooleanExtra("IS_LOCAL", false);
			for (WeatherFavorite favorite : ContentManager.getInstance(this).getWeatherFavorites()) {
				if (local ? favorite.isLocal() : favorite.getTitle().equals(title)) {
					weather = favorite.getWeather();
					break;
				}
			}
		}
		setTitle(title);

		if (weather != null) {
			CompositeFormatter temperatures = getFormatter().compositeFormatter();
			PageSpec[] days = new PageSpec[weather.getCountOfDays()];
			for (int i = 0; i < days.length; i++) {
				Weather.DayDescription day = weather.getDay(i);
				Bundle args = new Bundle();
				args.putString("text", String.format(Locale.getDefault(), "%s\n%s / %s\n%s", day.getDateString(),
						temperatures.formatScalar(day.getMinTemperature()), temperatures.formatScalar(day.getMaxTemperature()), day.hasForecast() ? day.getForecast() : ""));
				days[i] = new PageSpec(day.getDateString(), "day" + i, DayFragment.class, args);
			}
			addPages(days);
		}
	}

	/** One day's forecast, the text its page was given. */
	public static class DayFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(inflater.getContext());
			text.setText(getArguments().getString("text"));
			return text;
		}
	}
}
