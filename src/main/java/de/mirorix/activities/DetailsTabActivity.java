package de.mirorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;
import com.zendelix.framework.menu.MenuEntry;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.format.PoiFormatter;
import de.mirorix.helpers.DetailMenus;
import de.mirorix.media.MediaPlayerConnection;
import de.mirorix.media.MediaPlayerService;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.OoiSource;

/**
 * The details of one object, given as the extra "ooi"; its stored or fetched details are loaded
 * in the background and shown once there: title, facts, short and long description and the
 * weather note as its data has them. The options menu is the detail menu (DetailMenus: directions,
 * call, mail, contact, share, export, baskets). An object's audio (with the audio guide on) plays
 * through the bound MediaPlayerService; while the screen is away its notification keeps the controls.
 */
public class DetailsTabActivity extends BaseActivity implements OoiSource {

	private TextView titleView;
	private TextView factsView;
	private TextView shortTextView;
	private TextView longTextView;
	private TextView weatherView;
	private LinearLayout content;
	private MediaPlayerConnection audio;

	private DetailedTourOrPoi details;

	public static void start(Activity activity, TourOrPoi tourOrPoi) {
		Intent intent = new Intent(activity, DetailsTabActivity.class);
		intent.putExtra("ooi", tourOrPoi);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		titleView = addText(content);
		factsView = addText(content);
		shortTextView = addText(content);
		longTextView = addText(content);
		weatherView = addText(content);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(content);
		setContentView(scrollView);

		final Ooi ooi = getIntent().getParcelableExtra("ooi");
		if (ooi instanceof TourOrPoi) {
			show((TourOrPoi) ooi);
		}
		new ParallelTask<Void, Void, DetailedTourOrPoi>() {
			@Override
			protected DetailedTourOrPoi doInBackground(Void... params) {
				return ApiClient.getInstance(DetailsTabActivity.this).getDetailedTourOrPoi(ooi.getId());
			}

			@Override
			protected void onPostExecute(DetailedTourOrPoi loaded) {
				if (loaded != null) {
					details = loaded;
					show(loaded);
					if (loaded.getAudio() != null && AppSettings.isAudioGuide()) {
						showAudio(loaded.getAudio());
					}
					supportInvalidateOptionsMenu();
				}
			}
		}.executeOnPool();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.details_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The menu shows once the details are there.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		DetailMenus.populate(this, details, menu);
		return details != null && super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (details == null || item.hasSubMenu()) {
			return super.onOptionsItemSelected(item);
		}
		DetailMenus.handleItemClick(this, details, new MenuEntry(item));
		return true;
	}

	private void showAudio(String url) {
		audio = new MediaPlayerConnection(Uri.parse(url));
		bindService(new Intent(this, MediaPlayerService.class), audio, BIND_AUTO_CREATE);
		Button play = new Button(this);
		play.setText(R.string.Abspielen);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audio.isPlaying()) {
					audio.pause();
				} else {
					audio.play();
				}
			}
		});
		content.addView(play);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (audio != null) {
			audio.showNotification(getTitle().toString(), new Intent(getIntent()));
		}
	}

	@Override
	protected void onDestroy() {
		if (audio != null) {
			unbindService(audio);
		}
		super.onDestroy();
	}

	private TextView addText(LinearLayout content) {
		TextView text = new TextView(this);
		text.setVisibility(View.GONE);
		content.addView(text);
		return text;
	}

	private void show(TourOrPoi tourOrPoi) {
		setTitle(tourOrPoi.getTitle());
		showText(titleView, tourOrPoi.getTitle());
		showText(factsView, PoiFormatter.create(this).formatSummary(tourOrPoi, "\n"));
		showText(longTextView, tourOrPoi.getLongText());
		showText(weatherView, tourOrPoi.getWeatherDescription());
		if (tourOrPoi instanceof DetailedTourOrPoi) {
			showText(shortTextView, ((DetailedTourOrPoi) tourOrPoi).getShortText());
		}
	}

	private static void showText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(StringUtils.isNotBlank(text) ? View.VISIBLE : View.GONE);
	}

	@Override
	public Ooi[] getOois() {
		return details != null ? new Ooi[]{details} : null;
	}

	/** The one object is complete once its details are loaded. */
	@Override
	public boolean isComplete() {
		return details != null;
	}
}
