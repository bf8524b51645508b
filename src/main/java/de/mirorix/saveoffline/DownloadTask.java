/*
 * Downloads a list of CachedFile objects one after another on a background thread while a modal
 * progress dialog shows which file is running and how many bytes have arrived. doInBackground
 * picks a start index, streams each file's HTTP body into the file that CachedFile creates, and
 * returns a message string. For pausable tasks the start index is the stored paused index,
 * otherwise 0. finishDownload and onCancelled then dismiss the dialog, delete the last output file
 * where needed and show that message as a toast. Pausing stores the current index and posts a
 * notification that reopens MainActivity, so a later pausable run resumes at that file.
 */
package de.mirorix.saveoffline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.AppSettings;
import de.mirorix.application.ConnectionConfigurator;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.framework.NotificationFactory;
import de.mirorix.helpers.TransferProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends ParallelTask<CachedFile, Object, String> {
	
	public interface FinishListener {
		public void onFinished();
	}
	
	public interface SuccessListener {
		public void onSuccess();
	}
	
	private File outputFile;
	private BaseActivity activity;
	private TransferProgressDialog progressDialog;
	/**
	 * Set only by pause() and the Pause button; onCancelled uses it to tell a pause, which saves
	 * the index, from a plain abort.
	 */
	private boolean paused = false;
	private boolean pausable;
	/**
	 * Index into the files array of the file in progress; onCancelled saves it as the resume
	 * point.
	 */
	private int fileIndex;
	
	private FinishListener finishListener;
	private SuccessListener successListener;
	
	public DownloadTask(BaseActivity activity, boolean pausable) {
		this.activity = activity;
		this.pausable = pausable;
	}
	
	public void setSuccessListener(SuccessListener listener) {
		successListener = listener;
	}
	
	public void setFinishListener(FinishListener listener) {
		finishListener = listener;
	}
	
	/**
	 * cancel(false) does not interrupt the worker; the download loop checks isCancelled() between
	 * 1024-byte chunks, so the current file stops after at most one more read.
	 */
	public void pause() {
		paused = true;
		cancel(false);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new TransferProgressDialog(activity, MyApplication.getResourceString(R.string.Datei_wird_heruntergeladen___), false);
		// Only pausable tasks get a Pause button. Both buttons cancel the task, but only Pause
		// sets paused, which decides in onCancelled whether the index is kept.
		if(pausable) {
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, MyApplication.getResourceString(R.string.Pause), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					paused = true;
					cancel(false);
				}
			});
		}
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.getResourceString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancel(false);
			}
		});
		
		progressDialog.show();
	}
	
	@Override
	protected String doInBackground(CachedFile... aFiles) {
		
		String result = MyApplication.getResourceString(R.string.Download_erfolgreich_);
		
		if (AppDirectories.ExternalStorageDirectories.isExternalStorageMounted()) {
			
			// get download index
			if (pausable)
				fileIndex = Services.getDownloadPreferences().getPausedFileIndex();
			else
				fileIndex = 0;
			
			
			// Counts files whose download threw an IOException; any non-zero count, e.g. one
			// failure among three files, turns the whole result into the generic failure message.
			int count = 0;
			
			while (fileIndex < aFiles.length && !isCancelled()) {
				
				// Type 0 progress resets the dialog and shows the one-based file number out of the
				// total.
				publishProgress(0, fileIndex + 1, aFiles.length);
				
				CachedFile file = aFiles[fileIndex];
				
				HttpURLConnection conn = null;
				
				try {
					outputFile = file.createFile(activity);
					
					if (outputFile != null) {
						conn = openConnection(file.toUrl(), activity);
						
						if(conn != null) {
							
							// getContentLength is -1 when the server sends no length, so the
							// dialog total is -1 and the free-space check below passes for that
							// file.
							long size = conn.getContentLength();
							progressDialog.setTotal(size);
							
							// Returns at once, ending the whole batch, when free space on external
							// storage is smaller than this file's announced length.
							if (StorageUtils.getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath()) < size)
								return MyApplication.getResourceString(R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_);
							
							InputStream ins = new BufferedInputStream(conn.getInputStream());
							OutputStream out = new FileOutputStream(outputFile);
							OutputStream bout = new BufferedOutputStream(out, 1024);
							byte data[] = new byte[1024];
							long total = 0;
							long time = -1;
							int countIn;
							
							// read returns -1 at end of stream; a cancelled task breaks out early,
							// leaving a partial file that onCancelled deletes.
							while ((countIn = ins.read(data, 0, 1024)) >= 0) {
								if (isCancelled())
									break;
								bout.write(data, 0, countIn);
								total += countIn;
								// Throttles type 1 progress to one update per 250 ms; time starts
								// at -1 so the first chunk always publishes.
								if (System.currentTimeMillis() - time > 250) {
									publishProgress(1, total);
									time = System.currentTimeMillis();
								}
							}
							
							
							bout.close();
							ins.close();
							conn.disconnect();
						}
					}
				} catch (IOException e) {		
					if (conn != null)
						conn.disconnect();
					e.printStackTrace();
					count++;
					fileIndex++;
					continue;
				}
				
				// Breaking before the increment keeps fileIndex on the interrupted file, so a
				// paused batch resumes by downloading that file again from the start.
				if(isCancelled())
					break;
				
				fileIndex++;
			}
			
			if (count > 0)
				result = MyApplication.getResourceString(R.string.Download_fehlgeschlagen_);
			
		} else {
			result = MyApplication.getResourceString(R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_);
		}
		
		return result;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onProgressUpdate(Object... values) {
		
		// values[0] selects the update: 0 carries the file number and file count, 1 carries the
		// bytes read so far.
		int type = (Integer) values[0];
		
		switch (type) {
		
			case 0: // Datei x von y wird heruntergeladen
				
				progressDialog.reset();
				
				Integer i = (Integer) values[1];
				Integer count = (Integer) values[2];
				
				// Only batches of more than one file replace the dialog's initial message.
				if (count > 1)
					progressDialog.getMessageView()
							.setText(
									MyApplication.getResourceString(R.string.Datei_)
											+ i.toString()
											+ MyApplication.getResourceString(R.string._von_)
											+ count.toString()
											+ MyApplication.getResourceString(R.string._wird_heruntergeladen___));
				
				break;
			
			case 1:
				progressDialog.updateProgress((Long) values[1], 1);
				break;
			
		}
	}
	
	/**
	 * Success is detected by comparing the result with the success string, so any other message
	 * counts as failure. Only success clears the stored paused index and calls the success
	 * listener; failure deletes the most recently created output file. The finish listener and the
	 * toast run in both cases.
	 */
	protected void finishDownload(String result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		if (result.equals(MyApplication.getResourceString(R.string.Download_erfolgreich_))) {
			
			if (pausable)
				Services.getDownloadPreferences().resetPausedFileIndex();
			
			notifySuccess();
			
		} else if(outputFile != null)
			outputFile.delete();
	
		notifyFinished();
		
		Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onPostExecute(String result) {
		finishDownload(result);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCancelled() {
		
		if (activity.isActive() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if(outputFile != null)
			outputFile.delete();
		
		int msgId = R.string.Download_abgebrochen_;
		
		// Only a pause of a pausable task stores fileIndex and posts a resume notification; a
		// plain cancel keeps the aborted message.
		if (pausable && paused) {
			
			Services.getDownloadPreferences().setPausedFileIndex(fileIndex);
			
			NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent resBackIntent = new Intent(activity, MainActivity.class);
			// MainActivity receives the paused index under the DownloadPaused extra.
			resBackIntent.putExtra("DownloadPaused", fileIndex);
			
			int titleID;
			// Audio and video guides together give the media title, audio alone the audio title,
			// and any other combination the video title.
			if (AppSettings.isAudioGuide() && AppSettings.isVideoGuide())
				titleID = R.string.Zusaetzliche_Medieninhalte;
			else if (AppSettings.isAudioGuide())
				titleID = R.string.Zusaetzliche_Audioinhalte;
			else
				titleID = R.string.Zusaetzliche_Videoinhalte;
			
			Notification noti = NotificationFactory
					.createNotification(activity.getApplicationContext(), R.drawable.ic_notify_download)
					.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
					.setContentTitle(MyApplication.getResourceString(titleID))
					.setContentText(MyApplication.getResourceString(R.string.Download_unterbrochen___Jetzt_fortsetzen___))
					.setContentIntent(PendingIntent.getActivity(activity, 0, resBackIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
			
			// Integer.hashCode is the value itself, so the notification id equals the paused
			// index; a later pause at the same index replaces the earlier notification.
			nMgr.notify(Integer.valueOf(fileIndex).hashCode(), noti);
			
			msgId = R.string.Download_pausiert_;
		}
		
		notifyFinished();
		
		Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Opens a GET connection with redirects turned off and follows 301 and 302 responses by hand.
	 * The Location header is resolved against the current URL, so relative targets work, and the
	 * loop opens a new connection to the result. Any other status code, including errors, returns
	 * that connection to the caller, which reads its body. A null URL yields null; on an
	 * IOException the trace is printed and the connection opened last, if any, is returned.
	 */
	private static HttpURLConnection openConnection(URL url, Context context) {
		
		HttpURLConnection conn = null;
		
		if (url != null) {
			
			try {
				
				while (true) {
					
					conn = (HttpURLConnection) url.openConnection();
					conn.setInstanceFollowRedirects(false);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setUseCaches(false);
					ConnectionConfigurator.configure(context, conn);
					
					switch (conn.getResponseCode()) {
						
						case HttpURLConnection.HTTP_MOVED_PERM:
						case HttpURLConnection.HTTP_MOVED_TEMP:
							
							String location = conn.getHeaderField("Location");
							URL base = new URL(url, location);
							url = new URL(base.toExternalForm());
							break;
						
						default:
							return conn;
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return conn;
	}
	
	private void notifySuccess() {
		if (successListener != null)
			successListener.onSuccess();
	}
	
	private void notifyFinished() {
		if (finishListener != null)
			finishListener.onFinished();
	}
	
}
