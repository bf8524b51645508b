/*
 * Builds a vertical form in code: position line, message field, photo button and send button. On
 * creation it runs the optional location permission flow and asks for one location fix, which
 * fills location and the position line. The photo button runs the camera permission flow and
 * starts CameraActivity for a result, whose Uri is kept in photo. send then assembles subject,
 * text and optional attachment into a mail intent, opens a chooser and closes the screen.
 */
package de.mirorix.tools;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.PermissionRequester;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.location.LocationRequester;

import java.util.Locale;

/**
 * Reports a problem (e.g. a broken sign) at the current place by mail to the feedback address,
 * with an optional photo; "relatedObjectTitle" names the tour or POI it concerns.
 */
public class ShortcomingsDetectiveActivity extends BaseActivity {

	/**
	 * Identifies the camera result in onActivityResult.
	 */
	private static final int REQUEST_PHOTO = 771;

	private String relatedObjectTitle;
	private EditText messageView;
	private TextView positionView;
	/**
	 * Null until the LocationRequester callback delivers a fix; positionText is only called once
	 * it is set.
	 */
	private Location location;
	/**
	 * Content Uri of the taken photo, null until CameraActivity returns RESULT_OK with data; send
	 * uses it to choose between the two mail intents.
	 */
	private Uri photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Feedback));
		relatedObjectTitle = getIntent().getStringExtra("relatedObjectTitle");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		positionView = new TextView(this);
		layout.addView(positionView);
		messageView = new EditText(this);
		messageView.setMinLines(5);
		layout.addView(messageView);
		Button photoButton = new Button(this);
		photoButton.setText(R.string.Foto_aufnehmen);
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPermission(PermissionRequester.Permission.CAMERA, new PermissionRequester.OnFinishedListener() {
					@Override
					public void onFinished() {
						// Runs when the camera permission flow finishes; the photo comes back
						// through onActivityResult under REQUEST_PHOTO.
						startActivityForResult(new Intent(ShortcomingsDetectiveActivity.this, CameraActivity.class), REQUEST_PHOTO);
					}
				});
			}
		});
		layout.addView(photoButton);
		Button sendButton = new Button(this);
		sendButton.setText(R.string.Senden);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		layout.addView(sendButton);
		setContentView(layout);

		// The location permission is optional, so the form works without a position; the single
		// location request starts only after the permission flow ends.
		requestPermissions(PermissionRequester.Permission.LOCATION_OPTIONAL, new PermissionRequester.OnFinishedListener() {
			@Override
			public void onFinished() {
				LocationRequester requester = new LocationRequester(ShortcomingsDetectiveActivity.this);
				requester.setCallback(new LocationRequester.LocationCallback() {
					@Override
					public void onLocationReceived(Location currentLocation) {
						location = currentLocation;
						positionView.setText(getString(R.string.Aktuelle_Position) + ": " + positionText());
					}
				});
				requester.requestLocation();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a result without data keeps any photo taken earlier.
		if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
			photo = data.getData();
		}
	}

	private String positionText() {
		// Locale.US keeps a decimal point in every device language; e.g. 46.5 and 11.25 become
		// "46.500000, 11.250000".
		return String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude());
	}

	private void send() {
		String subject = getString(R.string.feedback_subject);
		if (relatedObjectTitle != null) {
			// A related tour or POI replaces the default subject with the prefixed title.
			subject = getString(R.string.Feedback_fuer_) + relatedObjectTitle;
		}
		String text = messageView.getText().toString();
		// Without a fix the message is sent without a position line.
		if (location != null) {
			text += "\n\n" + getString(R.string.Aktuelle_Position) + ": " + positionText();
		}
		// With a photo, ACTION_SEND of type message/rfc822 can carry the attachment in
		// EXTRA_STREAM and takes the address from EXTRA_EMAIL; without one, ACTION_SENDTO takes
		// the recipient from the mailto Uri.
		Intent intent = new Intent(photo != null ? Intent.ACTION_SEND : Intent.ACTION_SENDTO);
		if (photo != null) {
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_recipient)});
			intent.putExtra(Intent.EXTRA_STREAM, photo);
			// Lets the chosen mail app read the photo's content Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setData(Uri.parse("mailto:" + getString(R.string.feedback_recipient)));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.Senden)));
		// The screen closes right after handing the mail to the chooser; the entered text is not
		// kept.
		finish();
	}
}
