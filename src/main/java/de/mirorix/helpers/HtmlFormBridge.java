/*
 * Fills the form in a WebView and reads it back by running one generated script per element, each
 * keyed by the element's id. The instance registers itself as the JavaScript object EXTRACT. Each
 * extraction script calls read exactly once, with the element's value or with null, so read can
 * count the answers and call the callback after the last one. Values that are read are stored as
 * collected values and copied into a single result intent.
 */
package de.mirorix.helpers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import de.mirorix.application.Services;
import de.mirorix.model.TypedValue2;
import de.mirorix.model.TypedValue2.ValueType;

import java.util.List;

/**
 * Bridge between the form elements of a web view page and Android. It fills the elements with
 * stored values and reads their values back into an intent through a JavaScript interface.
 */
public class HtmlFormBridge {

	private List<TypedValue2> elements;
    /**
     * Number of read calls since the last extractData, compared with elements.size() to detect the
     * last answer.
     */
    private int extractedCount;
    private HtmlFormBridge.ExtractionCallback callback;
    /**
     * Created once and never cleared, so extras from earlier extractions stay in it.
     */
    private Intent resultIntent;

	public HtmlFormBridge(WebView webView, Bundle bundle) {
		// This name must match the window.EXTRACT calls built in buildExtractScript.
		webView.addJavascriptInterface(this, "EXTRACT");

        this.elements = bundle.getParcelableArrayList("htmlElementsList");
        this.resultIntent = new Intent();
    }
	
	public void fillData(WebView webView) {
		for (TypedValue2 element : elements) {
			runScript(webView, buildFillScript(element));
		}
	}

	public void extractData(WebView webView) {
        extractedCount = 0;
		for (TypedValue2 element : elements) {
			runScript(webView, buildExtractScript(element.getType(), element.getName()));
		}
	}

    public void extractData(WebView webView, ExtractionCallback callback) {
        this.callback = callback;
        extractData(webView);
    }

	@JavascriptInterface
	public void read(String type, String name, String value) {
		AppLog.debug(getClass(), type + " " + name + " " + (value != null ? value : "null"));

		if (value != null) {
			Services.getCollectionPreferences().setCollectedValue(name, value);

            // Types other than STRING and BOOL are stored as collected values but are not put into
            // the intent.
            switch (ValueType.valueOf(type)) {
			case STRING:
				resultIntent.putExtra(name, value);
				break;
			case BOOL:
                // Any value other than exactly "true" becomes false.
                resultIntent.putExtra(name, value.equals("true"));
                break;
			}
		}

        // Null values are counted too, so a missing element still completes the extraction. With
        // an empty element list no script runs and the callback is never called.
        if (++extractedCount >= elements.size()) {
            if (callback != null) {
                callback.onDataExtracted(resultIntent);
            }
        }
	}
	
	@SuppressLint("NewApi")
	private static void runScript(WebView webView, String script) {
        // evaluateJavascript exists from KitKat on; older versions run the script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        }
		else {
            webView.loadUrl("javascript:" + script);
        }
	}

	private String buildFillScript(TypedValue2 element) {
		// The stored value is inserted as written, so it is evaluated as a JavaScript expression
		// in the assignment.
		String script = String.format("var element = document.getElementById('%s'); if (element != null) { element.%s=%s; }",
						element.getName(), element.getType().getAttribute(),
						Services.getCollectionPreferences().valueFor(element));
		AppLog.debug(getClass(), script);
		return script;
	}
	
	private String buildExtractScript(ValueType type, String name) {
		String script = String.format("var element = document.getElementById('%s'); if (element != null) { window.%s.read('%s','%s',element.%s); } else { window.%s.read('%s','%s',null); }",
				name, "EXTRACT", type.name(), name, type.getAttribute(),
				"EXTRACT", type.name(), name);
		AppLog.debug(getClass(), script);
		return script;
	}


    public static interface ExtractionCallback {
        void onDataExtracted(Intent result);
    }
}
