/*
 * Each test builds a fresh home screen and passes links to DeepLinkHandler.handleUrl. open idles
 * the looper and returns the next started intent. Sharing goes through a list dialog, and the
 * weather, image and avalanche links start their screens with the link's ids as extras. A booking
 * link waits for confirmation, and the feedback link leads to ShortcomingsDetectiveActivity, whose
 * button starts a mail chooser. UriNavigator is checked on a link it cannot decode.
 */
package de.mirorix.links;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.activities.WeatherDetailsPagerActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.tools.ShortcomingsDetectiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The commands the app's pages link to reach their screens: the share options with the page's
 * text, the weather details, the fullscreen image, the avalanche report of the
 * regions; an external link opens only after the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

	private MainActivity page;

	@Before
	public void startPage() {
		page = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Intent open(String link) {
		DeepLinkHandler.handleUrl(page, link);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes what it returns, so successive calls give successive
		// intents, and null when nothing was started.
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void commandsOpenTheirScreens() {
		// the share options offer Facebook first, then the apps that send text
		open("showsharingoptions://Über die Scharte zum Latschenkopf");
		ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Position 1 is the first text-sharing app after the Facebook entry; performItemClick
		// needs a view, so one is built from the adapter.
		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("Über die Scharte zum Latschenkopf", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		Intent weather = open("weather://fullscreen/4711");
		assertEquals(WeatherDetailsPagerActivity.class.getName(), weather.getComponent().getClassName());
		assertEquals("4711", weather.getStringExtra("OBJECT_ID"));

		Intent image = open(DeepLinkHandler.buildFullscreenUrl("4711", "Gipfelkreuz"));
		assertEquals(WebViewActivity.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getStringExtra("url").startsWith("webimage://"));

		Intent report = open("avalanchewarning://fullscreen/IT-32-BZ-01,IT-32-BZ-02");
		assertEquals(FragmentDisplayActivity.class.getName(), report.getComponent().getClassName());
		// The comma-separated list "IT-32-BZ-01,IT-32-BZ-02" becomes a two-element region array.
		assertEquals(2, report.getStringArrayExtra("key_avalanche_regions").length);
	}

	@Test
	public void externalLinkOpensAfterConfirming() {
		DeepLinkHandler.handleUrl(page, "openbookingurl://https://booking.example/hut");
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing starts before the dialog is confirmed.
		assertEquals(null, shadowOf(page).getNextStartedActivity());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("https://booking.example/hut", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackLinkMailsAboutTheObject() {
		DetailedTourOrPoi tour = new DetailedTourOrPoi();
		tour.setTitle("Latschenkopf");
		Intent report = open(DeepLinkHandler.buildFeedbackUrl(tour));
		assertEquals(ShortcomingsDetectiveActivity.class.getName(), report.getComponent().getClassName());

		ShortcomingsDetectiveActivity screen = Robolectric.buildActivity(ShortcomingsDetectiveActivity.class, report).setup().get();
		assertEquals("Schaden melden", screen.getTitle().toString());
		((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
		// The started intent is a chooser whose EXTRA_INTENT is the mail, with the subject built
		// from the tour title.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Feedback für Latschenkopf", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aWebLinkWithAPercentSignOpensTheWebPageScreen() {
		// "10%" is not a valid percent escape, so decoding fails; the screen is still chosen, only
		// the url extra is left out.
		Intent web = UriNavigator.buildIntent(page, "https://www.example.com/angebot-10%", "Angebot");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// the link cannot be decoded, so no url goes along
		assertFalse(web.hasExtra("url"));
	}
}
