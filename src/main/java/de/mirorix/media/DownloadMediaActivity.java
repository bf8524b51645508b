/*
 * Shows a yes/no dialog on start and, on the positive button, downloads the app's additional media
 * files, finishing once the download task reports completion; any other answer finishes the
 * activity at once. onCreate sets no content view, so finish() ends both branches.
 */
package de.mirorix.media;

import android.content.Intent;
import android.os.Bundle;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.saveoffline.CachedFile;
import de.mirorix.saveoffline.DownloadTask;
import de.mirorix.views.DialogListeners;

/**
 * Asks whether the additional media should be downloaded and downloads it on confirmation.
 */
public class DownloadMediaActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CachedFile[] files = CachedFile.createAll(AppSettings.getAdditionalMedia());
		showDownloadDialog(files);
	}

	/**
	 * @param files
	 *        to download on positive return
	 */
	private void showDownloadDialog(final CachedFile[] files) {
		// The message depends on whether the download preferences record an already started audio
		// download, so the same dialog serves both a first start and a resume.
		int textResource = Services.getDownloadPreferences().isAudioDownloadStarted() ? R.string.download_audio_continue_msg : R.string.download_audio_start_msg;

		showDialog(AlertDialogFragment.newBuilder().setMessage(textResource).setPositiveButton(R.string.Herunterladen).setNegativeButton(R.string.no), DialogListeners.create(new DialogResults.ResultHandler() {
			@Override
			public boolean onResult(int requestCode, DialogResults.ButtonAction buttonAction, Intent data) {
				if (buttonAction == DialogResults.ButtonAction.POSITIVE) {
					DownloadTask downloadTask = new DownloadTask(DownloadMediaActivity.this, true);

					downloadTask.setFinishListener(new DownloadTask.FinishListener() {
						@Override
						public void onFinished() {
							// Finishing only when the task reports completion keeps open the
							// activity, which the task received as its context, for the whole
							// download.
							finish();
						}
					});

					downloadTask.execute(files);
				}
				else {
					finish();
				}
				return true;
			}
		}));
	}
}
