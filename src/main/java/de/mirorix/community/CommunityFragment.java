/*
 * Base for community fragments that talk to their host as a CommunityView: listener is set in
 * onAttach and cleared in onDetach, so subclasses must null-check it. A host that does not
 * implement the interface makes attaching throw a ClassCastException.
 */
package de.mirorix.community;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class CommunityFragment extends Fragment {

    protected CommunityView listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (CommunityView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ICommunityActionListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

}
