/*
 * Takes a new password and its repeat, and sends them to the listener's restoreState together with
 * every value from the fragment arguments.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

/**
 * New password and its repeat for a password-reset link; the arguments carry the link's "hash",
 * and the filled form goes to restoreState.
 */
public class ResetPasswordFragment extends CommunityFragment {

    private EditText passwordEdit;
    private EditText passwordRepeatedEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView view = InflatedView.inflate(R.layout.community_resetpassword_fragment, inflater, container);
        passwordEdit = view.findEditText(R.id.reset_password_edit);
        passwordRepeatedEdit = view.findEditText(R.id.reset_password_repeat_edit);

        view.findView(R.id.reset_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Copying leaves the fragment's own arguments unchanged while the copy gains
                    // the two password entries; a "password" or "passwordRepeated" already in the
                    // arguments is overwritten.
                    Bundle form = new Bundle(getArguments());
                    // The passwords are sent as typed, without trimming.
                    form.putString("password", passwordEdit.getText().toString());
                    form.putString("passwordRepeated", passwordRepeatedEdit.getText().toString());
                    listener.restoreState(form);
                }
            }
        });
        return view.getView();
    }
}
