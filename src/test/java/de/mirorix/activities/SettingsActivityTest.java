package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendelix.eggental.R;

import de.mirorix.application.MyApplication;
import de.mirorix.links.UriNavigator;
import de.mirorix.saveoffline.DirectoryChooserDialog;
import de.mirorix.saveoffline.StorageUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The offline settings as the "more" menu's entry opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// MyApplication's static appContext is set to Robolectric's application, so app code that
		// reads it uses this test's context.
		ReflectionHelpers.setStaticField(MyApplication.class, "appContext", context);
	}

	@Test
	public void aFolderMadeInTheDirectoryChooserBecomesTheOfflineStore() throws Exception {
		Intent intent = UriNavigator.buildIntent(context, "menu://offlineSettings", "Einstellungen");
		// Checks that the URI maps to SettingsActivity before the activity is built.
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		ListView rows = findList(settings);
		// The current offline directory, where the chooser is expected to create the new folder.
		File before = StorageUtils.getOfflineDir(context);

		// storage place -> "add directory"
		click(rows, 0);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView optionList = options.getListView();
		// The last option is the add-directory entry.
		click(optionList, optionList.getCount() - 1);
		DirectoryChooserDialog chooser = (DirectoryChooserDialog) settings.getSupportFragmentManager().findFragmentByTag("directory_chooser");

		// a new folder in the directory shown, opened and confirmed
		chooser.getView().findViewById(R.id.btnCreateFolder).performClick();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		// The name field is searched for in the dialog's decor view.
		findEditText(name.getWindow().getDecorView()).setText("Karten");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListView folders = (ListView) chooser.getView().findViewById(R.id.directoryList);
		File chosen = new File(before, "Karten");
		assertTrue(chosen.isDirectory());
		// the list follows the directory's file observer, whose event comes on its own thread
		de.mirorix.community.StandInSession.await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ArrayAdapter<String>) folders.getAdapter()).getPosition("Karten") >= 0;
			}
		});
		// The position is looked up again after the wait, because the row exists only once the
		// observer's event has reached the list.
		click(folders, ((android.widget.ArrayAdapter<String>) folders.getAdapter()).getPosition("Karten"));
		chooser.getView().findViewById(R.id.btnConfirm).performClick();
		// Runs the work the confirm posted on the main thread before the stored directory is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(chosen, StorageUtils.getOfflineDir(context));
		// The first row's label is the Speicherort string, a colon, a space and the absolute path.
		assertEquals(context.getString(R.string.Speicherort) + ": " + chosen.getAbsolutePath(), rows.getAdapter().getItem(0));
	}

	private static ListView findList(SettingsActivity settings) {
		return (ListView) ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Depth-first search in child order: returns the first EditText it meets, or null when the
	 * tree has none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(ListView list, int position) {
		// Builds a fresh row view with no view to reuse, so the click gets a real row. Idling the
		// main looper afterwards makes the dialogs and fragments the click opens exist when the
		// caller looks for them.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
