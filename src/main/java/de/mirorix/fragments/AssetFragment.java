/*
 * Web fragment that loads a page from the app's assets once its view exists and passes page title
 * changes on to the activity. Its presenter is a PageLoadTracker built on the hosting
 * ToolbarActivity.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.view.View;

import de.mirorix.helpers.BasePageClient;
import de.mirorix.helpers.PageLoadTracker;
import de.mirorix.navigation2.ToolbarActivity;

/**
 * Shows the bundled page named by the argument "assetPath"; links on it go to the hosting
 * activity when that is a title listener.
 */
public class AssetFragment extends BaseWebFragment<PageLoadTracker> {

	@Override
	protected PageLoadTracker createPresenter(ToolbarActivity activity) {
		return new PageLoadTracker(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null && getArguments().getString("assetPath") != null) {
			getWebView().loadUrl("file:///android_asset/" + getArguments().getString("assetPath"));
		}
	}

	@Override
	public void onTitleChanged(String title) {
		if (getActivity() instanceof BasePageClient.TitleListener) {
			((BasePageClient.TitleListener) getActivity()).onTitleChanged(title);
		}
	}
}
