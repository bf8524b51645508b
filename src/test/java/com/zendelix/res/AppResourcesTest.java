/*
 * Pins resource values that other code uses by literal id, by styleable index or by view type, so
 * that a resource change which shifts any of them makes one of these assertions fail. Each test
 * reads from the Robolectric application context: strings and plurals by their pinned ids,
 * styleable indices against fixed numbers, a tab view built from two labels, and an inflated
 * dialog layout checked for the view class under each id.
 */
package com.zendelix.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.res.AppResources.QuantityIds;
import com.zendelix.res.AppResources.StringIds;

import de.mirorix.views.TabSelectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

	/**
	 * Shared by all four tests; each reads strings, plurals, attributes or layouts through this
	 * context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pinnedIdsResolveToTheirResources() {
		assertEquals("Abbrechen", context.getString(StringIds.Abbrechen));
		// The quantity 2 selects the plural form for two. The {value} placeholder comes back as
		// written because getQuantityString is called without format arguments.
		assertEquals("{value} Stunden", context.getResources().getQuantityString(QuantityIds.hour_quantity, 2));
		// adapters/WeatherFavoriteAdapter names its fallback icon by number
		assertEquals("no_weather", context.getResources().getResourceEntryName(2131231266));
	}

	@Test
	public void styleableIndicesAreTheOnesTheViewsReadByNumber() {
		// ClearableEditText, ConfirmWebView and the ADAC views read Common by index
		assertEquals(2, de.mirorix.resources.R.styleable.Common_image);
		// Adding an attribute to the Common declare-styleable or removing one can renumber these
		// indices, and these checks would then fail.
		assertEquals(6, de.mirorix.resources.R.styleable.Common_text);
		assertEquals(7, de.mirorix.resources.R.styleable.Common_textHint);
		// This one comes from the app's own R, not from the shared resources' R used above.
		assertEquals(1, R.styleable.AdacView_viewType);
		// AvalancheWarningTriangleView: 0 additionalText ... 4 mode ... 9 useHalfViewWidth
		assertEquals(0, R.styleable.AvalanceWarningTriangleView_additionalText);
		assertEquals(4, R.styleable.AvalanceWarningTriangleView_mode);
		assertEquals(9, R.styleable.AvalanceWarningTriangleView_useHalfViewWidth);
	}

	@Test
	public void tabSelectionViewFindsTheTextViewOfEachTab() {
		TabSelectionView view = new TabSelectionView(context);
		// setElements takes a Vector, and one child view is made per element.
		view.setElements(new Vector<String>(Arrays.asList("Sommer", "Winter")));

		assertEquals(2, view.getChildCount());
		// The label comes back upper-cased on the tab's TextView.
		assertEquals("SOMMER", ((TextView) view.getChildAt(0)).getText().toString());
		// The first tab starts out selected.
		assertEquals(Arrays.asList(0), view.getSelectedTabIndices());
	}

	@Test
	public void progressDialogLayoutHoldsTheViewsItsDialogCasts() {
		// Inflated without a parent. Only the class of the view found under each id is checked
		// here.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

		assertTrue(view.findViewById(R.id.dialogMessage) instanceof TextView);
		assertTrue(view.findViewById(R.id.dialogProgressBar) instanceof ProgressBar);
		assertTrue(view.findViewById(R.id.dialogProgressBarSmall) instanceof ProgressBar);
		assertTrue(view.findViewById(R.id.dialogPercent) instanceof TextView);
		assertTrue(view.findViewById(R.id.dialogBytes) instanceof TextView);
		// This id must hold a CheckedTextView, not a plain TextView.
		assertTrue(view.findViewById(R.id.dialogPart03) instanceof CheckedTextView);
	}
}
