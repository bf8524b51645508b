/*
 * Validates a condition and sends it through a CommunityTask from a retained fragment without a
 * UI, so the task outlives activity recreation. The host activity must implement
 * ConditionActionListener and receives progress and all messages. On each attach the fragment
 * rebinds the task to the new activity and forgets the task once it has finished.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiResult;
import de.mirorix.api.ApiTask;

public class ConditionFragment extends Fragment {

    private Activity activity;
    private CommunityUrls urls;
    private ApiTask.ApiTaskListener callback;
    private CommunityTask task;
    private ConditionActionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps task and callback across configuration changes, which
        // onAttach relies on to reattach them.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (ConditionActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IConditionActionListener");
        }

        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " has to extend from Activity");
        }

        urls = new CommunityUrls(context);

        // reattach delivers a finished result to the new activity first. Only then is the
        // reference dropped, so a later attach does not reattach the same task again.
        if (task != null) {
            task.reattach(activity, urls, callback);
            if (task.isFinished()) {
                task = null;
            }
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        if (task != null) {
            // Progress is cancelled and the task detached from the old activity, but the task
            // reference is kept so the next onAttach can reattach it.
            task.cancelProgress();
            task.detach();
        }
        super.onDetach();
    }

    public void submitCondition(Condition condition) {
        if (!condition.hasLocation()) {
            // Es wurde kein Ort festgelegt.
            if (listener != null) {
                listener.showMessage(R.string.Es_wurde_kein_Ort_fuer_die_aktuelle_Bedingung_festgelegt_);
            }
            return;
        }

        if (!condition.hasTitle()) {
            // Bitte gib einen Titel an.
            if (listener != null) {
                listener.showMessage(R.string.Bitte_gib_einen_Titel_fuer_die_aktuelle_Bedingung_an_);
            }
            return;
        }

        // A condition needs a description, a phone number or at least one image; email or website
        // alone are not enough. For example, a condition with location, title and only a website
        // gets the third message.
        if (!condition.hasDescription() && !condition.hasPhone() && !condition.hasEntries()) {
            // Bitte gib weitere Informationen an.
            if (listener != null) {
                listener.showMessage(R.string.Bitte_gib_weitere_Informationen_fuer_die_aktuelle_Bedingung_an_);
            }
            return;
        }

        callback = new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                // update UI
                if (listener != null) {
                    listener.onSubmitStarted();
                }
            }

            @Override
            public void onError(ApiResult result) {
                // handle errors
                CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.NEW_CONDITION, result);
                if (listener != null) {
                    listener.showMessage(error.getMessageResId());
                }
            }
        };

        task = new CommunityTask(activity, urls, callback);
        task.setProgressMessage(R.string.Wird_gesendet____);

        task.saveCondition(condition);
    }
}
