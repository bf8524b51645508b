/*
 * Builds the terms view in code and loads the page from the app's assets. It either hides the
 * accept button or sets a click listener that tells the host; a host that is not a TermsListener
 * gets no call.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.eggental.R;

import de.mirorix.views.ConfirmWebView;

/**
 * Shows the general terms (the bundled page agb.html) with an accept button, which the argument
 * "key_hide_accept" hides. Accepting is reported to the hosting activity when it is a
 * TermsListener.
 */
public class TermsFragment extends BaseFragment {

	public interface TermsListener {
		void onAcceptTerms();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ConfirmWebView: the page above its accept button (layout confirm_webview)
		ConfirmWebView webView = new ConfirmWebView(getContext());
		webView.loadUrl("file:///android_asset/agb.html");

		// Missing arguments count as false, so the accept button shows by default.
		boolean hideAccept = getArguments() != null && getArguments().getBoolean("key_hide_accept", false);
		if (hideAccept) {
			webView.findViewById(R.id.confirm_button).setVisibility(View.GONE);
		} else {
			webView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof TermsListener) {
						((TermsListener) getActivity()).onAcceptTerms();
					}
				}
			});
		}
		return webView;
	}
}
