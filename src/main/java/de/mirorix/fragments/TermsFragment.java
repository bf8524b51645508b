package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendelix.eggental.R;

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
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		WebView webView = new WebView(getContext());
		webView.loadUrl("file:///android_asset/agb.html");
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		boolean hideAccept = getArguments() != null && getArguments().getBoolean("key_hide_accept", false);
		if (!hideAccept) {
			Button acceptButton = new Button(getContext());
			acceptButton.setText(R.string.Akzeptieren);
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof TermsListener) {
						((TermsListener) getActivity()).onAcceptTerms();
					}
				}
			});
			layout.addView(acceptButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return layout;
	}
}
