/*
 * Turns a MenuTree into rows inside a LinearLayout: each node with visible children adds a titled
 * Separator followed by its subtree, and each visible leaf adds a ListButton. Callers chain the
 * setters after of() and then call addTo, which reads the configuration at that moment. Checkable
 * rows either join one shared ListButtonGroup, acting as a single choice across the whole tree, or
 * toggle independently; other enabled rows react to clicks. Every selection with an activity set
 * sets a result on it, optionally finishing it, and notifies the listener after the same delay.
 */
package com.zendelix.framework.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.zendelix.framework.AppResources;
import com.zendelix.framework.result.ActivityResults;
import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.util.DisplayUtils;

public class MenuListBuilder {

	private Context context;
	private MenuTree menuTree;
	private Activity activity;
	private boolean finishOnSelect;
	private ItemSelectedListener listener;
	private boolean singleSeparator;
	private boolean dividerDisabled;
	private boolean lastItemHighlight;
	private ListButton.ListButtonGroup buttonListener;
	private int iconPadding;

	private ImageLoaders.DrawableLoader imageLoader;

	private MenuListBuilder(Context context, ImageLoaders.DrawableLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		// -1 means unset, so createButton keeps the button's own compound drawable padding.
		iconPadding = -1;
	}

	public static MenuListBuilder of(Context context, ImageLoaders.DrawableLoader imageLoader) {
		return new MenuListBuilder(context, imageLoader);
	}

	public MenuListBuilder setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public MenuListBuilder setListener(ItemSelectedListener listener) {
		this.listener = listener;
		return this;
	}

	public MenuListBuilder setMenuTree(MenuTree menuTree) {
		this.menuTree = menuTree;
		return this;
	}

	/**
	 * Passing false leaves a group created by an earlier call in place.
	 */
	public MenuListBuilder withButtons(boolean useButtonGroup) {
		if (useButtonGroup) {
			buttonListener = new ListButton.ListButtonGroup();
		}
		return this;
	}

	public MenuListBuilder setFinishOnSelect(boolean finishOnSelect) {
		this.finishOnSelect = finishOnSelect;
		return this;
	}

	public MenuListBuilder setSingleSeparator(boolean singleSeparator) {
		this.singleSeparator = singleSeparator;
		return this;
	}

	public MenuListBuilder setDividerDisabled(boolean disabled) {
		this.dividerDisabled = disabled;
		return this;
	}

	public MenuListBuilder setLastItemHighlight(boolean lastItemHighlight) {
		this.lastItemHighlight = lastItemHighlight;
		return this;
	}

	/**
	 * The root itself never gets a header; with singleSeparator and exactly one top-level child,
	 * that child's header is skipped too, so a root holding only one group lists that group's rows
	 * directly.
	 */
	public void addTo(LinearLayout container) {
		if (menuTree != null && menuTree.hasVisibleChildren()) {
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
			for (int i = 0; i < menuTree.getChildCount(); i++) {
				boolean isLast = (i == menuTree.getChildCount() - 1);
				addItems(menuTree.getChild(i), container, params, isLast, singleSeparator && menuTree.getChildCount() == 1);
			}
		}

		if (buttonListener != null) {
			// Installed after every row is built; clearing from the root unchecks checkable leaves
			// in all groups, so only the chosen row stays checked.
			buttonListener.setSelectionListener(new ListButton.ListButtonGroup.SelectionListener() {
				@Override
				public void onButtonSelected(ListButton button) {
					MenuTree selected = (MenuTree) button.getTag();
					clearGroupChecks(menuTree);
					selected.setChecked(true);
					onItemSelected(selected, getAnimationDelay());
				}
			});
		}
	}

	/**
	 * A node whose children are all hidden adds nothing, as does a hidden leaf. isLast is true
	 * only for the final sibling, so each group's last row, not just the list's last row, counts
	 * as last for lastItemHighlight.
	 */
	private void addItems(MenuTree item, LinearLayout container, LayoutParams params,
													boolean isLast, boolean ignoreSeparator) {
		if (item == null) {
			return;
		}

		if (item.hasVisibleChildren()) {
			if (!ignoreSeparator) {
				container.addView(createSeparator(item, params));
			}
			for (int i = 0; i < item.getChildCount(); i++) {
				boolean isChildLast = (i == item.getChildCount() - 1);
				// Nested groups always get their own header.
				addItems(item.getChild(i), container, params, isChildLast, false);
			}
		} else if (item.isVisible() && !item.hasChildren()) {
			container.addView(createButton(item, params, buttonListener, isLast));
		}
	}

	/**
	 * Walks the tree with the same visibility rules as addItems, so it only touches leaves that
	 * have rows.
	 */
	private void clearGroupChecks(MenuTree item) {
		if (item == null) {
			return;
		}
		if (item.hasVisibleChildren()) {
			for (int i = 0; i < item.getChildCount(); i++) {
				clearGroupChecks(item.getChild(i));
			}
		} else if (item.isVisible() && !item.hasChildren() && item.isCheckable()) {
			item.setChecked(false);
		}
	}

	private Separator createSeparator(final MenuTree item, LayoutParams params) {
		Separator separator = new Separator(getContext());
		separator.setLayoutParams(params);
		separator.setText(item.getTitle());
		separator.setPadding(0, DisplayUtils.dpToPxRounded(getContext(), 25), 0, 0);
		return separator;
	}

	private ListButton createButton(final MenuTree item, LayoutParams params,
			ListButton.ListButtonGroup listener, boolean isLast) {
		ListButton button = new ListButton(getContext());
		button.setLayoutParams(params);
		button.setText(item.getTitle());

		if (iconPadding != -1) {
			button.setCompoundDrawablePadding(iconPadding);
		}

		// Transparent when dividers are disabled or for a group's last row under
		// lastItemHighlight; light gray otherwise.
		int dividerColor = dividerDisabled || (isLast && lastItemHighlight) ? AppResources.ColorRes.oa_transparent :
				AppResources.ColorRes.oa_light_gray;
		button.setDividerColor(loadDrawable(dividerColor));

		if (item.isEnabled()) {
			// Resolves the theme's selectableItemBackground to a drawable resource id for the
			// press feedback.
			TypedValue outValue = new TypedValue();
			getContext().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.selectableItemBackground,
					outValue, true);
			button.setSelector(loadDrawable(outValue.resourceId));
		} else {
			button.setClickable(false);
		}

		if (item.hasDescription()) {
			// The description string is handed to the loader as the image source for the left
			// icon.
			button.loadLeftImage(imageLoader, item.getDescription());
		}

		if (item.isCheckable()) {
			if (listener != null) {
				// The tag lets the group's selection listener recover the MenuTree.
				button.setTag(item);
				listener.addButton(button);
				button.setChecked(item.isChecked());
			} else {
				// Without a group, each row toggles alone and writes its state back into the item.
				button.setSelectionMode(ListButton.SelectionMode.Multiple);
				button.setChecked(item.isChecked());
				button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
						item.setChecked(isChecked);
						onItemSelected(item, getAnimationDelay());
					}
				});
			}
		} else if (item.isEnabled()) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plain clicks act at once; check changes wait for getAnimationDelay.
					onItemSelected(item, 0);
				}
			});
		}

		return button;
	}

	private Drawable loadDrawable(int resId) {
		Resources resources = getContext().getResources();
		return ResourcesCompat.getDrawable(resources, resId, getContext().getTheme());
	}

	private long getAnimationDelay() {
		// 250 ms on API 21 and above, otherwise none.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 250 : 0;
	}

	private void onItemSelected(final MenuTree item, long delay) {
		// The activity result is set right away; only finishing and the listener call wait for the
		// delay.
		if (activity != null) {
			launchMenu(item, delay);
		}

		if (listener != null) {
			// The Handler binds to the calling thread's Looper, and listener is read again when
			// the Runnable runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onItemSelected(item);
					}
				}
			}, delay);
		}
	}

	private void launchMenu(final MenuTree item, long delay) {
		Intent intent = new Intent();
		// Copies the launching intent's extras so the result carries them back.
		intent.putExtras(activity.getIntent());

		// When finishing, the result holds the selected item; otherwise it holds the whole tree
		// with its updated check states, under the same key, and the activity stays open.
		if (finishOnSelect) {
			intent.putExtra("menu_tree", item);
			ActivityResults.setResult(activity, intent);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity != null) {
						activity.finish();
					}
				}
			}, delay);
		} else {
			intent.putExtra("menu_tree", menuTree);
			ActivityResults.setResult(activity, intent);
		}
	}

	private Context getContext() {
		return context;
	}

	public interface ItemSelectedListener {

		void onItemSelected(MenuTree item);

	}

}
