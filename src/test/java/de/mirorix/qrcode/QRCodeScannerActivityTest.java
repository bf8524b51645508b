/*
 * Drives the tour scanner end to end under Robolectric. openScanner walks from the home screen's
 * menu entry through the help page to a built scanner activity. scan renders a string as a QR code
 * into a luminance frame and hands it to the scanner view. Each test then reads the next started
 * intent to see whether the code led to a tour's details or to an outside link. Camera permission
 * is granted before every test, ahead of any activity being built.
 */
package de.mirorix.qrcode;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import b.a.a.b.a_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendelix.eggental.R;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.links.NavMenuItem;
import de.mirorix.objects.Ooi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.mirorix.tools.ToolsMenu.awaitStartedActivity;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tour scanner from its menu entry: the help page leads to the scanner, which decodes a camera
 * frame holding a QR code and opens what the code links to.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerActivityTest {

	@Before
	public void grantCamera() {
		// Runs before each test, so the scanner activity is built with the camera permission
		// already granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@Test
	public void aScannedTourLinkOpensThatToursDetails() throws Exception {
		QRCodeScannerActivity scanner = openScanner();

		// The link's last path segment is read as the tour id: the details intent carries an Ooi
		// with id 1002 and the full scanned text as qrCodeContent.
		assertTrue(scan(scanner, "https://www.zendelix.com/1002"));

		Intent details = shadowOf(scanner).getNextStartedActivity();
		assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1002", ((Ooi) details.getParcelableExtra("ooi")).getId());
		assertEquals("https://www.zendelix.com/1002", details.getStringExtra("qrCodeContent"));
	}

	@Test
	public void aCodeWithoutATourIdOpensItsLinkOutside() throws Exception {
		QRCodeScannerActivity scanner = openScanner();

		// A link with no id-like tail is handed on unchanged as an ACTION_VIEW intent.
		assertTrue(scan(scanner, "https://www.example.org/karte"));

		Intent link = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.example.org/karte", link.getDataString());
	}

	@Test
	public void aLinkWithAYearOpensOutside() throws Exception {
		QRCodeScannerActivity scanner = openScanner();

		// A link ending in digits after a query parameter still opens outside, so the digits are
		// not taken as a tour id.
		assertTrue(scan(scanner, "https://www.example.org/karte?jahr=2019"));

		Intent link = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.example.org/karte?jahr=2019", link.getDataString());
	}

	@Test
	public void aFrameWithoutACodeOpensNothing() throws Exception {
		QRCodeScannerActivity scanner = openScanner();

		// An all-zero 64x64 plane is uniformly dark and holds no code, so onPreviewFrame returns
		// false and no activity is started.
		assertFalse(scanner(scanner).onPreviewFrame(new byte[64 * 64], 64, 64));
	}

	/** Home grid "Tools" -> "Tourscanner" opens the help page; a tap on it opens the scanner. */
	private static QRCodeScannerActivity openScanner() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The entry is looked up by its menu uri in the app's navigation tree, so the test follows
		// the same item the home grid shows.
		NavMenuItem entry = AppSettings.getNavigationItems().findDescendantByUri("menu://qrCodeReader");
		main.visit(entry);
		// awaitStartedActivity returns the intent the given activity started; the help activity is
		// then built from that intent.
		Intent helpIntent = awaitStartedActivity(main);
		QRCodeHelpActivity help = Robolectric.buildActivity(QRCodeHelpActivity.class, helpIntent).setup().get();

		WebView page = help.findViewById(R.id.qrcodeHelpWebView);
		page.performClick();
		// A click on the help page's WebView is what starts the scanner; the class check fails
		// early if anything else was started.
		Intent scannerIntent = awaitStartedActivity(help);
		assertEquals(QRCodeScannerActivity.class.getName(), scannerIntent.getComponent().getClassName());
		return Robolectric.buildActivity(QRCodeScannerActivity.class, scannerIntent).setup().get();
	}

	/** A camera frame (luminance plane) showing the content as QR code, handed to the scanner view. */
	private static boolean scan(QRCodeScannerActivity scanner, String content) throws Exception {
		// The 240x240 size is only the minimum the writer is asked for; the loops below use the
		// matrix's own width and height.
		BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
		byte[] frame = new byte[code.getWidth() * code.getHeight()];
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Dark modules become luminance 0 and light ones 255, stored row-major; for
				// example, module (3, 2) lands at index 2 * 240 + 3 = 483.
				frame[y * code.getWidth() + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		boolean decoded = scanner(scanner).onPreviewFrame(frame, code.getWidth(), code.getHeight());
		// Idling the main looper runs the activity start the scanner posted, so the caller's
		// getNextStartedActivity sees it.
		shadowOf(Looper.getMainLooper()).idle();
		return decoded;
	}

	private static a_2 scanner(QRCodeScannerActivity scanner) {
		// The scanner view is taken as the first child of the content frame; a different first
		// child would fail this cast.
		return (a_2) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
	}

}
