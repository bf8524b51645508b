/*
 * Retained fragment that reports to an AccountView and keeps one CommunityTask, reattached on
 * onAttach and detached on onDetach, as the other community fragments do. saveProfile sends the
 * profiles through register and calls showRegisterResult when its onStarted runs, or shows the
 * mapped message on error. fetchProfile starts a logout task with no listener.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiResult;
import de.mirorix.api.ApiTask;

public class ProfileUpdateFragment extends Fragment {

    private Activity activity;
    private CommunityUrls urls;
    private ApiTask.ApiTaskListener callback;
    private CommunityTask request;
    /**
     * Host as an AccountView; null while detached.
     */
    private AccountView listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (AccountView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ICommunityProfileActionListener");
        }
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " has to extend from Activity");
        }
        urls = new CommunityUrls(context);
        // A task started before recreation gets the new host and the stored callback, and is
        // dropped once finished.
        if (request != null) {
            request.reattach(activity, urls, callback);
            if (request.isFinished()) {
                request = null;
            }
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        // Cancels progress and detaches the task but keeps it for the next onAttach.
        if (request != null) {
            request.cancelProgress();
            request.detach();
        }
        super.onDetach();
    }

    /**
     * callback is cleared first so that a later onAttach does not hand the previous listener to
     * this listener-less logout task.
     */
    public void fetchProfile() {
        callback = null;
        request = new CommunityTask(activity, urls);
        request.logout();
    }

    /**
     * Unlike ProfileSaveFragment, no image deletion requests follow; onStarted ends the flow with
     * showRegisterResult.
     */
    public void saveProfile(final UserProfile profile, final UserProfile original) {
        callback = new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.showRegisterResult();
                }
            }

            @Override
            public void onError(ApiResult result) {
                final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.UPDATE_PROFILE, result);
                if (listener != null) {
                    listener.showMessage(error.getMessageResId());
                }
            }
        };
        request = new CommunityTask(activity, urls, callback);
        request.setProgressMessage(R.string._Wird_gespeichert____);
        request.register(profile, original);
    }


}
