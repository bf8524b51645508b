/*
 * Builds a vertical layout in code: a header text above a RecyclerView filled by the adapter a
 * subclass supplies through createAdapter. The fragment registers itself as that adapter's
 * SelectionListener. It turns a plain item click into onCategorySelected, which subclasses
 * override; selection changes and long clicks are ignored here. The header can be set before or
 * after the view exists.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import de.mirorix.adapters.SelectableRecyclerAdapter;

/**
 * A fragment showing a header over a list of items to choose from; a tap on an item chooses it.
 */
public abstract class ListHost<T> extends Fragment implements SelectableRecyclerAdapter.SelectionListener<T> {

	private TextView headerView;
	private RecyclerView recyclerView;
	private SelectableRecyclerAdapter<T> adapter;
	private String header;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		headerView = new TextView(context);
		headerView.setText(header);
		// A null header hides the text view entirely, so it takes no space above the list.
		headerView.setVisibility(header != null ? View.VISIBLE : View.GONE);
		layout.addView(headerView);

		adapter = createAdapter(context);
		adapter.setListener(this);
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);
		layout.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return layout;
	}

	public void setHeader(String header) {
		this.header = header;
		// Before onCreateView the header is only stored, and onCreateView applies it, so setHeader
		// can be called at any point of the lifecycle.
		if (headerView != null) {
			headerView.setText(header);
			headerView.setVisibility(header != null ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The adapter is created in onCreateView, so items can be handed over only once the view
	 * exists.
	 */
	public void setItems(Vector<T> items) {
		adapter.setItems(items);
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void onCategorySelected(T item) {
	}

	@Override
	public void onItemClick(T item) {
		onCategorySelected(item);
	}

	@Override
	public void onItemSelected(T item, boolean selected) {
	}

	@Override
	public void onItemLongClick(T item) {
	}

	protected abstract SelectableRecyclerAdapter<T> createAdapter(Context context);

	protected abstract int getMaxSelectionCount();
}
