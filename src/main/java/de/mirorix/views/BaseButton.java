/*
 * setClickable in the only constructor makes the frame itself take clicks, whatever its children
 * do.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the app's own buttons: a clickable frame whose children are drawn by subclasses.
 */
public class BaseButton extends FrameLayout {

	public BaseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}
}
