/*
 * Opens the map screen from the home menu, then makes the active network a connected mobile EDGE
 * network and sends the connectivity-changed broadcast, expecting an AlertDialog notice. The
 * dialog's checkbox is ticked and the positive button pressed. After that MapPreferences reports
 * the notice as off, and a second broadcast produces no new dialog. Every step idles the main
 * looper so receivers and click handlers have run before the asserts.
 */
package de.mirorix.fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.mirorix.activities.GMapActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MapPreferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map tells of a slow network when the connection changes to one, until the user ticks
 * "Diesen Hinweis nicht mehr zeigen".
 */
@RunWith(RobolectricTestRunner.class)
public class MapSlowNetworkTest {

	/**
	 * sendBroadcast only queues delivery; idling the main looper runs the receivers before
	 * returning.
	 */
	private static void networkChanges(Application app) {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first CheckBox in the view tree, or null; the loop's
	 * instanceof test makes leaf views end the loop at once.
	 */
	private static CheckBox checkBoxOf(View view) {
		if (view instanceof CheckBox) {
			return (CheckBox) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CheckBox found = checkBoxOf(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void slowNetworkNoticeUntilTurnedOff() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.visit(AppSettings.getNavigationItems().findChildByUri("menu://map"));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(GMapActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// A connected, available mobile network of EDGE type is what the notice reacts to in this
		// test; the map screen must already be running to receive the change.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		networkChanges(app);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		// The dialog must contain a CheckBox, otherwise checkBoxOf returns null and this line
		// throws.
		checkBoxOf(notice.getWindow().getDecorView()).setChecked(true);
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new MapPreferences(app).isBadNetworkMessageShown());

		networkChanges(app);
		Dialog latest = ShadowDialog.getLatestDialog();
		// assertSame shows the second broadcast built no new dialog; the latest one is still the
		// notice, now dismissed.
		assertSame(notice, latest);
		assertFalse(latest.isShowing());
	}
}
