/*
 * Single email field, pre-filled from the label of the Waypoint stored under "loginData". Pressing
 * the button passes the trimmed text to the listener's showTitle.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

import de.mirorix.model.Waypoint;

/**
 * Asks for the email whose password is to be reset, filled from the "loginData" argument; the
 * email goes to showTitle.
 */
public class UserFragment extends CommunityFragment {

    private EditText emailEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView view = InflatedView.inflate(R.layout.community_user_fragment, inflater, container);
        emailEdit = view.findEditText(R.id.user_email_edit);

        // Pre-fills only on first creation, so text restored after a recreation is kept; a missing
        // "loginData" leaves the field empty.
        if (savedInstanceState == null && getArguments() != null) {
            Waypoint loginData = getArguments().getParcelable("loginData");
            if (loginData != null) {
                emailEdit.setText(loginData.getLabel());
            }
        }

        view.findView(R.id.user_reset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Surrounding spaces are cut, so " name " arrives as "name", and an empty
                    // field sends an empty string.
                    listener.showTitle(emailEdit.getText().toString().trim());
                }
            }
        });
        return view.getView();
    }
}
