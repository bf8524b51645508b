/*
 * A WebView subclass that inflates a layout holding a confirm button and an inner WebView into
 * itself, then redirects client setup, content loading and click listeners to those children.
 * Content therefore appears in the inner view, and a click listener reacts only to the button.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

public class ConfirmWebView extends WebView
{
  private Button button;
  private WebView webView;

  public ConfirmWebView(final Context context)
  {
    super(context);

    // Attributes are not read here, so the button keeps the text from its layout.
    inflateLayout(context);
  }

  public ConfirmWebView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);

    initWithAttributes(context, attrs);
  }

  public ConfirmWebView(final Context context, final AttributeSet attrs, final int defStyle)
  {
    super(context, attrs, defStyle);

    initWithAttributes(context, attrs);
  }

  // region Override WebView methods

  @Override
  public void setWebViewClient(final WebViewClient client)
  {
    // Delegated to the inner view, which only exists once inflateLayout has run.
    webView.setWebViewClient(client);
  }

  @Override
  public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding, final String historyUrl)
  {
    webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
  }

  @Override
  public void loadUrl(final String url)
  {
    webView.loadUrl(url);
  }

  @Override
  public void setOnClickListener(final View.OnClickListener listener)
  {
    // Registers the listener on the confirm button, not on this view.
    button.setOnClickListener(listener);
  }

  // endregion

  // region Inflate

  private void initWithAttributes(final Context context, final AttributeSet attrs)
  {
    // Inflation comes first because the button text below is applied to the inflated button.
    inflateLayout(context);

    final TypedArray ta = getContext().obtainStyledAttributes(attrs, de.mirorix.resources.R.styleable.Common);
    // Index 6 of the shared Common styleable; the layout text stays when it is absent.
    final String buttonText = ta.getString(6);
    ta.recycle();

    if (buttonText != null)
    {
      button.setText(buttonText);
    }
  }

  private void inflateLayout(final Context context)
  {
    // Inflated with this view as parent, and both children are found through the inflated result.
    final InflatedView inflatedView = InflatedView.inflateWithContext(R.layout.confirm_webview, context, this);
    button = (Button)inflatedView.findView(R.id.confirm_button);
    webView = (WebView)inflatedView.findView(R.id.content_webview);
  }

  // endregion
}
