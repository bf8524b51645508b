/*
 * Shows full-screen images in a ViewPager with a caption under it. onCreate copies the url and
 * description arrays into mutable lists, which the pager adapter reads by position and which
 * deletion shrinks. The caption follows the selected page through showDescription. Each deletion
 * sets the result anew, and removing the last image ends the screen.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.images.ImageDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages through images full screen, from the extras GalleryIntents writes: the image urls, their
 * descriptions, the first index, title and subtitle, and whether the user may delete an image.
 * After a deletion the remaining urls go back as the result under "extra_items".
 */
public class GalleryActivity extends BaseActivity {

	/**
	 * Never null, since a missing extra gives an empty list; descriptions may stay null and may be
	 * shorter than items.
	 */
	private List<String> items;
	private List<String> descriptions;
	private boolean allowDeletion;

	private ViewPager pager;
	private TextView descriptionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String[] itemArray = intent.getStringArrayExtra("extra_items");
		items = new ArrayList<String>(itemArray != null ? Arrays.asList(itemArray) : new ArrayList<String>());
		String[] descriptionArray = intent.getStringArrayExtra("extra_descriptions");
		descriptions = descriptionArray != null ? new ArrayList<String>(Arrays.asList(descriptionArray)) : null;
		allowDeletion = intent.getBooleanExtra("extra_allow_deletion", false);

		if (getSupportActionBar() != null) {
			if (intent.hasExtra("extra_title")) {
				getSupportActionBar().setTitle(intent.getStringExtra("extra_title"));
			}
			if (intent.hasExtra("extra_subtitle")) {
				getSupportActionBar().setSubtitle(intent.getStringExtra("extra_subtitle"));
			}
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pager = new ViewPager(this);
		// The pager gets a generated view id, which it needs for its state to be saved and
		// restored.
		pager.setId(View.generateViewId());
		layout.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		descriptionView = new TextView(this);
		descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(descriptionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDescription(position);
			}
		});
		int index = intent.getIntExtra("extra_index", 0);
		// An index outside the list is ignored and the first page stays.
		if (index >= 0 && index < items.size()) {
			pager.setCurrentItem(index, false);
		}
		// Called once here because the listener only fires on later page changes.
		showDescription(pager.getCurrentItem());
	}

	private void showDescription(int position) {
		// A missing description list, a position past its end, or an empty text hides the caption.
		String description = (descriptions != null && position < descriptions.size()) ? descriptions.get(position) : null;
		descriptionView.setText(description);
		descriptionView.setVisibility(description != null && description.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (allowDeletion) {
			// The string resource id doubles as the item id that onOptionsItemSelected checks.
			menu.add(Menu.NONE, R.string.Loeschen, Menu.NONE, R.string.Loeschen);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.Loeschen && !items.isEmpty()) {
			int position = pager.getCurrentItem();
			// Removes the current page's url and, when there is one, its description at the same
			// index, keeping both lists aligned.
			items.remove(position);
			if (descriptions != null && position < descriptions.size()) {
				descriptions.remove(position);
			}
			// The result is replaced on each deletion, so the caller gets the urls left after the
			// last one.
			setResult(RESULT_OK, new Intent().putExtra("extra_items", items.toArray(new String[items.size()])));
			if (items.isEmpty()) {
				finish();
			} else {
				pager.getAdapter().notifyDataSetChanged();
				showDescription(pager.getCurrentItem());
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page's key, so identity is the
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageDisplay.displayImage(GalleryActivity.this, items.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// pages are rebuilt after a deletion
			return POSITION_NONE;
		}
	}
}
