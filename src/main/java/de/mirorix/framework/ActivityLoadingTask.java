/*
 * Runs a background task tied to a BaseActivity and shows a progress dialog only if the work
 * outlasts 400 ms. onPreExecute schedules the dialog on a CancellableTimer and tells the optional
 * LoadingCallback that loading started. onPostExecute calls dismissProgress, which cancels the
 * timer, dismisses a shown dialog and reports the end. Cancelling and creating both happen under
 * the timer's lock, so no dialog appears after dismissProgress has run.
 */
package de.mirorix.framework;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;
import de.mirorix.activities.BaseActivity;

import java.util.TimerTask;

public abstract class ActivityLoadingTask<TParams, TProgress, TResult> extends ParallelTask<TParams, TProgress, TResult> {

    private BaseActivity activity;
    private LoadingCallback listener;
    private int messageResId;
    private boolean cancelable;
    private ProgressDialog progressDialog;
    private CancellableTimer timer;

    protected ActivityLoadingTask(BaseActivity activity) {
        // Defaults to the generic loading message and a dialog the user can cancel.
        this(activity, R.string._Wird_geladen_____);
    }

    protected ActivityLoadingTask(BaseActivity activity, LoadingCallback listener) {
        this(activity);
        this.listener = listener;
    }

    protected ActivityLoadingTask(BaseActivity activity, int messageResId) {
        this(activity, messageResId, true);
    }

    protected ActivityLoadingTask(BaseActivity activity, int messageResId, boolean cancelable) {
        this.activity = activity;
        this.messageResId = messageResId;
        this.cancelable = cancelable;
    }

    protected void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    protected BaseActivity getActivity() {
        return activity;
    }

    protected boolean hasActivity() {
        return activity != null;
    }

    @Override
    protected void onPreExecute() {
        // Without an activity no timer exists, so dismissProgress later skips both the dialog and
        // the listener.
        if (hasActivity()) {
            timer = new CancellableTimer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer thread, so the dialog is built on the UI thread, and
                    // not at all if the activity reports it is no longer alive.
                    if (activity.isAlive()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (timer) {
                                    if (!timer.isCancelled()) {
                                        progressDialog = createDialog();
                                    }
                                }
                            }
                        });
                    }
                }
            }, 400);
            if (listener != null) {
                listener.onLoadingChanged(true);
            }
        }
    }

    @Override
    protected void onPostExecute(TResult result) {
        dismissProgress();
    }

    protected void dismissProgress() {
        if (timer != null) {
            synchronized (timer) {
                timer.cancel();
                if (activity.isAlive() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (listener != null) {
                listener.onLoadingChanged(false);
            }
        }
    }

    /**
     * Empty hook called after the user cancels the dialog; it does not stop the task itself.
     */
    protected void onCancelRequested() {
    }

    private ProgressDialog createDialog() {
        return ProgressDialog.show(activity, "", activity.getString(messageResId), true, cancelable, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only closes the dialog and reports the end; dismissProgress still
                // runs when the task finishes and reports false to the listener again.
                dialog.dismiss();
                if (listener != null) {
                    listener.onLoadingChanged(false);
                }
                onCancelRequested();
            }
        });
    }
}
