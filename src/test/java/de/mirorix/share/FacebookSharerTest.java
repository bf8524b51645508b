package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.zendelix.eggental.R;
import com.zendelix.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a published tour to Facebook: the share screen logs in for publishing first (the SDK's
 * stand-in screen grants it), then shares the tour's link, and the sharer reports the success.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSharerTest {

	/** Plays the system's part: runs the SDK's screen the app started and hands its result back. */
	private static void answer(Activity app) {
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		Activity sdk = Robolectric.buildActivity(com.facebook.FacebookActivity.class, request.intent).create().get();
		shadowOf(app).receiveResult(request.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareAfterLoginReportsSuccessToTheSharer() {
		AccessToken.setCurrentAccessToken(null);
		Activity details = Robolectric.buildActivity(Activity.class).setup().get();
		DetailedTourOrPoi tour = new DetailedTourOrPoi();
		tour.setType(OoiType.TOUR);
		tour.setId("1002");

		new FacebookSharer(details).share(new ShareData(details, tour));
		Intent shareScreen = shadowOf(details).getNextStartedActivity();
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, shareScreen).setup().get();
		answer(facebook); // login for publish_actions
		assertFalse(facebook.isFinishing()); // it waits for the share dialog's result
		answer(facebook); // the share dialog

		assertEquals(details.getString(R.string.Inhalt_geteilt_Facebook), ShadowToast.getTextOfLatestToast());
		assertTrue(facebook.isFinishing());
	}
}
