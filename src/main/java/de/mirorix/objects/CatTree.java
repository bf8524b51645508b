/*
 * Wraps the top-level category list, can hang it under a synthetic root category, and finds a
 * category id by name or tag through a depth-first search.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class CatTree {

	private ArrayList<Category> category;

	public ArrayList<Category> getCategory() {
		return category;
	}

	public void setCategory(ArrayList<Category> category) {
		this.category = category;
	}

	public boolean hasContent() {
		return category != null && category.size() > 0;
	}

	public Category createCategoryRoot() {
		// The root gets id '0', an empty name and tag 'root', and its children are the same list
		// object this tree holds.
		Category category = new Category();
		category.setId("0");
		category.setName("");
		category.setTag("root");
		category.setCategory(getCategory());
		return category;
	}

	public String getCategoryIdByNameOrTag(String nameOrTag) {
		return getCategoryIdByNameOrTag(getCategory(), nameOrTag);
	}

	private static String getCategoryIdByNameOrTag(ArrayList<Category> categories, String nameOrTag) {
		if (categories != null) {
			// The search is pre-order: a category is tested before its children, and an earlier
			// sibling's whole subtree before later siblings. Null entries are skipped, and no
			// match, including a null search value, gives null.
			for (Category category : categories) {
				if (category != null) {
					if (category.matchesNameOrTag(nameOrTag)) {
						return category.getId();
					} else {
						String id = getCategoryIdByNameOrTag(category.getCategory(), nameOrTag);
						if (id != null) {
							return id;
						}
					}
				}
			}
		}

		return null;
	}
}
