package de.mirorix.activity;

import android.content.Context;

import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.Difficulties;
import de.mirorix.objects.Difficulty;
import de.mirorix.objects.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Build filters for the route planner from the filters in Properties.
 */
public final class FilterBuilder {

    /**
     * Removes the localized "Qualifications - " label prefix so that titles match group titles.
     * Because replace is used, an occurrence anywhere in the text is removed, not just at the
     * start.
     */
    private static String stripQualificationPrefix(Context context, String value) {
        return value.replace(context.getString(R.string.Qualifikationen) + " - ", "");
    }

    /**
     * Returns a tree with a single level containing the special qualifications categories, without any leaf items.
     */
    public static MenuTree buildSpecialQualifications(Context context, Property qualificationProperties) {
        // Category ids start at 1 because 0 is the root's id. They follow iteration order, so they
        // stay stable only while the server order stays the same.
        int id = 1;
        MenuTree root = new MenuTree(context.getString(R.string.Besondere_Qualifikationen), 0);

        for (Property property : qualificationProperties.getProperties()) {
            root.addChild(new MenuTree(stripQualificationPrefix(context, property.getText()), id));
            id++;
        }

        return root;
    }

    /**
     * Returns a tree for the qualification category given, containing the qualifications in <code>source</code>
     * as leaf items.
     *
     * @param context the application or activity context
     * @param source    the source properties
     * @param checked   a list of identifiers of checked qualifications
     * @param group     the qualification group whose title selects the category
     * @return a new menu tree with all the properties inside
     */
    public static MenuTree buildQualificationTree(Context context,
                                                  Property source,
                                                  ArrayList<Integer> checked,
                                                  MenuTree group) {
        int id = 1;
        MenuTree root = new MenuTree(context.getString(R.string.Besondere_Qualifikationen), 0);

        for (Property typeGroup : source.getProperties()) {
            // Only the category whose stripped title equals the group's title is expanded. If no
            // title matches, the root is returned with no children.
            if (!StringUtils.equalsNullSafe(stripQualificationPrefix(context, typeGroup.getText()), group.getTitle())) {
                continue;
            }

            for (Property group2nd : typeGroup.getProperties()) {
                // Subgroup ids are sequential from 1, while leaves use their property ids.
                // Subgroup ids and leaf ids can therefore overlap.
                final MenuTree tree = new MenuTree(group2nd.getText(), id++);

                for (Property property : group2nd.getProperties()) {
                    final MenuTree item = new MenuTree(property.getText(), property.getId());
                    item.setCheckable(true);
                    // A null checked list leaves every item unchecked instead of failing.
                    if (checked != null) {
                        item.setChecked(checked.contains(property.getId()));
                    }
                    tree.addChild(item);
                }

                root.addChild(tree);
            }
        }

        return root;
    }

    public static ArrayList<Property> findPropertiesByTags(Property source, ArrayList<String> tags) {
        final ArrayList<Property> result = new ArrayList<>();

        // Tags with no matching property are dropped silently, so the result can be shorter than
        // the input. A null tag list throws.
        for (String tag : tags) {
            final Property property = source.findByTag(tag);
            if (property != null) {
                result.add(property);
            }
        }

        return result;
    }

    /**
     * Returns a tree of the tag categories found in properties, with the tags as checkable leaves.
     *
     * @param context      for loading resources
     * @param source       a property containing tag categories
     * @param selectedTags the tags to mark as checked
     * @return a new tree with checkable leaves for every tag
     */
    public static MenuTree buildTagTree(Context context, Property source, List<String> selectedTags) {
        MenuTree root = new MenuTree(context.getString(R.string.Auswaehlen), "0");

        if (source != null) {
            for (Property category : source.getProperties()) {
                MenuTree tree = new MenuTree(category.getText(), category.getTag());

                for (Property property : category.getProperties()) {
                    MenuTree item = new MenuTree(property.getText(), property.getTag());
                    item.setCheckable(true);
                    if (selectedTags != null) {
                        item.setChecked(selectedTags.contains(property.getTag()));
                    }

                    tree.addChild(item);
                }

                root.addChild(tree);
            }
        }

        return root;
    }

    /**
     * Builds a menu tree for users to select difficulty ratings.
     *
     * @param context the application/activity context
     * @param source  difficulty categories
     * @param checked checked difficulty ids
     * @return a tree with checkable leaves for every difficulty
     */
    public static MenuTree buildDifficultyTree(Context context, Property source, ArrayList<Integer> checked) {
        MenuTree root = new MenuTree(context.getString(R.string.Schwierigkeit), "0");

        if (source != null) {
            for (Property category : source.getProperties()) {
                final MenuTree tree = new MenuTree(category.getText(), category.getId());
                // Each category gets a "not specified" item with id -1. It is checked only when no
                // real difficulty in that category is checked, so each category always shows a
                // selection.
                final MenuTree noneItem = new MenuTree(context.getString(R.string.Keine_Angabe), -1);
                noneItem.setCheckable(true);
                tree.addChild(noneItem);

                for (Property property : category.getProperties()) {
                    final MenuTree item = new MenuTree(property.getText(), property.getId());
                    item.setCheckable(true);
                    if (checked != null) {
                        item.setChecked(checked.contains(property.getId()));
                    }
                    tree.addChild(item);
                }

                if (tree.findFirstCheckedItem() == null) {
                    noneItem.setChecked(true);
                }

                root.addChild(tree);
            }
        }

        return root;
    }

    /**
     * @param properties a property tree of difficulties
     * @param ids        difficulty ids
     * @return a list of difficulty ratings
     */
    public static Difficulties toDifficulties(Property properties, ArrayList<Integer> ids) {
        ArrayList<Difficulty> difficulties = new ArrayList<>();

        // Ids not found in the property tree are skipped, so the result contains only known
        // difficulties. A null ids list throws NullPointerException.
        for (int id : ids) {
            Property property = properties.findById(id);
            if (property != null) {
                difficulties.add(new Difficulty(id));
            }
        }

        return new Difficulties(difficulties);
    }
}
