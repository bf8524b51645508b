/*
 * Screen shown while the account still waits for its email activation. One button asks the host to
 * send the activation email again, and the other returns to the login form. Both go through the
 * inherited listener.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

/**
 * Waits for the account to be activated by email, after a registration or a login into an account
 * not yet active: sends the activation email again (showHelp) or leads to the login (showEmpty).
 */
public class LoadingFragment extends CommunityFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView view = InflatedView.inflate(R.layout.community_loading_fragment, inflater, container);

        view.findView(R.id.loading_resend_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null while detached, so clicks are then ignored.
                if (listener != null) {
                    // showHelp is the host's resend action here.
                    listener.showHelp();
                }
            }
        });
        view.findView(R.id.loading_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Returns to the login form.
                    listener.showEmpty();
                }
            }
        });
        return view.getView();
    }
}
