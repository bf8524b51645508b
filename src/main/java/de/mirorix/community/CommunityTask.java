/*
 * Runs the community account and condition requests of an activity as one background API task.
 * Each public action first installs a result callback and then hands one ApiRequest to
 * executeRequest, and doInBackground sends the first request through the CommunityUrls executor.
 * The callbacks do the local follow-up work, such as caching a profile or refreshing or removing
 * cached data. Then they pass the response to handleResponse so the attached listener is told.
 * reattach and detach let a retained owner move the task between activity instances.
 */
package de.mirorix.community;

import android.app.Activity;
import android.os.Bundle;

import com.zendelix.async.ThreadUtils;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.ApiTask;
import de.mirorix.api.BasketManager;
import de.mirorix.api.BasketRepository;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.sync.SyncManager;

import org.json.JSONObject;

public class CommunityTask extends ApiTask {

    private CommunityUrls urls;
    /**
     * Created in both constructors from the application context, so saving or clearing cached
     * profile data does not depend on an attached activity.
     */
    private ProfileManager profileManager;

    public CommunityTask(Activity activity, CommunityUrls urls) {
        this(activity, urls, null);
    }

    public CommunityTask(Activity activity, CommunityUrls urls, ApiTaskListener callback) {
        super(activity, callback);
        this.urls = urls;
        profileManager = new ProfileManager(MyApplication.getAppContext());
    }

    /**
     * Binds the task to a new activity and listener. A running task shows its progress again, and
     * a finished one delivers its stored result at once, so an owner that was away still receives
     * it; other statuses do nothing more.
     */
    public void reattach(Activity activity, CommunityUrls urls, ApiTaskListener callback) {
        super.attach(activity, callback);
        this.urls = urls;
        switch (getStatus()) {
            case RUNNING:
                scheduleProgress();
                break;
            case FINISHED:
                deliverResult();
        }
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    /**
     * Detach the listener
     */
    @Override
    public void detach() {
        // Drops the urls reference together with the listener; reattach sets it again.
        super.detach();
        urls = null;
    }

    /**
     * Login über UserName bzw. Password
     *
     * @param username
     * @param password
     */
    public void signUp(final String username, String password) {
        // The callback is installed before executeRequest because it decides what happens with the
        // response; each action replaces the callback of the previous one.
        setResultCallback(new ResultCallback<ApiResponse>() {

            @Override
            public void onResult(ApiResponse result) {
                // Only a response with JSON counts as a login. Then the login data is stored, all
                // sync is enabled and started, and the profile is fetched in the background, which
                // also caches it through ProfileManager. handleResponse runs in every case, so
                // errors still reach the listener.
                if (result.hasJson()) {
                    // update SignUpData
                    Services.getCommunityManager().setLoginData(username, result.getJson());

                    // start sync
                    SyncManager.enableAllSync();
                    SyncManager.requestSyncAll();

                    // load user profile
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            new ProfileManager(MyApplication.getAppContext()).getProfile();
                        }
                    });
                }

                handleResponse(result);
            }
        });

        ApiRequest request = ApiRequest.post(urls.loginUrl(), CommunityJsonBuilder.buildLogin(username, password));
        executeRequest(request);
    }

    /**
     * Abmelden des aktuellen Benutzers
     */
    public void logout() {
        // Sync is turned off and the callback cleared before the request, so the server's answer
        // is ignored. The local user data and synchronized basket entries are cleared in the
        // background right away, without waiting for the logout request.
        SyncManager.disableAllSync();
        setResultCallback(null);

        // Logout from server! Local results are not of interest!
        ApiRequest request = ApiRequest.post(urls.logoutUrl(), CommunityJsonBuilder.buildToken());
        executeRequest(request);

        // delete local user data
        final BasketRepository repository = BasketManager.getRepository(MyApplication.getAppContext());
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Services.getCommunityManager().clearUserData();
                repository.clearSynchronized();
            }
        });
    }

    /**
     * Start password reset
     *
     * @param username
     */
    public void requestPasswordReset(String username, String appName) {
        handleDefaultResult();
        // Posts to a fixed relative path instead of a CommunityUrls address; appName goes into the
        // request body.
        ApiRequest request = ApiRequest.post("community/resetpasswordmail", CommunityJsonBuilder.buildResetPassword(username, appName));
        executeRequest(request);
    }

    /**
     * Aktualisiert die Daten des aktuellen Benutzers
     *
     * @param params
     */
    public void updateUserData(String username, Bundle params) {
        handleDefaultResult();
        ApiRequest request = ApiRequest.post(urls.changePasswordUrl(username), CommunityJsonBuilder.buildNewPassword(params));
        executeRequest(request);
    }

    /**
     * Sende ein spezielles JSON
     *
     * @param data
     */
    public void sendJson(JSONObject data) {
        handleDefaultResult();
        // Posts the caller's JSON unchanged to the register address.
        ApiRequest request = ApiRequest.post(urls.registerUrl(), data);
        executeRequest(request);
    }

    /**
     * Sende ein spezielles JSON
     *
     * @param data
     */
    public void resendActivationEmail(JSONObject data) {
        handleDefaultResult();
        ApiRequest request = ApiRequest.post("community/resendactivationemail", data);
        executeRequest(request);
    }

    /**
     * @param params
     */
    public void updateProfileData(Bundle params) {
        handleDefaultResult();
        ApiRequest request = ApiRequest.post(urls.userChangePasswordUrl(), CommunityJsonBuilder.buildChangePassword(params));
        executeRequest(request);
    }

    public void register(UserProfile newData, UserProfile previousData) {
        setResultCallback(new ResultCallback<ApiResponse>() {

            @Override
            public void onResult(ApiResponse result) {
                if (result.hasJson()) {
                    // On a JSON response the returned profile is parsed and written to the profile
                    // cache before the listener hears of the result.
                    profileManager.saveProfile(result);
                }
                handleResponse(result);
            }
        });
        ApiRequest request = ApiRequest.put(urls.userUrl(), CommunityJsonBuilder.buildProfile(newData, previousData));
        executeRequest(request);
    }

    public void deleteProfileImage() {
        setResultCallback(new ResultCallback<ApiResponse>() {

            @Override
            public void onResult(ApiResponse result) {
                // The cached profile loses its image id only after the server confirms the delete;
                // a failed request leaves the cache as it was. The background delete below follows
                // the same rule.
                if (result.isSuccess()) {
                    profileManager.clearImage();
                }
                handleResponse(result);
            }
        });
        ApiRequest request = ApiRequest.delete(urls.profileImageUrl());
        executeRequest(request);
    }

    public void deleteProfileBackground() {
        setResultCallback(new ResultCallback<ApiResponse>() {

            @Override
            public void onResult(ApiResponse result) {
                if (result.isSuccess()) {
                    profileManager.clearBackground();
                }
                handleResponse(result);
            }
        });
        ApiRequest request = ApiRequest.delete(urls.backgroundImageUrl());
        executeRequest(request);
    }

    public void saveCondition(final Condition condition) {
        setResultCallback(new ResultCallback<ApiResponse>() {

            @Override
            public void onResult(ApiResponse result) {
                // After a successful save, the cached data for the condition's website is
                // refreshed if it has one.
                if (result.isSuccess() && condition.hasWebsite()) {
                    ApiClient.getInstance(MyApplication.getAppContext()).refresh(condition.getWebsite());
                }
                handleResponse(result);
            }
        });
        ApiRequest request = ApiRequest.put(urls.conditionsUrl(),
                CommunityJsonBuilder.buildPoi(condition));
        executeRequest(request);
    }

    public void deleteCondition(final String conditionId) {
        setResultCallback(new ResultCallback<ApiResponse>() {

            @Override
            public void onResult(final ApiResponse result) {
                // On success the cached condition is removed through ThreadUtils.runAsync, and
                // handleResponse runs only in the follow-up action, so the listener sees the
                // result after the local removal. On failure it is told at once.
                if (result.isSuccess()) {
                    ThreadUtils.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            ApiClient.getInstance(MyApplication.getAppContext()).removeCondition(conditionId);
                        }
                    }, new ThreadUtils.Action() {
                        @Override
                        public void run2() {
                            handleResponse(result);
                        }
                    });
                } else {
                    handleResponse(result);
                }
            }
        });
        ApiRequest request = ApiRequest.delete(urls.conditionUrl(conditionId));
        executeRequest(request);
    }

    public void deleteConditionLocal(final String conditionId) {
        setResultCallback(new ResultCallback<ApiResponse>() {
            @Override
            public void onResult(final ApiResponse result) {
                // Sends the delete to the tour address for this id and, on success, refreshes the
                // cached entry for the same id instead of removing it before telling the listener.
                if (result.isSuccess()) {
                    ThreadUtils.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            ApiClient.getInstance(MyApplication.getAppContext()).refresh(conditionId);
                        }
                    }, new ThreadUtils.Action() {
                        @Override
                        public void run2() {
                            handleResponse(result);
                        }
                    });
                } else {
                    handleResponse(result);
                }
            }
        });
        ApiRequest request = ApiRequest.delete(urls.tourUrl(conditionId));
        executeRequest(request);
    }

    public void saveConditionDetail(final ConditionDetail detail) {
        setResultCallback(new ResultCallback<ApiResponse>() {

            @Override
            public void onResult(ApiResponse result) {
                // The request URL is built from detail.getId(); the cache refresh afterwards is
                // done only for a detail that has an id.
                if (result.isSuccess() && detail.hasId()) {
                    ApiClient.getInstance(MyApplication.getAppContext()).refresh(detail.getId());
                }
                handleResponse(result);
            }
        });
        ApiRequest request = ApiRequest.put(urls.conditionCommentUrl(detail.getId())
                , CommunityJsonBuilder.buildDetail(detail));

        executeRequest(request);
    }

    /**
     * Installs a callback that only forwards the response to handleResponse; the plain actions
     * above call it before sending.
     */
    protected void handleDefaultResult() {
        setResultCallback(new ResultCallback<ApiResponse>() {

            @Override
            public void onResult(ApiResponse result) {
                handleResponse(result);
            }
        });
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are cast to ApiRequest[]; performRequest sends only the first element through
        // urls.execute and returns its ApiResponse.
        return performRequest((ApiRequest[]) params);
    }

    protected ApiResponse performRequest(ApiRequest... param) {
        return urls.execute(param[0]);
    }

}
