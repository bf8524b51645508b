/*
 * Registration form with first and last name, email, the password twice and a subscribe flag,
 * pre-filled from the fragment arguments when it is first created. The button gathers all six
 * values into a fresh Bundle through getFormData. It passes that same Bundle first to showDetails
 * and then to showFilters on the listener inherited from CommunityFragment.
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

/**
 * Registration form with the keys of LoginState.getFormData, filled from the arguments. The form
 * is stored (showDetails) and then validated (showFilters).
 */
public class RegisterFragment extends CommunityFragment {

    private EditText firstnameEdit;
    private EditText lastnameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText passwordRepeatedEdit;
    private CheckBox subscribeCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView view = InflatedView.inflate(R.layout.community_register_fragment, inflater, container);
        firstnameEdit = view.findEditText(R.id.register_firstname_edit);
        lastnameEdit = view.findEditText(R.id.register_lastname_edit);
        emailEdit = view.findEditText(R.id.register_email_edit);
        passwordEdit = view.findEditText(R.id.register_password_edit);
        passwordRepeatedEdit = view.findEditText(R.id.register_password_repeat_edit);
        subscribeCheckBox = view.findView(R.id.register_subscribe_checkbox);

        // Fills only on first creation: after a recreation savedInstanceState is non-null and the
        // fields keep their restored text instead of being reset to the arguments.
        if (savedInstanceState == null && getArguments() != null) {
            Bundle form = getArguments();
            // A missing string key yields null, and a missing "subscribe" yields false, which
            // leaves the box unchecked.
            firstnameEdit.setText(form.getString("firstname"));
            lastnameEdit.setText(form.getString("lastname"));
            emailEdit.setText(form.getString("email"));
            passwordEdit.setText(form.getString("password"));
            passwordRepeatedEdit.setText(form.getString("passwordRepeated"));
            subscribeCheckBox.setChecked(form.getBoolean("subscribe"));
        }

        view.findView(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Bundle form = getFormData();
                    // Both calls receive the same Bundle object, so anything showDetails puts into
                    // it is seen by showFilters.
                    listener.showDetails(form);
                    listener.showFilters(form);
                }
            }
        });
        return view.getView();
    }

    /**
     * Writes the same keys the arguments are read with, so a form passed back in as arguments
     * refills every field.
     */
    private Bundle getFormData() {
        Bundle form = new Bundle();
        form.putString("firstname", firstnameEdit.getText().toString());
        form.putString("lastname", lastnameEdit.getText().toString());
        form.putString("email", emailEdit.getText().toString());
        form.putString("password", passwordEdit.getText().toString());
        form.putString("passwordRepeated", passwordRepeatedEdit.getText().toString());
        form.putBoolean("subscribe", subscribeCheckBox.isChecked());
        return form;
    }
}
