/*
 * Holds one View, given or inflated from a layout, and finds descendants by id, cast to the
 * caller's expected type.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public final class InflatedView {

	private final View view;

	public InflatedView(View view) {
		this.view = view;
	}

	private InflatedView(int layout, LayoutInflater inflater, ViewGroup container, boolean attach) {
		view = inflater.inflate(layout, container, attach);
	}

	public static InflatedView inflate(int layout, LayoutInflater inflater, ViewGroup container) {
		return new InflatedView(layout, inflater, container, false);
	}

	/**
	 * Attaches to root, so when root is non-null LayoutInflater returns root itself, and that, not
	 * the inflated layout's top view, becomes the held view.
	 */
	public static InflatedView inflateWithContext(int layout, Context context, ViewGroup root) {
		return new InflatedView(layout, LayoutInflater.from(context), root, true);
	}

	public View getView() {
		return view;
	}

	public <T extends View> T findView(int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * The id must name a FloatingLabelLayout, or the cast throws.
	 */
	public EditText findEditText(int id) {
		return ((FloatingLabelLayout) view.findViewById(id)).getEditText();
	}

}
