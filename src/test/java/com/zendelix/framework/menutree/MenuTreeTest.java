/*
 * Checks MenuTree as a nested tree of checkable items. The tests collect the ids and paths of
 * checked or unchecked items, find the first checked item, and check that titles, check states,
 * descriptions and children survive a parcel round trip of an Intent extra. The sample trees use
 * both the int-id and the string-path constructors.
 */
package com.zendelix.framework.menutree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Parcel;

import de.mirorix.share.PdfLayoutOptions.MapScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTreeTest {

	/** Qualifications as FilterBuilder builds them: groups of checkable items with int ids. */
	private static MenuTree qualifications() {
		MenuTree root = new MenuTree("Qualifications", 0);
		MenuTree group = new MenuTree("Alpine", 1);
		MenuTree guide = new MenuTree("Guide", 11);
		guide.setCheckable(true);
		guide.setChecked(true);
		MenuTree rescue = new MenuTree("Rescue", 12);
		rescue.setCheckable(true);
		// addChild returns the parent, so both items become children of the group, as the
		// getChild(0).getChild(1) access below relies on.
		group.addChild(guide).addChild(rescue);
		root.addChild(group);
		return root;
	}

	@Test
	public void collectsCheckedAndUncheckedIdsOfCheckableItemsOnly() {
		MenuTree tree = qualifications();

		// Only checkable items count: the root and the group appear in neither list, while the
		// unchecked Rescue is collected by false.
		assertEquals(Arrays.asList(11), tree.collectCheckedIds(true));
		assertEquals(Arrays.asList(12), tree.collectCheckedIds(false));
	}

	@Test
	public void collectsPathsOfCheckedItemsInTreeOrder() {
		MenuTree root = new MenuTree("Sports", "0");
		MenuTree group = new MenuTree("Summer", "0");
		for (String path : new String[]{"hiking", "biking", "climbing"}) {
			MenuTree item = new MenuTree(path, path);
			item.setCheckable(true);
			// Every item except biking is checked, so the expected list keeps tree order with
			// biking dropped; the root and group are not checkable and add nothing.
			item.setChecked(!path.equals("biking"));
			group.addChild(item);
		}
		root.addChild(group);

		assertEquals(Arrays.asList("hiking", "climbing"), root.collectCheckedPaths());
	}

	@Test
	public void findFirstCheckedItemFindsThePreselectedScaleOrNothing() {
		MenuTree picker = MapScale.buildPickerItems(1000, MapScale.SCALE_1_50000);
		// The preselected scale's item carries the scale denominator as its id.
		assertEquals(MapScale.SCALE_1_50000.getDenominator(), picker.findFirstCheckedItem().getId());

		// With no checked item anywhere, the search returns null rather than a default item.
		MenuTree unchecked = new MenuTree(null, -1).addChild(new MenuTree("a", 1));
		assertNull(unchecked.findFirstCheckedItem());
	}

	@Test
	public void survivesTheMenuTreeExtraWithCheckStatesAndChildren() {
		MenuTree tree = qualifications();
		tree.getChild(0).getChild(1).setDescription("icon_rescue");
		Intent intent = new Intent().putExtra("menu_tree", tree);

		Parcel parcel = Parcel.obtain();
		// Writing the Intent out and reading it back from position 0 forces the tree through its
		// Parcelable code, instead of leaving the same object in the extras.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The copied extras need MenuTree's class loader to read back the custom type.
		copy.setExtrasClassLoader(MenuTree.class.getClassLoader());
		MenuTree read = copy.getParcelableExtra("menu_tree");

		assertEquals("Alpine", read.getChild(0).getTitle());
		assertEquals(Arrays.asList(11), read.collectCheckedIds(true));
		assertEquals(Arrays.asList(12), read.collectCheckedIds(false));
		assertEquals("icon_rescue", read.getChild(0).getChild(1).getDescription());
		// assertSame shows the found item is the instance inside the read tree, not merely an
		// equal one.
		assertSame(read.getChild(0).getChild(0), read.findFirstCheckedItem());
	}
}
