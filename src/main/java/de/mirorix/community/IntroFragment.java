/*
 * Entry screen of the community area: its two buttons hand the user's choice to the host listener,
 * which switches to the login or the registration.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

/**
 * First community screen: leads to the login (showEmpty) or to the registration (onReadTerms).
 */
public class IntroFragment extends CommunityFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView view = InflatedView.inflate(R.layout.community_intro_fragment, inflater, container);

        view.findView(R.id.intro_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null while the fragment is not attached to a host; the click
                // is then ignored.
                if (listener != null) {
                    listener.showEmpty();
                }
            }
        });
        view.findView(R.id.intro_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onReadTerms starts the registration path.
                if (listener != null) {
                    listener.onReadTerms();
                }
            }
        });
        return view.getView();
    }
}
