/*
 * Login form whose entries travel to and from the host in a Waypoint. The email is kept as the
 * label, the password as the note and the keep choice as enabled. The form is prefilled from the
 * arguments only when first created. On a login click it builds a fresh Waypoint from the fields
 * and hands it to the listener, whose other methods lead to the password reset and the
 * registration.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

import de.mirorix.model.Waypoint;

/**
 * Login form, filled from the "loginData" argument: email (label), password (note) and whether the
 * login data is kept (enabled). Leads on to the password reset (showList) and the registration
 * (onReadTerms).
 */
public class LoginFragment extends CommunityFragment {

    /**
     * Set in onCreateView and read when the login button is clicked.
     */
    private EditText emailEdit;
    private EditText passwordEdit;
    private CheckBox keepCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView view = InflatedView.inflate(R.layout.community_login_fragment, inflater, container);
        emailEdit = view.findEditText(R.id.login_email_edit);
        passwordEdit = view.findEditText(R.id.login_password_edit);
        keepCheckBox = view.findView(R.id.login_keep_checkbox);

        // Only on first creation; after recreation the views restore the user's typed input
        // themselves, and prefilling would overwrite it.
        if (savedInstanceState == null && getArguments() != null) {
            Waypoint loginData = getArguments().getParcelable("loginData");
            // Missing login data leaves the fields empty and the checkbox unchanged.
            if (loginData != null) {
                emailEdit.setText(loginData.getLabel());
                passwordEdit.setText(loginData.getNote());
                keepCheckBox.setChecked(loginData.isEnabled());
            }
        }

        view.findView(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // hideItem receives the login data and performs the login.
                    listener.hideItem(getLoginData());
                }
            }
        });
        view.findView(R.id.login_forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showList();
                }
            }
        });
        view.findView(R.id.login_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReadTerms();
                }
            }
        });
        return view.getView();
    }

    /**
     * Builds a new Waypoint on each click, so the values the host receives are not changed by
     * later edits in the form.
     */
    private Waypoint getLoginData() {
        Waypoint loginData = new Waypoint();
        loginData.setLabel(emailEdit.getText().toString());
        loginData.setNote(passwordEdit.getText().toString());
        loginData.setEnabled(keepCheckBox.isChecked());
        return loginData;
    }
}
