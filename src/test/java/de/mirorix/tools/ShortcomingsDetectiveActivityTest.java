/*
 * Files an error report under Robolectric from its menu route. The test sets a shadowed GPS
 * position first, because the form shows it when it opens. It then goes through the photo button
 * to CameraActivity and feeds a fake camera result back. It checks the stored file and the media
 * scan broadcast, then hands the photo back to the report. Last, it fills in the text and checks
 * the mail intent that the send button starts. The form's children are addressed by index: 0
 * position text, 1 message field, 2 photo button, 3 send button.
 */
package de.mirorix.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.links.UriNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The error report from its route: it shows the GPS position, takes a photo through CameraActivity
 * (stored in the app's Camera directory) and mails text, position and photo to the feedback
 * address.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcomingsDetectiveActivityTest {

	@Test
	public void aReportMailsTheTextThePositionAndThePhoto() throws Exception {
		ShadowLocationManager gps = ToolsMenu.gps();
		// Camera and storage permissions are granted up front, so neither screen stops to ask.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// photos also go to the gallery
		RuntimeEnvironment.getApplication().getSharedPreferences("PICTURES_PREFERENCES", 0).edit().putBoolean("save_pictures_to_gallery", true).commit();
		// External storage is reported mounted so the photo can be written under
		// getExternalFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The position is set before the screen is built, because the form shows it on its first
		// line.
		ToolsMenu.fix(gps, 46.4251, 11.5602, 1730.0);
		// The route URI is resolved straight to the report screen, without going through the tools
		// menu.
		Intent intent = UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://signErrorReport", "Schaden melden");
		ShortcomingsDetectiveActivity report = Robolectric.buildActivity(ShortcomingsDetectiveActivity.class, intent).setup().get();
		LinearLayout form = (LinearLayout) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
		// Latitude and longitude are shown with six decimals: 46.4251 becomes 46.425100.
		assertEquals("Aktuelle Position: 46.425100, 11.560200", ((TextView) form.getChildAt(0)).getText().toString());

		// the photo: CameraActivity asks the camera app and stores its picture
		((Button) form.getChildAt(2)).performClick();
		// The photo button starts CameraActivity for a result, and that intent is built into the
		// camera screen.
		Intent toCamera = shadowOf(report).getNextStartedActivityForResult().intent;
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// An 8×8 bitmap in the "data" extra stands in for the camera app's picture; CameraActivity
		// stores it and sets its own result.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		Uri photo = shadowOf(camera).getResultIntent().getData();
		// handed on through the FileProvider
		assertEquals("content://com.zendelix.eggental.fileprovider/camera/" + photo.getLastPathSegment(), photo.toString());
		assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera/" + photo.getLastPathSegment()).exists());
		// The media scanner broadcast is sent because the gallery preference is on, and it may
		// arrive late, so this polls for up to 50 × 10 ms = 0.5 s.
		for (int i = 0; i < 50 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// The camera's result intent is handed back to the report as if CameraActivity had
		// finished.
		shadowOf(report).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

		((EditText) form.getChildAt(1)).setText("Wegweiser umgefallen");
		((Button) form.getChildAt(3)).performClick();

		// The started activity wraps the mail in EXTRA_INTENT, so the mail is taken from there.
		Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@zendelix.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The body is the typed text, a blank line, then the same position line the form shows.
		assertEquals("Wegweiser umgefallen\n\nAktuelle Position: 46.425100, 11.560200", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The attachment is the same content URI the camera screen returned.
		assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Feedback für Eggental", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
