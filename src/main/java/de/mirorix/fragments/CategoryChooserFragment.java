package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Vector;

import de.mirorix.adapters.SelectableRecyclerAdapter;
import de.mirorix.adapters.StringListAdapter;
import de.mirorix.application.AppContentProvider;

/**
 * List of categories which are provided as lists for selection.
 */
public class CategoryChooserFragment extends ListHost<String> {
    /**
     * Names of the available categories, read from the arguments.
     */
    private final Vector<String> categoryNames = new Vector<>();
    /**
     * Ids of the available categories, in the same order as the names.
     */
    private final Vector<String> categoryIds = new Vector<>();
    private CategoryChooserListener listener;

    /**
     * Sets the list header from the arguments.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Expects arguments with a "header" entry; without arguments this throws.
        setHeader(getArguments().getString("header"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retrieve the list of categories. There has to exist a relation
        // between each category and its corresponding id.
        final ArrayList<String> catIds = getArguments().getStringArrayList("categoryIds");
        final ArrayList<String> catNames = getArguments().getStringArrayList("categoryNames");
        // Cleared first so recreating the activity does not append the categories a second time.
        categoryIds.clear();
        categoryNames.clear();
        // Both lists are needed; if either is missing, neither is used and the list stays empty.
        if (catIds != null && catNames != null) {
            // Names and ids are paired by position, so both lists must have the same order and
            // length.
            categoryIds.addAll(catIds);
            categoryNames.addAll(catNames);
        }
        setItems(categoryNames);
    }

    @Override
    public void onCategorySelected(final String category) {
        super.onCategorySelected(category);
        // Retrieve the id of the selected category to provide it to the listener
        final int index = categoryNames.indexOf(category);
        final String id = categoryIds.get(index);
        if (listener != null) {
            listener.onCategoryChosen(id, category);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host activity has to implement CategoryChooserListener, otherwise attaching
            // fails.
            this.listener = (CategoryChooserListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ICategoryChooserListener");
        }
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    protected SelectableRecyclerAdapter<String> createAdapter(final Context context) {
        return new StringListAdapter(context);
    }

    @Override
    protected int getMaxSelectionCount() {
        // The selection limit comes from app-wide content settings rather than from the arguments.
        return AppContentProvider.getInstance().getMaxCategorySelection();
    }

    public interface CategoryChooserListener {
        /**
         * Will be notified on the selection of a category.
         *
         * @param id Id of the category. Can be use for querying.
         * @param categoryName Name of the category. Should be displayed.
         */
        void onCategoryChosen(String id, String categoryName);
    }
}
