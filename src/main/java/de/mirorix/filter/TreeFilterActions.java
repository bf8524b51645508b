/*
 * Declares tree filter operations: adding tree types at three levels of detail, clearing the
 * selection, and applying or loading filters.
 */
package de.mirorix.filter;

import de.mirorix.objects.TreeType;

public interface TreeFilterActions {

	void addTreeType(String name, TreeType treeType);

	void addTreeTypeWithNote(String name, TreeType treeType, String note);

	void addTreeTypeDetailed(
			String name, String treeId, String sortKey, TreeType treeType, String note, String label);

	void clearSelection();

	void applyFilters();

	void loadFilters();
}
