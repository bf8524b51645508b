/*
 * Fits the text to the view's width after every layout: the width left inside the compound padding
 * goes to fitText, which steps the text size down and then checks the line count. The size is only
 * ever lowered here, so each layout starts from whatever size the previous one left.
 */
package de.mirorix.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A text view that shrinks its text size, from the size last set, until the text fits the width,
 * and tells a listener when the text still needs more than one line.
 */
public class FontFitTextView extends AppCompatTextView {

	/**
	 * Called from fitText whenever the shrunk text still lays out on more than one line, which can
	 * happen on every layout pass.
	 */
	public interface MultilineListener {
		void onMultiline();
	}

	/**
	 * The smallest size in pixels the text is shrunk to.
	 */
	private static final float MIN_TEXT_SIZE = 8f;

	private MultilineListener multilineListener;

	public FontFitTextView(Context context) {
		super(context);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMultilineListener(MultilineListener multilineListener) {
		this.multilineListener = multilineListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The compound padding includes any compound drawables as well as the padding, so the word
		// is measured against the width text can actually use.
		fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
	}

	/**
	 * Shrinks the text until its longest word fits the width; a text that then still wraps is
	 * reported as multiline.
	 */
	private void fitText(int availableWidth) {
		if (availableWidth <= 0 || getText() == null) {
			return;
		}
		String longestWord = "";
		// Only the longest word by character count is measured, the first one on ties, since
		// wrapping can break between words but not inside one; a blank text leaves an empty word
		// that always fits.
		for (String word : getText().toString().split("\\s+")) {
			if (word.length() > longestWord.length()) {
				longestWord = word;
			}
		}
		float size = getTextSize();
		// setTextSize updates the paint, so each check measures at the new size; e.g. starting at
		// 20 px with the word 130 px wide and 100 px available, the size drops one pixel at a time
		// until the word fits or the size is no longer above MIN_TEXT_SIZE.
		while (size > MIN_TEXT_SIZE && getPaint().measureText(longestWord) > availableWidth) {
			size -= 1f;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if (multilineListener != null && getLineCount() > 1) {
			multilineListener.onMultiline();
		}
	}
}
