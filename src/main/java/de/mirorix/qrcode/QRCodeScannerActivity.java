/*
 * Receives decoded barcode results from the view a_2 and routes the text. A trailing numeric id
 * opens the details screen, two known site paths open the map, and anything else is offered to the
 * system as a link. This activity is registered as the view's result handler in onResume, before
 * a() is called; onPause calls b(). All routing is posted to the UI thread. openExternalLink is
 * static and also serves as the last routing step.
 */
package de.mirorix.qrcode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import b.a.a.b.a_2;

import com.google.zxing.Result;
import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCodeScannerActivity extends BaseActivity implements a_2.a_3 {
    private a_2 scannerView;
    private Vibrator          vibrator;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new a_2(this);
        setContentView(scannerView);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.a();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.b();
    }

    @Override
    public void a(Result scanResult) {
        AppLog.verbose(this.getClass(),
                "Content: " + scanResult.getText() + "[" + scanResult.getBarcodeFormat().toString() + "]");
        AppLog.verbose(this.getClass(), scanResult.getBarcodeFormat().toString());

        final String content = scanResult.getText();

        String text = null;
        // try to extract a number from that string
        final Matcher m = Pattern.compile("(?:^|/)(\\d+)\\/?(?:[?&].*)?$").matcher(content);

        if (m.find()) {
            text = m.group(1);
        } else {
            // Without a trailing numeric segment the last path segment is used; it then fails the id check below
            // unless it is digits and dashes only.
            text = content.substring(content.lastIndexOf("/") + 1);
        }

        if (text != null) {
            // check if remaining text is only an ooi id
            if (text.length() == 0 || !text.matches("^[-0-9]+$")) {
                AppLog.debug(this.getClass(), "QRCode not compatible.");
                text = null;
            }
        }

        // vibrate device
        if (vibrator != null && vibrator.hasVibrator()) {
            // The pattern means no delay followed by 500 ms of vibration; a repeat index of -1
            // plays it once.
            vibrator.vibrate(new long[] { 0, 500 }, -1);
        }

        // A final copy is needed so the anonymous Runnable can capture the possibly reset text.
        final String finalText = text;

        // The screen change is posted to the UI thread, whatever thread delivered the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalText != null) {
                    Intent intent = new Intent(QRCodeScannerActivity.this, DetailsTabActivity.class);
                    // Every accepted id is wrapped as a TOUR, whatever kind of object the code
                    // refers to.
                    intent.putExtra("ooi", new Ooi(finalText, OoiType.TOUR));
                    intent.putExtra("qrCodeContent", content);
                    intent.putExtra("orientation_portrait", true);
                    QRCodeScannerActivity.this.startActivity(intent);
                } else if (content.contains("www.trailmaps.example/scanner/") || content.contains("www.trailmaps.example/sticker/")) {
                    Intent intent = new Intent(QRCodeScannerActivity.this, GMapActivity.class);
                    intent.putExtra("orientation_portrait", true);
                    intent.putExtra("qrCodeContent", content);
                    AspectTracker.getInstance().trackAspect(AspectX.QRCODE_MAP);
                    QRCodeScannerActivity.this.startActivity(intent);
                } else {
                    // the url can not be converted to any ooi
                    // maybe an external link can be opened
                    try {
                        openExternalLink(QRCodeScannerActivity.this, content);
                    } catch (Exception e) {
                        // Reached when openExternalLink throws, for example on blank content or
                        // when startActivity finds no app for the link.
                        Toast.makeText(QRCodeScannerActivity.this, R.string.Unbekannter_Qr_Code,
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();

                        // After 2500 ms the activity is handed back to the view through a(this),
                        // but only if isActive() still returns true.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isActive()) {
                                    scannerView.a(QRCodeScannerActivity.this);
                                }
                            }
                        }, 2500);
                        AspectTracker.getInstance().trackAspect(AspectX.QRCODE_FAILED);
                    }

                }
            }
        });

    }

    /**
     * Trims the content and opens it with ACTION_VIEW. Null or blank content throws
     * IllegalArgumentException. The external-link aspect is tracked only after startActivity
     * returns without throwing.
     */
    public static void openExternalLink(Context context, String content) {
        String qrCode = content != null ? content.trim() : null;

        if (qrCode != null && !qrCode.isEmpty()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qrCode)));
            AspectTracker.getInstance().trackAspect(AspectX.QRCODE_EXTERNAL);
        } else {
            throw new IllegalArgumentException("QRCode content must not be null or empty");
        }
    }
}
