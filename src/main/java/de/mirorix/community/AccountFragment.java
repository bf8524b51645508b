/*
 * Runs the account actions of a community screen: login, quiet login, password reset and change,
 * registration checks, registration and resending activation. It does this inside a retained
 * fragment, so a running CommunityTask survives when the host is recreated. Each public action
 * first checks its input and reports problems through the attached CommunityView. When the input
 * passes, the action builds a new ApiTaskListener, stores it in callback, puts a new CommunityTask
 * in request and starts the call. onAttach hands the stored request and callback to the new host,
 * and onDetach cancels progress and detaches the task. register sends the registrationData that
 * validateRegistration last stored, and resendActivation sends the profileData stored by the last
 * login, loginAlternative or validateRegistration.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;

import de.mirorix.api.ApiResult;
import de.mirorix.api.ApiTask;
import de.mirorix.application.Services;
import de.mirorix.helpers.EmailValidator;
import de.mirorix.links.CommunityMenuHandler;
import de.mirorix.model.Waypoint;

import org.json.JSONObject;

public class AccountFragment extends Fragment {

    /**
     * Host cast to Activity in onAttach and passed to every new CommunityTask; onDetach clears
     * only listener, so this reference stays set while detached.
     */
    private Activity activity;
    private CommunityUrls urls;
    /**
     * Listener of the most recently started request, kept so onAttach can give it to the still
     * running task after recreation; every action overwrites it.
     */
    private ApiTask.ApiTaskListener callback;
    /**
     * Most recently started task, or null when none was started or onAttach found it finished;
     * starting another action replaces it without touching the previous task.
     */
    private CommunityTask request;
    /**
     * Null between onDetach and the next onAttach, so every callback checks it and then updates no
     * view.
     */
    private CommunityView listener;
    /**
     * Username JSON stored by login, loginAlternative or validateRegistration and later sent by
     * resendActivation.
     */
    private JSONObject profileData;
    /**
     * Registration JSON built by validateRegistration; register sends it as is, so it is null in
     * this instance until validation has passed once.
     */
    private JSONObject registrationData;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps request, callback and the stored JSON across configuration
        // changes; onAttach then wires them to the new host.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement CommunityView and extend Activity; either failed cast is
        // rethrown as a ClassCastException with a clearer message, so attaching fails.
        try {
            listener = (CommunityView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ICommunityActionListener");
        }
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " has to extend from Activity");
        }
        urls = new CommunityUrls(context);
        // A task that kept running while no host was attached gets the new activity, urls and the
        // stored callback. If it has already finished, it is dropped so later attaches do not
        // reattach it again.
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
        // The task loses its progress display and its host but stays in request, so the next
        // onAttach can reattach it.
        if (request != null) {
            request.cancelProgress();
            request.detach();
        }
        super.onDetach();
    }

    /**
     * Requires both label and note (hasLabelAndNote) and passes them to signUp. onStarted shows
     * settings only when the community manager reports logged in, and otherwise shows a
     * technical-problem message.
     */
    public void login(final Waypoint loginData) {
        if (!loginData.hasLabelAndNote()) {
            if (listener != null) {
                listener.showMessage(R.string.Bitte_gib_eine_Emailadresse_und_ein_Passwort_an);
            }
        }
        else {
            // Stored before the request starts, so a later resendActivation can use this username
            // even when the login fails.
            profileData = CommunityJsonBuilder.buildUsername(loginData.getLabel());

            callback = new ApiTask.ApiTaskListener() {

                @Override
                public void onStarted() {
                    if (listener != null) {
                        if (Services.getCommunityManager().isLoggedIn()) {
                            listener.showSettings();
                        }
                        else {
                            listener.showMessage(R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung);
                        }
                    }
                }

                @Override
                public void onError(ApiResult result) {
                    // The LOGIN action makes ErrorFactory map the result to a CommunityError; an
                    // ACCESS_LOCKED type switches to the map, and every other type shows its
                    // message.
                    final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.LOGIN, result);
                    if (listener != null) {
                        if (error.getErrorType() == CommunityError.ErrorType.ACCESS_LOCKED) {
                            listener.showMap();
                        }
                        else {
                            listener.showMessage(error.getMessageResId());
                        }
                    }
                }
            };
            request = new CommunityTask(activity, urls, callback);
            request.setProgressMessage(R.string._Verarbeite_____);
            request.signUp(loginData.getLabel(), loginData.getNote());
        }
    }

    /**
     * Same request as login, but quieter: unusable data (isUsable), a not-logged-in state after
     * onStarted and non-locked errors all just call refreshView instead of showing messages. It
     * also uses a different progress message.
     */
    public void loginAlternative(final Waypoint loginData) {
        if (!loginData.isUsable()) {
            if (listener != null) {
                listener.refreshView();
            }
        }
        else {
            profileData = CommunityJsonBuilder.buildUsername(loginData.getLabel());

            callback = new ApiTask.ApiTaskListener() {

                @Override
                public void onStarted() {
                    if (listener != null) {
                        if (!Services.getCommunityManager().isLoggedIn()) {
                            listener.refreshView();
                        }
                        else {
                            listener.showSettings();
                        }
                    }
                }

                @Override
                public void onError(ApiResult result) {
                    final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.LOGIN, result);
                    if (listener != null) {
                        if (error.getErrorType() == CommunityError.ErrorType.ACCESS_LOCKED) {
                            listener.showMap();
                        }
                        else {
                            listener.refreshView();
                        }
                    }
                }
            };
            request = new CommunityTask(activity, urls, callback);
            request.setProgressMessage(R.string.Anmeldung____);
            request.signUp(loginData.getLabel(), loginData.getNote());
        }
    }

    public void requestIntent() {
        // The runnable reads activity and listener when it runs, which can be after onDetach; a
        // null listener at that moment means no intent is handed over.
        ThreadUtils.runOnNewThread(new Runnable() {

            @Override
            public void run() {
                final Intent topFragmentActivity = CommunityMenuHandler.ownProfileIntent(activity);
                if (listener != null) {
                    listener.handleIntent(topFragmentActivity);
                }
            }
        });
    }

    /**
     * email must not be null, since length() is called on it. An empty email and an invalid one
     * get different messages, and emailConfirmed is not checked here but passed on to
     * requestPasswordReset.
     */
    public void resetPassword(final String email, final String emailConfirmed) {
        if (email.length() == 0) {
            if (listener != null) {
                listener.showMessage(R.string.Bitte_gib_eine_Emailadresse_an);
            }
        }
        else if (!EmailValidator.isValidEmail(email)) {
            if (listener != null) {
                listener.showMessage(R.string.Die_Emailadresse_ist_falsch);
            }
        }
        else {
            callback = new ApiTask.ApiTaskListener() {

                @Override
                public void onStarted() {
                    if (listener != null) {
                        // onStarted first switches to the tracks view and then shows the reset
                        // message.
                        listener.showTracks();
                        listener.showMessage(R.string.Passwort_zurueckgesetzt);
                    }
                }

                @Override
                public void onError(ApiResult result) {
                    final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.RESET_PASSWORD, result);
                    if (listener != null) {
                        listener.showMessage(error.getMessageResId());
                    }
                }
            };

            request = new CommunityTask(activity, urls, callback);
            request.setProgressMessage(R.string._Verarbeite_____);
            request.requestPasswordReset(email, emailConfirmed);
        }
    }

    /**
     * Reads hash, password and passwordRepeated from the form; the passwords default to "" so
     * missing keys lead to the missing-data message. The checks run in order: empty, shorter than
     * 8, not equal. For example, "abc12345" and "abc12346" pass the length check with 8 characters
     * but fail on equality. The whole form goes to updateUserData together with the hash.
     */
    public void changePassword(final Bundle form) {
        final String hash = form.getString("hash");
        final String password = form.getString("password", "");
        final String passwordRepeated = form.getString("passwordRepeated", "");

        if (password.length() == 0 || passwordRepeated.length() == 0) {
            if (listener != null) {
                listener.showMessage(R.string.Bitte_gib_die_noch_fehlenden_Daten_an_);
            }
        }
        else {
            if (password.length() < 8) {
                if (listener != null) {
                    listener.showMessage(R.string.Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_);
                }
            }
            else {
                if (!password.equals(passwordRepeated)) {
                    if (listener != null) {
                        listener.showMessage(R.string.Die_beiden_Passwoerter_stimmen_nicht_ueberein_);
                    }
                }
                else {
                    callback = new ApiTask.ApiTaskListener() {

                        @Override
                        public void onStarted() {
                            if (listener != null) {
                                listener.showLoading();
                                listener.showMessage(R.string.Das_neue_Passwort_wurde_erfolgreich_gesetzt_);
                            }
                        }

                        @Override
                        public void onError(ApiResult result) {
                            final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.CHANGE_PASSWORD, result);
                            if (listener != null) {
                                listener.showMessage(error.getMessageResId());
                            }
                        }
                    };
                    request = new CommunityTask(activity, urls, callback);
                    request.setProgressMessage(R.string._Verarbeite_____);
                    request.updateUserData(hash, form);
                }
            }
        }
    }

    /**
     * Checks the form locally and sends nothing. The order is names, then a valid email with a
     * non-empty password, then at least 8 characters, then equal passwords; "secret" with 6
     * characters stops at the length message. email and passwordRepeated have no defaults, and a
     * missing passwordRepeated makes equals fail, giving the mismatch message. A missing subscribe
     * reads as false. Only when every check passes are profileData and registrationData stored,
     * and the host is then notified through showCommunityError.
     */
    public void validateRegistration(final Bundle form, final String tracksUrl, final String photosUrl) {

        final String firstname = form.getString("firstname", "");
        final String lastname = form.getString("lastname", "");
        final String email = form.getString("email");
        final String password = form.getString("password", "");
        final String passwordRepeated = form.getString("passwordRepeated");
        final boolean subscription = form.getBoolean("subscribe");

        if (firstname.length() == 0 || lastname.length() == 0) {
            if (listener != null) {
                listener.showMessage(R.string.Bitte_gib_einen_Vor_und_Nachnamen_an_);
            }
        }
        else {
            if (!EmailValidator.isValidEmail(email) || password.length() == 0) {
                if (listener != null) {
                    listener.showMessage(R.string.Bitte_gib_eine_EMailadresse_und_ein_Passwort_für_dein_zendelix_com_Konto_an_);
                }
            }
            else {
                if (password.length() < 8) {
                    if (listener != null) {
                        listener.showMessage(R.string.Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_);
                    }
                }
                else {
                    if (!password.equals(passwordRepeated)) {
                        if (listener != null) {
                            listener.showMessage(R.string.Die_beiden_Passwoerter_stimmen_nicht_ueberein_);
                        }
                    }
                    else {
                        profileData = CommunityJsonBuilder.buildUsername(email);
                        registrationData = CommunityJsonBuilder.buildRegistration(firstname, lastname, email, password, subscription, tracksUrl, photosUrl);
                        if (listener != null) {
                            listener.showCommunityError();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the registrationData stored by validateRegistration without checking it again.
     */
    public void register() {
        callback = new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.showMap();
                }
            }

            @Override
            public void onError(ApiResult result) {
                final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.REGISTER, result);
                if (listener != null) {
                    // ALREADY_REGISTERED additionally calls onReadTerms; the message below is
                    // shown for every error type.
                    if (error.getErrorType() == CommunityError.ErrorType.ALREADY_REGISTERED) {
                        listener.onReadTerms();
                    }
                    listener.showMessage(error.getMessageResId());
                }
            }
        };
        request = new CommunityTask(activity, urls, callback);
        request.setProgressMessage(R.string._Verarbeite_____);
        request.sendJson(registrationData);
    }

    /**
     * Sends the stored profileData; onStarted confirms that the activation email was sent.
     */
    public void resendActivation() {
        callback = new ApiTask.ApiTaskListener() {

            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.showMessage(R.string.Die_Email_zur_Aktivierung_wurde_versendet_);
                }
            }

            @Override
            public void onError(ApiResult result) {
                final CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.ACTIVATION, result);
                if (listener != null) {
                    listener.showMessage(error.getMessageResId());
                }
            }
        };
        request = new CommunityTask(activity, urls, callback);
        request.setProgressMessage(R.string._Verarbeite_____);
        request.resendActivationEmail(profileData);
    }
}
