/*
 * Abstract fragment that hosts one WebView with JavaScript enabled, whose page client is a
 * presenter built by the subclass. The presenter is created once in onCreate from the toolbar
 * activity and registered as title listener. Each onCreateView then attaches it as WebViewClient
 * to a new WebView inside a plain FrameLayout. The WebView pauses and resumes with the fragment
 * and is destroyed in onDestroy.
 */
package de.mirorix.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import de.mirorix.navigation2.ToolbarActivity;
import de.mirorix.helpers.BasePageClient;

public abstract class BaseWebFragment<T extends BasePageClient> extends BaseFragment implements BasePageClient.TitleListener {

    private T presenter;
    private WebView webView;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = createPresenter(getToolbarActivity());
        this.presenter.setTitleListener(this);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FrameLayout layout = new FrameLayout(getContext());

        // When the view is rebuilt without a new onCreate, the previous WebView is still held, so
        // it is destroyed before being replaced.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(getContext());
        webView.setWebViewClient(presenter);
        webView.getSettings().setJavaScriptEnabled(true);

        layout.addView(webView);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having run; webView is null only before the first view or after
        // onDestroy.
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    protected abstract T createPresenter(ToolbarActivity activity);

    protected T getPresenter() {
        return presenter;
    }

    protected WebView getWebView() {
        return webView;
    }
}
