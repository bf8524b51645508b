/*
 * Shows a fixed layout. Only on first creation, and only when a listener is present, it schedules
 * one quiet login with the login data argument, or with an empty Waypoint when none was passed.
 * After recreation no login is started again.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.eggental.R;

import de.mirorix.model.Waypoint;

/**
 * Shown after an activation link or with kept login data: logs in once with the "loginData"
 * argument through the quiet login (selectItem), whose failure leads to the login form.
 */
public class ActivateFragment extends CommunityFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_activate_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state means this fragment existed before, so the login is not repeated.
        if (savedInstanceState == null && listener != null) {
            final Waypoint loginData = getArguments().getParcelable("loginData");
            // Posted: unusable login data leads to the login form at once, which can't replace
            // this fragment while it is still being added.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment may have lost its listener between
                    // posting and running.
                    if (listener != null) {
                        // A missing argument is replaced by an empty Waypoint, which the quiet
                        // login cannot use.
                        listener.selectItem(loginData != null ? loginData : new Waypoint());
                    }
                }
            });
        }
    }
}
