/*
 * Holds the registration form as a Bundle and the login credentials as a Waypoint whose label and
 * note carry email and password, and can be written to a Parcel. The credentials are loaded lazily
 * from the community preferences, and every save writes them back there. restoreLoginData moves
 * email and password from the form into new credentials and clears the form.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.Services;
import de.mirorix.model.Waypoint;

public class LoginState implements Parcelable {

    /**
     * Null until setFormData; getFormData then supplies a blank form instead.
     */
    private Bundle formData;
    private Waypoint loginData;

    protected LoginState() {
    }

    protected LoginState(Parcel in) {
        formData = in.readBundle();
        loginData = in.readParcelable(Waypoint.class.getClassLoader());
    }

    public void setFormData(final Bundle data) {
        formData = data;
    }

    /**
     * Returns the stored bundle itself, so changes to it change this state; otherwise a new bundle
     * with empty strings and subscribe set to false.
     */
    public Bundle getFormData() {
        final Bundle data;
        if (formData != null) {
            data = formData;
        }
        else {
            data = new Bundle();
            data.putString("firstname", "");
            data.putString("lastname", "");
            data.putString("email", "");
            data.putString("password", "");
            data.putString("passwordRepeated", "");
            data.putBoolean("subscribe", false);
        }
        return data;
    }

    public void clearLoginData() {
        loginData = null;
    }

    public void saveLoginData(final Waypoint data) {
        loginData = data;
        Services.getCommunityPreferences().save(loginData);
    }

    /**
     * Loads from the preferences only while the field is null; clearLoginData forces a reload on
     * the next call.
     */
    public Waypoint getLoginData() {
        if (loginData == null) {
            loginData = Services.getCommunityPreferences().load();
        }
        return loginData;
    }

    /**
     * Only the credentials go into the bundle, not formData; this call may load them from the
     * preferences.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("loginData", getLoginData());
        return bundle;
    }

    public static final Creator<LoginState> CREATOR = new Creator<LoginState>() {

        @Override
        public LoginState createFromParcel(Parcel in) {
            return new LoginState(in);
        }

        @Override
        public LoginState[] newArray(int size) {
            return new LoginState[size];
        }
    };

    /**
     * Empties only the note, which holds the password, keeps the label and persists the result.
     */
    public void clearPassword() {
        Waypoint data = getLoginData();
        data.setNote("");
        saveLoginData(data);
    }

    /**
     * Prepares the form changePassword expects: the hash plus empty password fields.
     */
    public Bundle bundleForHash(final String hash) {
        Bundle result = new Bundle();
        result.putString("hash", hash);
        result.putString("password", "");
        result.putString("passwordRepeated", "");
        return result;
    }

    /**
     * Without formData an empty Waypoint is saved, which replaces the stored credentials.
     */
    public void restoreLoginData() {
        loginData = new Waypoint();
        if (formData != null) {
            loginData.setLabel(formData.getString("email"));
            loginData.setNote(formData.getString("password"));
            formData = null;
        }
        saveLoginData(loginData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order, bundle then Waypoint, must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(formData);
        dest.writeParcelable(loginData, flags);
    }
}
