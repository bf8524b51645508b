package de.mirorix.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendelix.eggental.R;

/**
 * a simple view pager indicator, consisting of one bulb image per page
 */
public class SimpleViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	/**
	 * the context
	 */
	private Context context;

	/**
	 * the attached viewpager
	 */
	private ViewPager viewPager;

	/**
	 * the constructor
	 * 
	 * @param context
	 */
	public SimpleViewPagerIndicator(final Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * the constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public SimpleViewPagerIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * builds child images
	 */
	public void rebuildBulbs() {
		// This needs both a pager and an adapter. Bulbs are built only here, so it has to be
		// called again whenever the page count changes.
		if ((viewPager != null) && (viewPager.getAdapter() != null)) {
			this.removeAllViews();

			for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
				final ImageView img = new ImageView(context);

				if (i == viewPager.getCurrentItem()) {
					img.setImageResource(R.drawable.bulb_lit);
				} else {
					img.setImageResource(R.drawable.bulb_unlit);
				}

				// The tag holds the page index that onClick reads back.
				img.setTag(i);
				img.setOnClickListener(this);

				this.addView(img);
			}
		}
	}

	/**
	 * sets the viewpager and attaches the according change listener
	 * 
	 * @param pager
	 */
	public void setViewPager(final ViewPager pager) {
		this.viewPager = pager;
		// The pager must not be null. This replaces the pager's single page change listener.
		this.viewPager.setOnPageChangeListener(this);
	}

	/**
	 * changes the bulb images according to the current position
	 * 
	 * @param position
	 */
	private void setCurrentItem(final int position) {
		if ((viewPager != null) && (viewPager.getAdapter() != null)) {
			for (int i = 0; i < this.getChildCount(); i++) {
				// Every child is assumed to be an ImageView built by rebuildBulbs.
				final ImageView bulbView = ((ImageView) this.getChildAt(i));

				if (bulbView != null) {
					if (i == position) {
						bulbView.setImageResource(R.drawable.bulb_lit);
					} else {
						bulbView.setImageResource(R.drawable.bulb_unlit);
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(final int arg0) {
		// no impl
	}

	@Override
	public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
		// no impl
	}

	@Override
	public void onPageSelected(final int position) {
		setCurrentItem(position);
	}

	@Override
	public void onClick(final View view) {
		// Bulbs exist only after rebuildBulbs succeeded, so viewPager is set here.
		final int position = (Integer) view.getTag();
		viewPager.setCurrentItem(position);
	}
}
