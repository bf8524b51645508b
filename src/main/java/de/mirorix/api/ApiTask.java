/*
 * Background API task bound to an Activity that can show a progress dialog and hands its result to
 * a callback. onPreExecute schedules the dialog, and onPostExecute dismisses it, stores the result
 * and tries deliverResult. The result is kept until a callback is set, so deliverResult can be
 * called again later. attach and detach swap the Activity and listener.
 */
package de.mirorix.api;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zendelix.async.ParallelTask;

import de.mirorix.framework.CancellableTimer;

import java.util.TimerTask;

public abstract class ApiTask<TResult> extends ParallelTask<ApiRequest, Void, TResult> {

	public static interface ApiTaskListener {
		void onStarted();
		void onError(ApiResult result);
	}

	public static interface ResultCallback<TResult> {
		void onResult(TResult result);
	}

	private boolean showProgress;
	private int progressMessageId;
	private Activity activity;
	private ApiTaskListener listener;
	private ProgressDialog progressDialog;
	private CancellableTimer timer;
	private ResultCallback<TResult> resultCallback;
	private TResult result;

	protected ApiTask(Activity activity, ApiTaskListener listener) {
		super();
		attach(activity, listener);
	}

	public void setProgressMessage(int progressMessageId) {
		this.showProgress = true;
		this.progressMessageId = progressMessageId;
	}
	
	/**
	 * Acts only after setProgressMessage; the timer fires at once and posts the dialog to the UI
	 * thread.
	 */
	public void scheduleProgress() {
		if (showProgress && activity != null) {
			timer = new CancellableTimer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Locking on the same timer that cancelProgress locks keeps a dialog
							// from appearing after the task has finished; a cancelled timer skips
							// showing it.
							synchronized (timer) {
								if (!timer.isCancelled()) {									
									progressDialog = ProgressDialog.show(activity, "", activity.getString(progressMessageId), true, false);
								}
							}
						}
					});
				}
			}, 0);
		}
	}
	
	public void cancelProgress() {
		if (showProgress && timer != null) {
			synchronized (timer) {
				timer.cancel();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
			}
		}
	}
	
	/**
	 * Result and callback are cleared after one delivery, so each result is delivered at most
	 * once; a null result is never delivered.
	 */
	public void deliverResult() {
		if (result != null && resultCallback != null) {
			resultCallback.onResult(result);
			result = null;
			resultCallback = null;
		}
	}
	
	protected void attach(Activity activity, ApiTaskListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	protected void detach() {
		this.activity = null;
		this.listener = null;
	}
	
	protected void setResultCallback(ResultCallback<TResult> resultCallback) {
		this.resultCallback = resultCallback;
	}

	@Override
	protected void onPreExecute() {
		scheduleProgress();
	}

	@Override
	protected void onPostExecute(TResult result) {
		cancelProgress();
		this.result = result;
		deliverResult();
	}

	/**
	 * A successful response calls onStarted and any other calls onError with its status; nothing
	 * happens while detached.
	 */
	protected void handleResponse(ApiResponse response) {
		if (listener != null) {
			if (response.isSuccess()) {
				listener.onStarted();
			} else {
				listener.onError(response.getStatus());
			}
		}
	}

	protected void executeRequest(ApiRequest request) {
		executeOnPool(request);
	}

}
