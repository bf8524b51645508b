/*
 * Sends a comment once its input is complete and, because the instance is retained, survives
 * activity recreation. The host must be both a FilterView and an Activity. onAttach checks both
 * and builds the URLs again, reattaches a running task to the new activity with the same callback,
 * and drops the task once it has finished. onDetach ends the task's progress display and detaches
 * it. The callback reports the start of a send to the host through onReadTerms and shows errors as
 * a toast.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiResult;
import de.mirorix.api.ApiTask;

/**
 * Retained fragment that sends a comment and keeps the request alive across configuration
 * changes; a sent comment reaches the host FilterView as onReadTerms.
 */
public class CommentFormFragment extends Fragment {

    private Activity activity;
    private CommunityUrls urls;
    /**
     * Kept as a field so that a task reattached after recreation reports to the same callback,
     * which reads the current activity and listener fields when called.
     */
    private ApiTask.ApiTaskListener callback;
    private CommunityTask task;
    private FilterView listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Rethrown with a message naming the host, so a wrong host fails at attach time.
            listener = (FilterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FilterView");
        }

        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " has to extend from Activity");
        }

        urls = new CommunityUrls(context);

        // Set only when a send started before this attach.
        if (task != null) {
            task.reattach(activity, urls, callback);
            if (task.isFinished()) {
                // A finished task is forgotten so that the next attach does not reattach it.
                task = null;
            }
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        if (task != null) {
            // The progress display ends with the old activity; the task itself is not cancelled
            // and is reattached in onAttach.
            task.cancelProgress();
            task.detach();
        }
        super.onDetach();
    }

    /**
     * Sends the comment for its related object; a comment without any entry asks for the missing
     * data and sends nothing.
     */
    public void setComment(ConditionUpdate comment) {
        if (!comment.hasChanges()) {
            Toast.makeText(activity, R.string.Bitte_gib_die_noch_fehlenden_Daten_an_, Toast.LENGTH_LONG).show();
            return;
        }

        // A new callback for each send. It reads activity and listener when called, so after
        // recreation it uses the new ones.
        callback = new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.onReadTerms();
                }
            }

            @Override
            public void onError(ApiResult result) {
                // The status and both messages go to CommunityError, whose getMessageResId gives
                // the text for the toast.
                CommunityError error = new CommunityError(result.getStatus(),
                        R.string.Die_Daten_wurden_erfolgreich_gesendet_,
                        R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
                if (activity != null) {
                    Toast.makeText(activity, error.getMessageResId(), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Replaces any earlier task in the field; the earlier one is not cancelled here.
        task = new CommunityTask(activity, urls, callback);
        task.setProgressMessage(R.string.Wird_gesendet____);

        // The comment is wrapped in a ConditionDetail for the request.
        task.saveConditionDetail(new ConditionDetail(comment));
    }
}
