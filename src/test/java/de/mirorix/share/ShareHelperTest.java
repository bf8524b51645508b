/*
 * Checks two rules of ShareHelper on the running app under Robolectric: which objects may be
 * exported, and what text the share options hand on. The ooi helper builds a bare
 * DetailedTourOrPoi, which is all canExport looks at here. shareWithFriends drives the real
 * dialog: it calls ShareHelper, runs the main looper so the dialog fragment is attached, clicks
 * the second option and reads the text from the intent the activity started.
 */
package de.mirorix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zendelix.framework.dialog.AlertDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.activities.MainActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

	/**
	 * Only type and id are set; the title and everything else stay at their defaults, so a test
	 * sets whatever more it needs.
	 */
	private static DetailedTourOrPoi ooi(OoiType type, String id) {
		DetailedTourOrPoi ooi = new DetailedTourOrPoi();
		ooi.setType(type);
		ooi.setId(id);
		return ooi;
	}

	/**
	 * Only published tours the server knows can be exported; a POI or a tour with a local id cannot.
	 */
	@Test
	public void onlyPublicToursCanBeExported() {
		assertTrue(ShareHelper.canExport(ooi(OoiType.TOUR, "42")));
		assertFalse(ShareHelper.canExport(ooi(OoiType.POI, "42")));
		// Same type, but the id "x42" is treated as local, so the id alone decides here.
		assertFalse(ShareHelper.canExport(ooi(OoiType.TOUR, "x42")));
	}

	/**
	 * Sharing with friends (the options offer Facebook) sends the description, the public link and the app's store link; content
	 * with a local id has no link to share.
	 */
	@Test
	public void shareTextCarriesThePublicLinkOnlyForPublicContent() {
		MainActivity details = Robolectric.buildActivity(MainActivity.class).setup().get();
		DetailedTourOrPoi tour = ooi(OoiType.TOUR, "1002");
		tour.setTitle("Latschenkopf");

		// Both calls use one activity, and each leaves its own dialog fragment behind; this is why
		// the helper reads the newest fragment.
		String text = shareWithFriends(details, tour);
		DetailedTourOrPoi own = ooi(OoiType.TOUR, "x42");
		own.setTitle("Meine Runde");
		String local = shareWithFriends(details, own);

		// Title, a blank line, the public link built from the id 1002, then another blank line;
		// the store link at the end is checked separately because it holds the package name.
		assertTrue(text, text.startsWith("Latschenkopf\n\nhttps://www.zendelix.com/1002\n\n"));
		assertTrue(text, text.endsWith("details?id=" + details.getPackageName()));
		assertFalse(local, local.contains("www.zendelix.com"));
	}

	/** The share options offer Facebook first, then the apps that send text: the text they get. */
	private static String shareWithFriends(MainActivity activity, DetailedTourOrPoi tourOrPoi) {
		ShareHelper.shareWithFriends(activity, tourOrPoi);
		// Idling runs the fragment transaction behind the dialog, so the fragment list is filled
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		ListView options = ((AlertDialog) ((AlertDialogFragment) fragments.get(fragments.size() - 1)).getDialog()).getListView();
		assertEquals("Auf Facebook veröffentlichen", options.getAdapter().getItem(0));
		// Position 1 is the entry right after the fixed first option; the click goes through the
		// list's item-click handling as a tap would.
		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The started activity carries the send intent in EXTRA_INTENT, and the share text sits in
		// that inner intent's EXTRA_TEXT.
		return shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}
}
