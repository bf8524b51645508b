/*
 * Starts the device camera and saves the thumbnail it returns as a PNG in a temporary image file.
 * The caller gets back RESULT_OK with the file's content Uri, or RESULT_CANCELED when there is no
 * camera app, no picture or the save fails. When the route preferences ask for external saving,
 * the saved file is also copied to the gallery in the background. The screen always finishes after
 * the single capture request.
 */
package de.mirorix.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.images.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the device camera and stores it in the app's Camera directory; the result
 * intent carries the file's content Uri (from FileProvider) as data. With "save pictures to gallery" a copy goes to the gallery
 * too (the camera was asked for with the storage permission then).
 */
public class CameraActivity extends BaseActivity {

	/**
	 * Request code of the capture; results with any other code are ignored.
	 */
	private static final int REQUEST_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera is started only on first creation. After a recreation the pending result
		// still reaches onActivityResult, so starting it again would open a second capture.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.Keine_Verbindung_zur_Kamera_moeglich, Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		// The capture intent passes no output Uri, so the camera returns only a small bitmap in
		// the "data" extra. A cancel or missing extras gives null here.
		Bitmap picture = (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
				? (Bitmap) data.getExtras().get("data") : null;
		// A temp file is only created when there is a picture to write into it.
		File file = picture != null ? AppDirectories.ExternalStorageDirectories.createTempImageFile() : null;
		if (file != null && save(picture, file)) {
			if (Services.getRoutePreferences().shouldSaveExternal()) {
				ImageUtils.copyToGalleryAsync(this, file);
			}
			// The Uri comes from the FileProvider whose authority is the package name plus
			// ".fileprovider", so receivers get a content Uri instead of a file path.
			setResult(Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)));
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	private boolean save(Bitmap picture, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect. A false result from
			// compress also leads to RESULT_CANCELED.
			return picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			AppLog.error(getClass(), "picture not saved: " + e);
			return false;
		}
	}
}
