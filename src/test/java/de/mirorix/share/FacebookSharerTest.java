/*
 * Tests sharing to Facebook from the showsharingoptions deep link. With AppSettings.hasFacebookId
 * forced on and no current access token, picking the first share option starts FacebookActivity.
 * That screen first starts the SDK's activity for a publishing login and then for the share
 * dialog. answer plays both results back to it. The final toast shows whether the text was shared
 * or refused, depending on whether it carries a link.
 */
package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.facebook.AccessToken;
import com.zendelix.eggental.R;
import com.zendelix.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.links.DeepLinkHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing to Facebook from the share options of an app with a Facebook id: the share screen logs
 * in for publishing first (the SDK's stand-in screen grants it), then shares the text's link, and
 * the sharer reports the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSharerTest {

	private MainActivity page;

	@Before
	public void startWithFacebookId() {
		// The flag is set by reflection so the app reads as having a Facebook id.
		ReflectionHelpers.setStaticField(AppSettings.class, "hasFacebookId", true);
		// With no current token, the share screen has to log in first, and the first answer call
		// plays that login.
		AccessToken.setCurrentAccessToken(null);
		page = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Plays the system's part: runs the SDK's screen the app started and hands its result back. */
	private static void answer(Activity app) {
		// Takes the next activity started for result. The SDK activity built from it is only
		// created, and its result code and data are passed back under the same intent.
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		Activity sdk = Robolectric.buildActivity(com.facebook.FacebookActivity.class, request.intent).create().get();
		shadowOf(app).receiveResult(request.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		// Idling lets the app handle the result before the caller checks isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the share options for the text, picks Facebook and answers login and share. */
	private FacebookActivity shareOnFacebook(String text) {
		// The text after the scheme is the content to share.
		DeepLinkHandler.handleUrl(page, "showsharingoptions://" + text);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 0 of the options list is taken to be Facebook.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent shareScreen = shadowOf(page).getNextStartedActivity();
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, shareScreen).setup().get();
		answer(facebook); // login for publish_actions
		assertFalse(facebook.isFinishing()); // it waits for the share dialog's result
		answer(facebook); // the share dialog
		assertTrue(facebook.isFinishing());
		return facebook;
	}

	@Test
	public void shareAfterLoginReportsSuccessToTheSharer() {
		// The second line carries the link that gets shared.
		shareOnFacebook("Über die Scharte zum Latschenkopf\nhttps://tours.example/de/tour/1002");
		assertEquals(page.getString(R.string.Inhalt_geteilt_Facebook), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textWithoutLinkIsRefused() {
		// Text with no link ends in the error toast rather than a share.
		shareOnFacebook("Über die Scharte zum Latschenkopf");
		assertEquals(page.getString(R.string.Beim_Senden_der_Daten_trat_ein_Fehler_auf_), ShadowToast.getTextOfLatestToast());
	}
}
