/*
 * Shows one tour or point of interest in a WebView. onCreate renders the passed object at once,
 * then fetches the full details in a ParallelTask. When they arrive it stores them in details,
 * renders again, adds the audio button and rebuilds the menu. The field details is the shared
 * gate: until it is set the menu stays hidden, getOois returns null and isComplete is false. Links
 * clicked in the page come back through the page client's title callback to onTitleChanged, and
 * comment galleries are served from details through getItems and getDescriptions.
 */
package de.mirorix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import c.a.a.b_2;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;
import com.zendelix.framework.menu.MenuEntry;

import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.format.PoiFormatter;
import de.mirorix.helpers.BasePageClient;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.helpers.DetailMenus;
import de.mirorix.helpers.PageLoadTracker;
import de.mirorix.images.GalleryItemProvider;
import de.mirorix.images.ImageRequest;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.media.MediaPlayerConnection;
import de.mirorix.media.MediaPlayerService;
import de.mirorix.media.PlaybackListener;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.OoiSource;
import de.mirorix.webview.TourListRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The details of one object, given as the extra "ooi"; its stored or fetched details are loaded
 * in the background and shown once there, rendered from the HTML template detailsTemplate.html:
 * title, facts, short and long description, images (or the primary image), weather note, the
 * sections of its model (getting there, parking, ... phone), a ski resort's snow and opened state,
 * comments and its list of tours (stages or recommendations) as its data has them. Links of the
 * page (listed tours, images, a comment's author, writing a comment, deleting an own condition) go
 * through DeepLinkHandler. The options menu is the detail menu (DetailMenus: directions, call,
 * mail, contact, share, export, baskets). An object's audio (with the audio guide on) plays
 * through the bound MediaPlayerService; while the screen is away its notification keeps the controls.
 */
public class DetailsTabActivity extends BaseActivity implements OoiSource, BasePageClient.TitleListener, GalleryItemProvider {

	private WebView webView;
	private DetailsTemplate renderer;
	private LinearLayout content;
	/**
	 * Set only by showAudio, so it stays null for objects without audio or with the audio guide
	 * off; onStop and onDestroy check it before use.
	 */
	private MediaPlayerConnection audio;

	/**
	 * The fully loaded object, null until the background fetch returns a result; a null result
	 * leaves it null and the first rendering stays on screen.
	 */
	private DetailedTourOrPoi details;

	/**
	 * Passes the object as a parcelable under the same "ooi" key that onCreate reads back.
	 */
	public static void start(Activity activity, TourOrPoi tourOrPoi) {
		Intent intent = new Intent(activity, DetailsTabActivity.class);
		intent.putExtra("ooi", tourOrPoi);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		renderer = new DetailsTemplate(this);
		PageLoadTracker client = new PageLoadTracker(null);
		client.setTitleListener(renderer);
		client.setTitleListener(this);
		webView.setWebViewClient(client);
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 with zero height lets the WebView take the space left over, so a play button
		// added later by showAudio sits below it.
		content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(content);

		final Ooi ooi = getIntent().getParcelableExtra("ooi");
		// The object counts as recently viewed as soon as the screen opens, before any details
		// load.
		Services.getFavoritesPreferences().addRecentViewedObject(ooi.getId());
		// An extra that is not a TourOrPoi shows nothing until the details arrive.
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
				// A null result leaves the page as first rendered and the menu hidden.
				if (loaded != null) {
					details = loaded;
					show(loaded);
					// The button is only added when the audio guide setting is on at the moment
					// the details arrive.
					if (loaded.getAudio() != null && AppSettings.isAudioGuide()) {
						showAudio(loaded.getAudio());
					}
					// Makes the framework call onPrepareOptionsMenu again, which now sees details
					// and lets the menu show.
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
		// Returning false while details is null keeps the menu from being shown at all; the
		// invalidation after loading brings it back.
		DetailMenus.populate(this, details, menu);
		return details != null && super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items with a submenu are left to the framework so the submenu opens; no item is handled
		// before the details exist.
		if (details == null || item.hasSubMenu()) {
			return super.onOptionsItemSelected(item);
		}
		DetailMenus.handleItemClick(this, details, new MenuEntry(item));
		return true;
	}

	/**
	 * Adds a play/pause button under the page for the audio at url and binds the player service;
	 * the button's label is changed only by the playback callbacks, not by the click itself.
	 */
	private void showAudio(final String url) {
		final Button play = new Button(this);
		play.setText(R.string.Abspielen);
		// the label follows the playback, also the notification's buttons and the piece's end
		audio = new MediaPlayerConnection(Uri.parse(url), new PlaybackListener() {
			@Override
			public void onPlaybackComplete() {
				play.setText(R.string.Abspielen);
			}

			@Override
			public void onDurationChanged(int duration) {
			}

			@Override
			public void onPlay(int position) {
				play.setText(R.string.Pause);
			}

			@Override
			public void onPause(int position) {
				play.setText(R.string.Abspielen);
			}

			@Override
			public void onStop(int position) {
				play.setText(R.string.Abspielen);
			}

			@Override
			public void onPositionChanged(int position) {
			}
		});
		// BIND_AUTO_CREATE creates the service if it is not running; the binding is held until
		// onDestroy unbinds it.
		bindService(new Intent(this, MediaPlayerService.class), audio, BIND_AUTO_CREATE);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audio.isPlaying()) {
					audio.pause();
				} else {
					// after a stop the piece is prepared anew
					if (!audio.isPrepared()) {
						audio.setUri(Uri.parse(url));
					}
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
			// The current title and a copy of the launching intent, which still carries the
			// object, go to the notification whenever the screen leaves view.
			audio.showNotification(getTitle().toString(), new Intent(getIntent()));
		}
	}

	@Override
	protected void onDestroy() {
		if (audio != null) {
			// Skipped when no audio was shown, since nothing was bound then.
			unbindService(audio);
		}
		super.onDestroy();
	}

	private void show(TourOrPoi tourOrPoi) {
		// The title is set before rendering, so the notification built in onStop uses the latest
		// object's title.
		setTitle(tourOrPoi.getTitle());
		renderer.show(tourOrPoi, webView);
	}

	/** A link of the page: a listed tour (showobject://), an image (fullscreen://). */
	@Override
	public void onTitleChanged(String url) {
		DeepLinkHandler.handleUrl(this, url);
	}

	@Override
	public Ooi[] getOois() {
		// Null rather than an empty array while the details are missing.
		return details != null ? new Ooi[]{details} : null;
	}

	/** The one object is complete once its details are loaded. */
	@Override
	public boolean isComplete() {
		return details != null;
	}

	/** A comment's gallery images (its position in the page's commentgallery:// link), full screen. */
	@Override
	public String[] getItems(int position) {
		// position is the comment's index in details.getComments(), as populate writes it into the
		// commentgallery link; the urls keep gallery order, so they match getDescriptions index by
		// index.
		List<Images.Image> images = details.getComments().get(position).getGalleryImages();
		String[] urls = new String[images.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = new ImageRequest(ImageRequest.ImageType.FULLSCREEN, images.get(i).getId()).getUrl();
		}
		return urls;
	}

	@Override
	public String[] getDescriptions(int position) {
		List<Images.Image> images = details.getComments().get(position).getGalleryImages();
		String[] titles = new String[images.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = images.get(i).getTitle();
		}
		return titles;
	}

	/**
	 * Fills detailsTemplate.html from the object; the images and the listed tours' images get
	 * their ids from TourListRenderer, which fills them in once the page has loaded.
	 */
	private static class DetailsTemplate extends TourListRenderer<TourOrPoi> {

		DetailsTemplate(Context context) {
			super(context);
		}

		@Override
		protected String getTemplateName() {
			return "detailsTemplate.html";
		}

		/** The loaded details replace the object shown first, so each show builds the page anew. */
		@Override
		protected boolean needsRefresh(TourOrPoi object) {
			return true;
		}

		@Override
		protected void populate(b_2 template, TourOrPoi tourOrPoi) {
			// Title, facts, long text and weather are filled for any object, so the first, summary
			// rendering already shows them; the facts are the formatted summary with one fact per
			// line.
			template.a("title", tourOrPoi.getTitle());
			template.a("facts", PoiFormatter.create(getContext()).formatSummary(tourOrPoi, "\n"));
			template.a("longText", tourOrPoi.getLongText());
			template.a("weatherTitle", getString(R.string.Wetter));
			template.a("weather", tourOrPoi.getWeatherDescription());
			// A plain TourOrPoi ends here; everything below needs the loaded details.
			if (!(tourOrPoi instanceof DetailedTourOrPoi)) {
				return;
			}
			DetailedTourOrPoi details = (DetailedTourOrPoi) tourOrPoi;
			template.a("shortText", details.getShortText());

			List<Map<String, String>> images = new ArrayList<>();
			for (Images.Image image : details.getImages()) {
				images.add(image(image.getId(), image.getTitle()));
			}
			// an object with only its primary image shows that one
			if (images.isEmpty() && details.getImageId() != null) {
				images.add(image(details.getImageId(), details.getTitle()));
			}
			// With no images at all the list is empty and imagesTitle is null, so no image heading
			// is given.
			template.a("images", images);
			template.a("imagesTitle", images.isEmpty() ? null : getString(R.string.Bilder));

			// Sections keep this fixed order; addSection drops any whose text is null or empty.
			List<Map<String, String>> sections = new ArrayList<>();
			addSection(sections, R.string.Wegbeschreibung, details.getDirections());
			addSection(sections, R.string.Anfahrt, details.getGettingThere());
			addSection(sections, R.string.Parken, details.getParking());
			addSection(sections, R.string.Oeffentliche_Verkehrsmittel, details.getPublicTransit());
			addSection(sections, R.string.Ausruestung, details.getEquipment());
			addSection(sections, R.string.Sicherheitshinweise, details.getSafetyGuidelines());
			addSection(sections, R.string.Tipp, details.getTip());
			addSection(sections, R.string.Oeffnungszeiten, details.getBusinessHours());
			addSection(sections, R.string.Preise, details.getFees());
			addSection(sections, R.string.Kontakt, details.getPhone());
			Skiresort resort = details.getSkiresort();
			if (resort != null && resort.getSnow() != null) {
				Skiresort.Snow snow = resort.getSnow();
				// Example: a base at 1200 m with 40 cm and a top at 2100 m with 80 cm give two
				// lines, "1200 m: 40 cm" and "2100 m: 80 cm".
				addSection(sections, R.string.Schneehoehe, resort.getAltitudeBase() + " m: " + snow.getSnowfallTotalBase() + " cm\n"
						+ resort.getAltitudeTop() + " m: " + snow.getSnowfallTotalTop() + " cm");
				addSection(sections, R.string.Neuschnee, snow.getSnowfallTop() + " cm");
				// The last snowfall arrives as an ISO time and is shown as a date; without it the
				// section is dropped.
				addSection(sections, R.string.Letzter_Schneefall, snow.getLastSnowfall() != null ? DateUtils2.formatDate(DateUtils2.parseIsoToMillis(snow.getLastSnowfall())) : null);
			}
			if (resort != null && resort.hasOpenedState()) {
				// Opened with 75 percent gives the Offen string followed by "75 %", closed gives a
				// dash. A transmission time adds a second line with the Stand string and the
				// formatted date and time.
				addSection(sections, R.string.Skigebiet, (resort.isOpened() ? getString(R.string.Offen) + ", " + resort.getSkiresortOpenedPercentage() + " %" : "-")
						+ (resort.getTransmissionTime() != null ? "\n" + getString(R.string.Stand) + ": " + DateUtils2.formatDateTime(DateUtils2.parseIsoToMillis(resort.getTransmissionTime())) : ""));
			}
			template.a("sections", sections);

			// A stage tour lists its stages, any other object its recommended tours; a null or
			// empty list gives neither heading nor items.
			List<TourOrPoi> tours = details.isStageTour() ? details.getStageTours() : details.getTourRecommendations();
			if (tours != null && !tours.isEmpty()) {
				template.a("toursTitle", getString(details.isStageTour() ? R.string.Etappen : R.string.Tourempfehlungen));
				template.a("tours", renderItems(tours));
			}

			if (details.hasComments()) {
				List<Map<String, Object>> comments = new ArrayList<>();
				for (Comment comment : details.getComments()) {
					Map<String, Object> values = new HashMap<>();
					values.put("title", comment.getTitle());
					values.put("author", comment.getAuthorName());
					// No author id means no link to the author.
					values.put("authorLink", comment.getAuthorId() != null ? "showuser://" + comment.getAuthorId() : null);
					values.put("date", comment.getDateOfCreation());
					values.put("text", comment.getDescription());
					List<Map<String, String>> gallery = new ArrayList<>();
					// hasGalleryImages is checked in the loop condition, so a comment without
					// images still gets an empty gallery list.
					for (int i = 0; comment.hasGalleryImages() && i < comment.getGalleryImages().size(); i++) {
						Images.Image image = comment.getGalleryImages().get(i);
						Map<String, String> link = new HashMap<>();
						link.put("id", getThumbSquare(image.getId()));
						link.put("src", getDefaultImageUrl());
						link.put("link", "commentgallery://" + comments.size() + "/" + i);
						link.put("title", image.getTitle());
						gallery.add(link);
					}
					values.put("gallery", gallery);
					comments.add(values);
				}
				template.a("comments", comments);
				template.a("commentsTitle", getString(R.string.Kommentare));
			}
			// The write-comment link needs both the app's community setting and the object's
			// support for comments.
			if (AppSettings.hasCommunity() && details.supportsComments()) {
				template.a("commentLink", "addcomment://" + details.getId());
				template.a("commentTitle", getString(R.string.Bewerten_Kommentieren_Foto));
			}
			// Only an own condition can be deleted from here.
			if (details.is(OoiType.CONDITION) && details.isOwnContent()) {
				template.a("deleteLink", "deleteobject://" + details.getId());
				template.a("deleteTitle", getString(R.string.Aktuelle_Bedingung_loeschen));
			}
		}

		/**
		 * One image entry: a square thumbnail id, the default image url as the src shown first,
		 * and a link that opens the image full screen with its title.
		 */
		private Map<String, String> image(String id, String title) {
			Map<String, String> values = new HashMap<>();
			values.put("id", getThumbSquare(id));
			values.put("src", getDefaultImageUrl());
			values.put("link", DeepLinkHandler.buildFullscreenUrl(id, title));
			values.put("title", title);
			return values;
		}

		/** A section of the page in the template's plain form: its title and text, when the data has it. */
		private void addSection(List<Map<String, String>> sections, int titleResId, String text) {
			if (text != null && !text.isEmpty()) {
				Map<String, String> section = new HashMap<>();
				section.put("title", getString(titleResId));
				section.put("text", text);
				sections.add(section);
			}
		}
	}
}
