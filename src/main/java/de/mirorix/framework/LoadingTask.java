/*
 * Background task that activities and callbacks can attach to before, during or after it runs.
 * start and setListener store the targets and call syncState, which replays the status: while
 * running it shows progress again, and once finished it hides progress and delivers the stored
 * result. reset drops all references without stopping the task. An ExtendedCallback receives
 * progress through onStarted and onFinished in place of a dialog.
 */
package de.mirorix.framework;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;

import java.util.TimerTask;

public abstract class LoadingTask<TParams, TResult> extends ParallelTask<TParams, Void, TResult> {

    private Activity activity;
    private TResult result;
    private ProgressDialog progressDialog;
    private CancellableTimer timer;
    private ExtendedCallback<TResult> listener;
    private DataCallback<TResult> callback;

    public LoadingTask<TParams, TResult> setListener(final ExtendedCallback<TResult> listener) {
        this.listener = listener;
        // The listener also becomes the result callback, replacing any given to start.
        this.callback = listener;

        syncState();
        return this;
    }

    public LoadingTask<TParams, TResult> start(Activity activity, DataCallback<TResult> callback) {
        this.activity = activity;
        // A listener set earlier stays, so progress keeps going to it rather than to a dialog
        // here.
        this.callback = callback;

        syncState();
        return this;
    }

    public void reset() {
        this.activity = null;
        this.listener = null;
        this.callback = null;
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    public void notifyResult() {
        if (callback != null) {
            // A null result counts as failure, and so does calling this before the task has
            // finished.
            if (result != null) {
                callback.onResult(result);
            } else {
                callback.onFailure();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
    }

    @Override
    protected void onPostExecute(TResult result) {
        hideProgress();
        // Stored before notifying so callbacks attached later get the same result through
        // syncState.
        this.result = result;
        notifyResult();
        super.onPostExecute(result);
    }

    private void syncState() {
        switch (getStatus()) {
            case PENDING:
                break;
            case RUNNING:
                showProgress();
                break;
            case FINISHED:
                hideProgress();
                notifyResult();
                break;
        }
    }

    /**
     * With a listener, progress is reported through onStarted and no dialog is shown. Otherwise
     * the dialog appears only after 400 ms, so quick loads never flash it.
     */
    private void showProgress() {
        if (listener != null) {
            listener.onStarted();
        } else if (activity != null) {
            // Cancels any earlier timer and dialog, so a second start while running moves the
            // dialog to the new activity instead of adding one.
            hideProgress();
            // A local copy lets the runnable check its own timer even after the field is replaced.
            final CancellableTimer currentTimer = new CancellableTimer();
            timer = currentTimer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final Activity currentActivity = activity;
                    if (currentActivity == null) {
                        return;
                    }
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (currentTimer) {
                                // Also skipped if reset or start changed the activity during the
                                // wait; this dialog cannot be cancelled by the user.
                                if (!currentTimer.isCancelled() && activity == currentActivity) {
                                    progressDialog = ProgressDialog.show(currentActivity, "", currentActivity.getString(R.string._Wird_geladen_____), true, false);
                                }
                            }
                        }
                    });
                }
            }, 400);
        }
    }

    /**
     * With a listener, onFinished is called here (its callers show their loading message in
     * onStarted and hide it in onFinished). Without one, cancelling the timer stops a pending
     * dialog and any shown dialog is dismissed.
     */
    private void hideProgress() {
        if (listener != null) {
            listener.onFinished();
        } else if (timer != null) {
            synchronized (timer) {
                timer.cancel();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
