package de.mirorix.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ContentManager;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Weather;
import de.mirorix.objects.WeatherFavorite;

import java.util.Locale;

/**
 * The weather forecast of one place, a page per day: of a weather favourite (extras TITLE,
 * IS_LOCAL, LOCATION) or of an object (extra OBJECT_ID, from weather://fullscreen/ links).
 */
public class WeatherDetailsPagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar_pager);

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

		final Weather forecast = weather;
		ViewPager pager = findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return forecast != null ? forecast.getCountOfDays() : 0;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return forecast.getDay(position).getDateString();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Weather.DayDescription day = forecast.getDay(position);
				TextView text = new TextView(container.getContext());
				text.setText(String.format(Locale.getDefault(), "%s\n%d° / %d°\n%s", day.getDateString(),
						day.getMinTemperature(), day.getMaxTemperature(), day.hasForecast() ? day.getForecast() : ""));
				container.addView(text);
				return text;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		TabLayout tabs = findViewById(R.id.tablayout);
		tabs.setupWithViewPager(pager);
	}
}
