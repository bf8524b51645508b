/*
 * One CommunityTask at a time lives in request with its callback, and is reattached across host
 * recreation as in AccountFragment. saveProfile sends both profiles through register; when its
 * onStarted runs, the deleted flags on the original profile's images decide which deletion
 * requests follow. If both images are deleted, both requests start back to back, and the second
 * overwrites request and callback, so only the background deletion is reattached after recreation.
 * Each deletion reports showRefresh on its own.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiResult;
import de.mirorix.api.ApiTask;

/**
 * Retained fragment that saves a profile, then runs follow-up requests for deleted images,
 * reporting to a RefreshView host.
 */
public class ProfileSaveFragment extends Fragment {

    private Activity activity;
    private CommunityUrls urls;
    private ApiTask.ApiTaskListener callback;
    private CommunityTask request;
    /**
     * Host as a RefreshView; null while detached, so every callback checks it.
     */
    private RefreshView listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (RefreshView) context;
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
     * The image flags of the original profile are read when onStarted runs, not when saveProfile
     * is called.
     */
    public void saveProfile(final UserProfile profile, final UserProfile original) {
        callback = new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                // follow-up requests only delete; a picked image went up with the profile
                if (original.getProfileImage().isDeleted() || original.getBackgroundImage().isDeleted()) {
                    // Both branches can run, which starts two requests and can call showRefresh
                    // twice.
                    if (original.getProfileImage().isDeleted()) {
                        saveBasicProfile();
                    }
                    if (original.getBackgroundImage().isDeleted()) {
                        saveAdditionalProfile();
                    }
                }
                else {
                    // No image deleted, so the save is complete here.
                    if (listener != null) {
                        listener.showRefresh();
                    }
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


    /**
     * Sends only deleteProfileImage and refreshes the host when its onStarted runs.
     */
    private void saveBasicProfile() {
        callback = new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.showRefresh();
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
        request.deleteProfileImage();
    }

    /**
     * Sends only deleteProfileBackground and refreshes the host when its onStarted runs.
     */
    private void saveAdditionalProfile() {
        callback = new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.showRefresh();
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
        request.deleteProfileBackground();
    }


}
