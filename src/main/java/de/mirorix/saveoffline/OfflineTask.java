/*
 * Base for background save tasks run by a Service. It keeps the service in the foreground with a
 * progress notification and throttles progress into that notification and into the registered
 * download listeners. It ends with a result notification or a listener callback. Subclasses do the
 * work in doInBackground and report through reportProgress or updateProgress. They also act as
 * WorkerPool result listeners, turning items done into a percentage and stopping the pool once
 * cancelled. Completion and cancellation both go through finish, which releases subclass
 * resources, stops the service and reports the message resource id held in the result.
 */
package de.mirorix.saveoffline;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;

import de.mirorix.format.FormatterFactory;
import de.mirorix.framework.NotificationFactory;

import java.util.List;
import java.util.Set;

public abstract class OfflineTask<TParams> extends ParallelTask<TParams, Object, Integer> implements WorkerPool.ResultListener<Void> {
	
	private List<SaveOfflineService.DownloadListener> listeners;		
	private Service service;
	private NotificationManagerCompat notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Time of the last published update; -1 lets the first update through at once.
	 */
	private long lastUpdate;
	
	private String title;
	private String detail;
	private long currentBytes;
	private float percent;
	
	protected OfflineTask(Service service, String title, List<SaveOfflineService.DownloadListener> listeners) {
		this.service = service;
		this.notificationManager = NotificationManagerCompat.from(service);
		
		this.title = title;
		this.listeners = listeners;
		
		lastUpdate = -1;
	}
	
	@Override
	protected void onPreExecute() {
		notificationBuilder = NotificationFactory.createNotification(service, android.R.drawable.stat_sys_download);
		notificationBuilder.setContentTitle(title).setContentInfo("");
		// Starts indeterminate until the first progress update.
		notificationBuilder.setProgress(100, 0, true);
		notificationBuilder.setTicker(title);
		
		Intent intent = new Intent(service, SaveOfflineActivity.class);
		notificationBuilder.setContentIntent(PendingIntent.getActivity(service, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		// Id 9 is shared by the foreground notification, its updates and the cancel in finish; id
		// 10 is the result notification.
		service.startForeground(9, notificationBuilder.build());
	}
	
	protected abstract Intent createIntent(Context context);
	
	protected abstract void releaseResources();
	
	public abstract Set<String> getFileNames();
	
	protected void reportProgress(long currentBytes, float percent) {
		updateProgress(null, null, currentBytes, percent);
	}
	
	/**
	 * Called from the worker thread and, via onItemDone, from the main thread, hence synchronized.
	 * Every call stores the values, but at most one publish per second happens. A null title or
	 * detail keeps the previous text, so the getters return the latest values even when nothing
	 * was published.
	 */
	protected synchronized void updateProgress(String title, String detail, long currentBytes, float percent) {
		this.title = title == null ? this.title : title;
		this.detail = detail == null ? this.detail : detail;
		this.currentBytes = currentBytes;
		this.percent = percent;
		
		if (System.currentTimeMillis() - lastUpdate >= 1000) {
			lastUpdate = System.currentTimeMillis();
			publishProgress(this.title, this.detail, this.currentBytes, this.percent);
		}
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		
		if (isCancelled() || getStatus() != AsyncTask.Status.RUNNING)
			return;
		
		String title = (String) values[0];
		String detail = (String) values[1];
		long currentBytes = (Long) values[2];
		float percent = (Float) values[3];
		
		// Indeterminate means neither a percentage nor a byte count; byte counts appear only when
		// there is no detail text.
		boolean indeterminate = Float.isNaN(percent) && currentBytes <= 0;
		boolean showBytes = !indeterminate && currentBytes > 0;
		
		notificationBuilder.setContentTitle(title);
		if (detail == null || detail.isEmpty()) {
			notificationBuilder.setContentText("");
		} else {
			notificationBuilder.setContentText(detail);
			showBytes = false;
		}
		
		if (indeterminate) {
			notificationBuilder.setContentInfo("");
			notificationBuilder.setProgress(100, 0, true);
		} else {
			notificationBuilder.setContentInfo(Math.round(percent) + "%");
			notificationBuilder.setProgress(100, Math.round(percent), false);
			
			if (showBytes) {
				// currentBytes is treated as the total here: at 40 percent of 5,000,000 bytes the
				// text shows 2,000,000 formatted against 5,000,000.
				long currentSize = Math.round((percent / 100) * currentBytes);
				notificationBuilder.setContentText(
						FormatterFactory.getInstance(getService()).fileSize().of(currentSize).append(currentBytes).format());
			}
		}
		
		notificationManager.notify(9, notificationBuilder.build());
		
		for (SaveOfflineService.DownloadListener listener : listeners) {
			if (listener != null)
				listener.onProgress(title, detail, currentBytes, percent);
		}
	}
	
	protected String getTitle() {
		return title;
	}
	
	protected String getDetail() {
		return detail;
	}
	
	protected long getCurrentBytes() {
		return currentBytes;
	}
	
	protected float getPercent() {
		return percent;
	}
	
	@Override
	public void onItemDone(Void item, int done, int remaining) {
		// Percentage of pool items finished, e.g. 3 done and 1 remaining gives 75; the byte figure
		// is kept.
		reportProgress(currentBytes, 100.0F * ((float) done / (done + remaining)));
	}
	
	@Override
	public boolean shouldStop() {
		// Lets a WorkerPool stop handing out items once this task is cancelled.
		return isCancelled();
	}
	
	@Override
	public void onPostExecute(Integer result) {
		finish(result);
	}
	
	@Override
	public void onCancelled(Integer result) {
		finish(result);
	}
	
	/**
	 * With no listeners the message becomes a notification that opens the subclass intent;
	 * otherwise each listener receives it through onCancelled, even after success. A null result
	 * reports nothing.
	 */
	protected void finish(Integer result) {
		releaseResources();
		
		service.stopForeground(true);
		service.stopSelf();
		
		notificationManager.cancel(9);

		if (result != null) {
			if (listeners.size() == 0) {
				Intent intent = createIntent(service);
				
				NotificationCompat.Builder builder = NotificationFactory.createNotification(
						service, android.R.drawable.stat_sys_download_done);
				builder.setAutoCancel(true)
						.setContentTitle(service.getString(R.string.app_name))
						.setContentText(service.getString(result));
				// A failed save has no result screen, so its notification opens nothing.
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					builder.setContentIntent(PendingIntent.getActivity(service, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
				notificationManager.notify(10, builder.build());
			} else {
				for (SaveOfflineService.DownloadListener listener : listeners) {
					if (listener != null)
						listener.onCancelled(service.getString(result));
				}
			}
		}
	}
	
	/**
	 * Announces the saved object id to broadcast receivers under the SAVED_OFFLINE action.
	 */
	protected void broadcastSaved(String ooiId) {
		Intent intent = new Intent();
		intent.setAction("de.mirorix.intent.action.SAVED_OFFLINE");
		intent.putExtra("id", ooiId);
		service.sendBroadcast(intent);
	}
	
	protected Service getService() {
		return service;
	}

}
