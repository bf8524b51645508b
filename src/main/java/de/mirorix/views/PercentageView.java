package de.mirorix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.ViewUtils;

import de.mirorix.images.ImageUtils;

/**
 * A view showing a percentage bar with text (red/green - 0% - 100%).
 * 
 */
public class PercentageView extends FrameLayout {
	/**
	 * the percentage, used as negativeBar's width weight
	 */
	private int percentage;

	/**
	 * positiveBar's width weight. Calculated from percentage
	 */
	private int positiveWeight;

	/**
	 * the textview that shows the percentage
	 */
	private TextView label;

	/**
	 * the view containing the negative bar
	 */
	private View negativeBar;

	/**
	 * the view containing the positive bar
	 */
	private View positiveBar;

	/**
	 * Each constructor builds the child views first and then applies a 30 / 70 split.
	 * setPercentage calls applyWeights, which needs both bars to exist.
	 */
	public PercentageView(final Context context) {
		super(context);
		initViews(context);
		setPercentage(30, null);
	}

	public PercentageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		setPercentage(30, null);
	}

	public PercentageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		setPercentage(30, null);
	}

	/**
	 * initializes the views used in this Renderer
	 * 
	 * @param context
	 */
	public void initViews(final Context context) {
		// create the root LinearLayout
		final LinearLayout backing = new LinearLayout(context);
		backing.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		backing.setOrientation(LinearLayout.HORIZONTAL);

		// create the positive and the negative bar
		positiveBar = new View(context);
		negativeBar = new View(context);
		// Backgrounds are set only after both bars are created, because these setters write
		// straight to the bar fields.
		setNegativeBackground(createGradient(Color.rgb(240, 197, 202), Color.rgb(223, 200, 204)));
		setPositiveBackground(createGradient(Color.rgb(142, 223, 105), Color.rgb(57, 133, 19)));

		// add the bars to the root view
		backing.addView(positiveBar);
		// In the horizontal layout the green bar is added first, so it sits on the left and the
		// red bar takes the rest.
		backing.addView(negativeBar);

		// create the text view
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(0xFFFFFFFF);
		label.setTextSize(12);

		// add the views to the main view
		addView(backing);
		// The label is added after the bars, so the FrameLayout draws it on top of them.
		addView(label);

		// Both weights are still 0 here. The constructors follow with setPercentage, which applies
		// the real split.
		applyWeights();
	}

	/**
	 * applies weights calculated from the according percentages to the green /
	 * red bars
	 */
	private void applyWeights() {
		// set width of green bar
		final LinearLayout.LayoutParams positiveViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, positiveWeight);
		positiveBar.setLayoutParams(positiveViewParams);

		// set width of red bar
		final LinearLayout.LayoutParams negativeViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, percentage);
		negativeBar.setLayoutParams(negativeViewParams);
	}

	/**
	 * sets the percentage
	 * 
	 * @param percentage
	 */
	public void setPercentage(final int percentage, final String percentageText) {
		// set weight of green bar
		positiveWeight = 100 - percentage;

		// set local copy of percentage
		this.percentage = percentage;

		// An explicit text always wins. Without one, 0 shows R.string.Geschlossen and any other
		// value shows e.g. "30% " followed by R.string.offen.
		if (percentageText != null) {
			setText(percentageText);
		} else {
			if (percentage == 0) {
				setText(getContext().getString(R.string.Geschlossen));
			} else {
				setText(percentage + "% " + getContext().getString(R.string.offen));
			}
		}

		// The layout params are rebuilt on every call, so the new weights take effect immediately.
		// The two weights always sum to 100: percentage 30 gives green 70 and red 30.
		applyWeights();
	}

	/**
	 * sets the text size in SP !
	 * 
	 * @param textSize
	 */
	public void setTextSize(final int textSize) {
		// TextView.setTextSize(float) interprets the value as sp.
		label.setTextSize(textSize);
	}

	/**
	 * sets the text
	 * 
	 * @param text
	 */
	public void setText(final String text) {
		label.setText(text);
	}

	/**
	 * sets the green background
	 * 
	 * @param background
	 */
	@SuppressWarnings("deprecation")
	public void setPositiveBackground(final Drawable background) {
		ViewUtils.setBackgroundCompat(positiveBar, background);
	}

	/**
	 * sets the red background
	 * 
	 * @param background
	 */
	@SuppressWarnings("deprecation")
	public void setNegativeBackground(final Drawable background) {
		ViewUtils.setBackgroundCompat(negativeBar, background);
	}

	/**
	 * build a default percentage rendering
	 * 
	 * @param context
	 *            whatever context works for the job
	 * @param width
	 *            the desired width in px - default = 70
	 * @param height
	 *            the desired height in px - default = 280
	 * @param textSize
	 *            text size in sp
	 * @param percentageText
	 *            text to render
	 * @return the encoded bitmap
	 */
	public static String renderDefaultPercentage(final Context context, final int width, final int height,
			final int textSize, final String percentageText) {
		// Percentage 0 gives the green bar weight 100 and the red bar weight 0, so the whole bar
		// shows the positive gradient. The label is percentageText, or R.string.Geschlossen when
		// that is null.
		return renderPercentage(context, width, height,
				// positive background
				createGradient(Color.rgb(142, 223, 105), Color.rgb(57, 133, 19)),
				// negative background
				createGradient(Color.rgb(243, 236, 199), Color.rgb(238, 223, 197)), textSize, 0, percentageText);
	}

	/**
	 * render a single percentage
	 * 
	 * @param context
	 *            whatever context works for the job
	 * @param width
	 *            the desired width in px
	 * @param height
	 *            the desired height in px
	 * @param positiveBg
	 *            the background of the positive bar
	 * @param negativeBg
	 *            the background of the negative bar
	 * @param textSize
	 *            text size in sp
	 * @param percentage
	 *            percentage to render
	 * @return the encoded bitmap
	 */
	public static String renderPercentage(final Context context, int width, int height, Drawable positiveBg,
			Drawable negativeBg, final int textSize, final int percentage, final String percentageText) {

		// assign default values if none are given
		if ((width == 0) || (height == 0)) {
			// If either dimension is 0, both are replaced by 70 x 280 px. The backgrounds passed
			// in are also discarded in favour of plain white.
			width = 70;
			height = 280;
			positiveBg = new ColorDrawable(ContextCompat.getColor(context, android.R.color.white));
			negativeBg = new ColorDrawable(ContextCompat.getColor(context, android.R.color.white));
		}

		// create a view
		final PercentageView percentageView = new PercentageView(context);

		// set its size and percentage
		percentageView.setTextSize(textSize);

		percentageView.setPositiveBackground(positiveBg);
		percentageView.setNegativeBackground(negativeBg);
		percentageView.setPercentage(percentage, percentageText);

		// render to bitmap
		return renderToEncodedBitmap(percentageView, width, height);
	}

	/**
	 * render a single percentage with default textures
	 * 
	 * @param context
	 *            whatever context works for the job
	 * @param width
	 *            the desired width in px
	 * @param height
	 *            the desired height in px
	 * @param textSize
	 *            text size in sp
	 * @param percentage
	 *            percentage to render
	 * @return the encoded bitmap
	 */
	public static String renderPercentageText(final Context context, final int width, final int height,
			final int textSize, final int percentage, final String percentageText) {

		// create a view
		final PercentageView percentageView = new PercentageView(context);

		// set its size and percentage
		percentageView.setTextSize(textSize);
		// This keeps the gradients set up in initViews. Width and height are used as given, with
		// no fallback for 0.
		percentageView.setPercentage(percentage, percentageText);

		// render to bitmap
		return renderToEncodedBitmap(percentageView, width, height);
	}

	/**
	 * creates a GradientDrawable
	 * 
	 * @param topColor
	 * @param bottomColor
	 * @return
	 */
	public static GradientDrawable createGradient(final int topColor, final int bottomColor) {
		// The first colour is drawn at the top, the second at the bottom.
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				topColor, bottomColor });
	}

	/**
	 * renders a view to bitmap and returns it encoded as string
	 * 
	 * @param v
	 * @param width
	 * @param height
	 * @return
	 */
	private static String renderToEncodedBitmap(final PercentageView v, final int width, final int height) {
		// we need to cache the drawing
		v.setDrawingCacheEnabled(true);

		// enforce measuring the size
		v.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		// force layouting
		v.layout(0,
				0,
				v.getMeasuredWidth(),
				v.getMeasuredHeight());

		// render to bitmap
		v.buildDrawingCache();
		// The view is never attached to a window, so no layout pass would size it. It is therefore
		// measured with EXACTLY specs and laid out by hand before the drawing cache is built, and
		// the cache is passed to ImageUtils.bitmapToPngBase64.
		return ImageUtils.bitmapToPngBase64(Bitmap.createBitmap(v.getDrawingCache()));

	}
}
