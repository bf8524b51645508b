/*
 * Shows a help page for QR scanning in a web view and, when the page is tapped, asks for the
 * camera permission and then opens QRCodeScannerActivity. The page is rendered from the HTML
 * template named in the nested HelpTemplate, whose populate fills it with localized hint strings.
 */
package de.mirorix.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

import de.mirorix.application.PermissionRequester;
import de.mirorix.navigation2.FragmentContainerActivity;
import de.mirorix.webview.WebViewRenderer;

public class QRCodeHelpActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated first, because the web view is looked up through the
        // returned InflatedView.
        InflatedView inflatedView = inflateView(R.layout.qrcode_help);
        setToolbarTitleRes(R.string.qrcode_help_title);

        final WebView webView = (WebView) inflatedView.findView(R.id.qrcodeHelpWebView);
        // The data argument is null, and populate ignores its data parameter here, so the page
        // content depends only on the localized strings.
        new HelpTemplate(this).show(null, webView);

        // Tapping anywhere on the rendered help page starts the permission request and the
        // scanner.
        webView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scanner is started only from onFinished, so it opens after the permission
                // request has finished and not at tap time.
                requestPermission(PermissionRequester.Permission.CAMERA, new PermissionRequester.OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        Intent intent = new Intent(QRCodeHelpActivity.this, QRCodeScannerActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Renders scannerIntroTemplate.html, taking a String as data, which this screen never uses.
     */
    private class HelpTemplate extends WebViewRenderer<String> {

        protected HelpTemplate(Context context) {
            super(context);
        }

        @Override
        protected String getTemplateName() {
            return "scannerIntroTemplate.html";
        }

        @Override
        protected void populate(c.a.a.b_2 model, String data) {

            // Hinweise
            model.a("Hinweise", getLocalizedString(R.string.Hinweise));
            model.a("Bitte_folgende_Hinweise_beachten", getLocalizedString(R.string.Bitte_folgende_Hinweise_beachten_));
            model.a("Licht_sollte_ausreichend_sein", getLocalizedString(R.string.Licht_sollte_ausreichend_sein));
            // The key used here differs from the resource name it is paired with, so renaming
            // either one does not change the other.
            model.a("5_15_cm_Abstand_zum_QR_Code", getLocalizedString(R.string.Abstand_zum_QR_Code));
            model.a("Stillhalten", getLocalizedString(R.string.Stillhalten));
            model.a("Warten_bis_der_Code_gescannt_wird", getLocalizedString(R.string.Warten_bis_der_Code_gescannt_wird));
        }
    }
}
