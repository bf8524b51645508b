/*
 * Holds a tree of menu items that can be built in code, written into a Parcel and read back whole.
 * The queries walk the tree depth-first, each node before its children, so collectCheckedIds,
 * collectCheckedPaths and findFirstCheckedItem all visit nodes in the same order. Title, path and
 * id are fixed at construction, while description and the check flags can change later, and a
 * parceled copy carries those changes back.
 */
package com.zendelix.framework.menutree;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of titled menu items. Each item has a numeric id and/or a string path, may be checkable
 * and checked, and may carry a description (an icon name). Items with children are groups.
 * Parcelable, so a whole tree travels in the "menu_tree" extra and comes back with its check
 * states.
 */
public class MenuTree implements Parcelable {

    private final String title;
    /**
     * Null for items built with the title-and-id constructor.
     */
    private final String path;
    /**
     * 0 for items built with the title-and-path constructor, so an id of 0 can mean either a real
     * id or none.
     */
    private final int id;
    private String description;
    private boolean checkable;
    private boolean checked;
    /**
     * Owned by this node. addChild stores each child as given.
     */
    private final List<MenuTree> children = new ArrayList<>();

    public MenuTree(String title, int id) {
        this(title, null, id);
    }

    public MenuTree(String title, String path) {
        this(title, path, 0);
    }

    public MenuTree(String title, String path, int id) {
        this.title = title;
        this.path = path;
        this.id = id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every field after the change. Children are read recursively through CREATOR.
     */
    protected MenuTree(Parcel in) {
        title = in.readString();
        path = in.readString();
        id = in.readInt();
        description = in.readString();
        checkable = in.readByte() != 0;
        checked = in.readByte() != 0;
        in.readTypedList(children, CREATOR);
    }

    /**
     * Returns this parent, not the child, so calls chain on the same node.
     */
    public MenuTree addChild(MenuTree child) {
        children.add(child);
        return this;
    }

    public MenuTree getChild(int index) {
        // An index outside 0 to getChildCount() - 1 throws IndexOutOfBoundsException.
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean hasVisibleChildren() {
        // Looks at direct children only, not at deeper levels.
        for (MenuTree child : children) {
            if (child.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An item without a title (such as a bare root) is not shown.
     */
    public boolean isVisible() {
        return title != null;
    }

    public boolean isEnabled() {
        return true;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasDescription() {
        return description != null && description.length() > 0;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The ids of all checkable items in the tree whose check state equals the given one, so
     * false gives the unchecked ids.
     */
    public ArrayList<Integer> collectCheckedIds(boolean checkedState) {
        ArrayList<Integer> ids = new ArrayList<>();
        collectIds(checkedState, ids);
        return ids;
    }

    private void collectIds(boolean checkedState, List<Integer> ids) {
        // Only checkable items are counted, whatever their check state. With child A checkable,
        // checked and id 3, and child B checkable, unchecked and id 5, true gives [3] and false
        // gives [5].
        if (checkable && checked == checkedState) {
            ids.add(id);
        }
        for (MenuTree child : children) {
            child.collectIds(checkedState, ids);
        }
    }

    /**
     * The paths of all checked items in the tree, in tree order.
     */
    public ArrayList<String> collectCheckedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        collectPaths(paths);
        return paths;
    }

    private void collectPaths(List<String> paths) {
        // Unlike collectIds, this does not require the item to be checkable. An item built without
        // a path adds null.
        if (checked) {
            paths.add(path);
        }
        for (MenuTree child : children) {
            child.collectPaths(paths);
        }
    }

    /**
     * The first checked item, this one included, in depth-first order; null if none is checked.
     */
    public MenuTree findFirstCheckedItem() {
        if (checked) {
            return this;
        }
        for (MenuTree child : children) {
            MenuTree found = child.findFirstCheckedItem();
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
        dest.writeInt(id);
        dest.writeString(description);
        // Each boolean travels as one byte, 1 for true; the Parcel constructor reads any non-zero
        // byte as true.
        dest.writeByte((byte) (checkable ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        // Children are written recursively, each through its own writeToParcel.
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable. The Parcel constructor also uses it to read child lists.
     */
    public static final Creator<MenuTree> CREATOR = new Creator<MenuTree>() {
        @Override
        public MenuTree createFromParcel(Parcel in) {
            return new MenuTree(in);
        }

        @Override
        public MenuTree[] newArray(int size) {
            return new MenuTree[size];
        }
    };
}
