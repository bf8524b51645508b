/*
 * Collects the old password and the new one twice, and hands them as one Bundle to the host
 * activity, which must implement PasswordChangeView. The host is bound in onAttach and dropped in
 * onDetach. A click on the button reaches onPasswordSubmit only while a host is bound.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

/**
 * Form for changing the password: the old one, the new one and its repeat, under the keys
 * PasswordChangeFragment.changePassword reads; the host PasswordChangeView gets it through
 * onPasswordSubmit.
 */
public class PasswordHintFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; while it is null, clicks on the
     * button do nothing.
     */
    private PasswordChangeView listener;
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText passwordRepeatedEdit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PasswordChangeView) context;
        } catch (ClassCastException e) {
            // Rethrown with the context's description, so a host without the interface fails when
            // the fragment attaches rather than on the first click.
            throw new ClassCastException(context.toString() + " must implement PasswordChangeView");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps a late click from calling an activity the fragment has
        // left.
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView view = InflatedView.inflate(R.layout.community_passwordhint_fragment, inflater, container);
        oldPasswordEdit = view.findEditText(R.id.password_old_edit);
        passwordEdit = view.findEditText(R.id.password_new_edit);
        passwordRepeatedEdit = view.findEditText(R.id.password_new_repeat_edit);

        view.findView(R.id.password_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Bundle form = new Bundle();
                    // The texts are sent as typed, without trimming, and nothing here checks that
                    // the two new passwords match.
                    form.putString("oldPassword", oldPasswordEdit.getText().toString());
                    form.putString("password", passwordEdit.getText().toString());
                    form.putString("passwordRepeated", passwordRepeatedEdit.getText().toString());
                    listener.onPasswordSubmit(form);
                }
            }
        });
        return view.getView();
    }
}
