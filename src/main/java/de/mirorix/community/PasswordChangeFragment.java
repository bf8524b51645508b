/*
 * Checks a password change form and sends it as a profile update through a CommunityTask,
 * reporting the outcome in toasts. The fragment is retained, so the request and its callback
 * survive activity recreation. onAttach hands them to the new activity, and onDetach cancels the
 * progress display and detaches the task from the old one. The host must be an Activity that
 * implements PasswordChangeView.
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
 * Retained fragment that changes the logged-in user's password (old password, new one and its
 * repeat) and keeps the request alive across configuration changes.
 */
public class PasswordChangeFragment extends Fragment {

    private Activity activity;
    private CommunityUrls urls;
    private ApiTask.ApiTaskListener callback;
    /**
     * Running request. It outlives the activity because the fragment is retained, and it is
     * cleared in onAttach once it has finished.
     */
    private CommunityTask request;
    private PasswordChangeView listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields, including request and callback, when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The cast turns a host without PasswordChangeView into a clear error message.
            listener = (PasswordChangeView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PasswordChangeView");
        }
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " has to extend from Activity");
        }
        // Rebuilt on each attach from the new context.
        urls = new CommunityUrls(context);
        if (request != null) {
            // Points the running request at the new activity. A request that has already finished
            // is then dropped, so it is not reattached again.
            request.reattach(activity, urls, callback);
            if (request.isFinished()) {
                request = null;
            }
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared so that callbacks arriving while detached do not reach an old
        // host.
        listener = null;
        if (request != null) {
            // Closes the progress display and unhooks the task from the outgoing activity.
            request.cancelProgress();
            request.detach();
        }
        super.onDetach();
    }

    /**
     * Same checks as AccountFragment.changePassword, in the same order; the old password must be
     * given too. On success the host is closed through onReadTerms.
     */
    public void changePassword(final Bundle form) {
        final String oldPassword = form.getString("oldPassword", "");
        final String password = form.getString("password", "");
        final String passwordRepeated = form.getString("passwordRepeated", "");

        // Checks run in order and only the first failure is shown. With new password "abc" and
        // repeat "abd", the message is the length one, not the mismatch one.
        if (oldPassword.length() == 0 || password.length() == 0 || passwordRepeated.length() == 0) {
            showMessage(R.string.Bitte_gib_die_noch_fehlenden_Daten_an_);
        }
        else if (password.length() < 8) {
            showMessage(R.string.Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_);
        }
        else if (!password.equals(passwordRepeated)) {
            showMessage(R.string.Die_beiden_Passwoerter_stimmen_nicht_ueberein_);
        }
        else {
            callback = new ApiTask.ApiTaskListener() {

                @Override
                public void onStarted() {
                    // Success is reported as soon as the request reports its start.
                    showMessage(R.string.Das_neue_Passwort_wurde_erfolgreich_gesetzt_);
                    if (listener != null) {
                        listener.onReadTerms();
                    }
                }

                @Override
                public void onError(ApiResult result) {
                    // CHANGE_PASSWORD supplies the fallback message when the server text names no
                    // known error.
                    final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.CHANGE_PASSWORD, result);
                    showMessage(error.getMessageResId());
                }
            };
            // Replaces any earlier request reference with this one.
            request = new CommunityTask(activity, urls, callback);
            request.setProgressMessage(R.string._Verarbeite_____);
            // The whole form bundle, including oldPassword, goes out as the profile update.
            request.updateProfileData(form);
        }
    }

    private void showMessage(int messageResId) {
        // Messages are dropped when no activity has been set.
        if (activity != null) {
            Toast.makeText(activity, messageResId, Toast.LENGTH_LONG).show();
        }
    }
}
