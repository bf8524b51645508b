package de.mirorix.objects;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tree view over Category data in which any node with exactly one child is merged into that child,
 * so chains of single children collapse into one level.
 */
@OAModel
public class CategoryItem {

    private boolean isRoot;
    private String id;
    private String name;
    private String tag;
    private String iconName;

    private ArrayList<CategoryItem> children;

    /**
     * If call {@link de.mirorix.objects.CategoryItem#findById(String)} on a CategoryItem in a reduced tree,
     * the original id of a child is needed to resolve it and go further
     */
    private List<String> originalIds;

    /**
     * Root constructor. The flag is set after delegation because the private constructor never
     * sets it.
     */
    public CategoryItem(CatTree tree) {
        this(tree.createCategoryRoot());
        this.isRoot = true;
    }

    private CategoryItem(Category category) {
        this.id = category.getId();
        this.name = category.getName();
        this.tag = category.getTag();
        this.iconName = category.getIconName();
        this.children = new ArrayList<>();
        this.originalIds = new ArrayList<>();

        ArrayList<Category> categories = category.getCategory();
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                Category childCategory = categories.get(i);
                this.children.add(new CategoryItem(childCategory));
            }
        }

        // Handle single children
        if (children.size() == 1) {
            CategoryItem singleChild = children.get(0);

            // Keep the replaced id so lookups by it still resolve to this item
            this.originalIds.add(this.id);
            this.originalIds.addAll(singleChild.originalIds);

            this.id = singleChild.id;
            this.name = singleChild.name;
            this.tag = singleChild.tag;

            // The list is shared with the child instead of being copied. The child is discarded
            // afterwards, so this item ends up owning the list.
            this.children = singleChild.children;
        }
    }

    /**
     * Shallow copy without children or originalIds. A copy made this way is no longer found by an
     * id that was merged into this item.
     */
    private CategoryItem(CategoryItem item) {
        this.isRoot = item.isRoot();
        this.id = item.getId();
        this.name = item.getName();
        this.tag = item.getTag();
        this.iconName = item.getIconName();
        this.children = new ArrayList<>();
        this.originalIds = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public boolean hasIconName() {
        return iconName != null;
    }

    public String getIconName() {
        return iconName;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    private int getChildrenCount() {
        return children.size();
    }

    private CategoryItem getChild(int index) {
        return children.get(index);
    }

    public boolean isRoot() {
        return isRoot;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns a copy of this item that keeps only its direct children. Grandchildren are dropped.
     * The copied children also come without their own children.
     */
    public CategoryItem filterByName(String prefix) {
        CategoryItem categoryItem = new CategoryItem(this);

        // Iterate through the children of this category and make a new clean instance
        for (int i = 0; i < getChildrenCount(); i++) {
            CategoryItem child = getChild(i);

            if (child.getName().startsWith(prefix)) {
                CategoryItem copyChild = new CategoryItem(child);
                // replace() removes every occurrence of the prefix, not just the leading one. With
                // prefix "A" the name "AlpA" becomes "lp".
                copyChild.name = child.getName().replace(prefix, "");
                categoryItem.children.add(copyChild);
            }
        }

        return categoryItem;
    }

    public CategoryItem filterByTag(String prefix) {
        CategoryItem categoryItem = new CategoryItem(this);

        for (int i = 0; i < getChildrenCount(); i++) {
            CategoryItem child = getChild(i);

            // A child with a null tag throws here.
            if (child.getTag().startsWith(prefix)) {
                CategoryItem copyChild = new CategoryItem(child);
                copyChild.tag = child.getTag().replace(prefix, "");
                categoryItem.children.add(copyChild);
            }
        }

        return categoryItem;
    }

    /**
     * Looks for an item with the given id, starting on this CategoryItem as root
     *
     * @param id The id to search for
     * @return The CategoryItem with this id o null if not found
     */
    public CategoryItem findById(String id) {
        // Matches both the current id and ids absorbed when single children were merged. The
        // search is depth-first and the first hit wins.
        if (this.id.equals(id) || originalIds.contains(id)) {
            return this;
        }

        for (CategoryItem item : children) {
            CategoryItem result = item.findById(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Loops through the tree to find the parent category of the given id
     *
     * @param id The target id
     * @return The parent CategoryItem of the target element or null if not found
     */
    public CategoryItem findParentCategoryByChildId(String id) {
        for (CategoryItem item : this.children) {
            // This item is the parent even when the match is only through an absorbed id.
            if (item.id.equals(id) || item.originalIds.contains(id)) {
                return this;
            }
            CategoryItem result = item.findParentCategoryByChildId(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Looks for an item with the given name or tag, starting on this CategoryItem as root
     *
     * @param searchFor The name or tag to search for
     * @return The CategoryItem with this name or tag or null if not found
     */
    public CategoryItem findByNameOrTag(String searchFor) {
        // Name is checked before tag, and this node before its descendants.
        if ((name != null && name.equals(searchFor)) || (tag != null && tag.equals(searchFor))) {
            return this;
        }

        for (CategoryItem item : children) {
            CategoryItem result = item.findByNameOrTag(searchFor);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Gives direct child ids joined by commas, e.g. "4,7,9". A leaf gives its own id.
     */
    public String getIdOrChildIds() {
        String concatIds;
        if (hasChildren()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < children.size(); i++) {
                // Checking whether the builder is empty skips the comma only before the first id.
                // If that first id is "" or null... the check keeps skipping commas until text has
                // been appended.
                if (!sb.toString().equals("")) {
                    sb.append(",");
                }
                sb.append(children.get(i).getId());
            }
            concatIds = sb.toString();
        } else {
            concatIds = id;
        }
        return concatIds;
    }

    public ArrayList<String> getChildrenIds(boolean withAddItemsToAll) {
        ArrayList<String> ids = new ArrayList<>();

        // The "all" entry uses this item's own id and goes first. This keeps the ids aligned by
        // index with getChildrenNames.
        if (withAddItemsToAll && supportsAddAll()) {
            ids.add(getId());
        }

        for (int i = 0; i < children.size(); i++) {
            ids.add(children.get(i).getId());
        }
        return ids;
    }

    public ArrayList<String> getChildrenNames(boolean withAddItemsToAll, String addAllText) {
        ArrayList<String> resourceNames = new ArrayList<>();

        if (withAddItemsToAll && supportsAddAll()) {
            resourceNames.add(getAddAllName(addAllText));
        }

        for (int i = 0; i < children.size(); i++) {
            resourceNames.add(children.get(i).getName());
        }
        return resourceNames;
    }

    private boolean supportsAddAll() {
        // Needs at least two children. An item with id "0" also needs a non-blank name.
        return (!id.equals("0") || StringUtils.isNotBlank(getName())) && children.size() > 1;
    }

    private String getAddAllName(String addAllText) {
        // For id "0" the name is shown as it is, without the prefix text.
        return id.equals("0") ? getName() : addAllText + " " + getName();
    }

    /**
     * Leaves are collected depth-first in child order. A node without children is itself the only
     * leaf.
     */
    public static List<CategoryItem> getLeaves(CategoryItem root) {
        List<CategoryItem> leaves = new ArrayList<>();
        addLeaves(root, leaves);
        return leaves;
    }

    private static void addLeaves(CategoryItem root, List<CategoryItem> leaves) {
        if (!root.hasChildren()) {
            leaves.add(root);
        } else {
            for (CategoryItem childItem : root.children) {
                addLeaves(childItem, leaves);
            }
        }
    }
}
