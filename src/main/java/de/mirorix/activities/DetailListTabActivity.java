/*
 * Builds SearchOptions from the intent's extras, configures the inherited list with them, adds one
 * tab per sort order and loads the cached objects. The options menu offers the tour, event or
 * condition filter the data source provides; the accepted settings are stored through the track
 * store and narrow the object container through setFilterResult, and onUpdateFinished applies the
 * stored settings again after each load. In a basket's list the long-press dialogs chain from an
 * action choice to a target basket or a confirmation and reload the cached list after each change.
 * As an OoiSource it hands the container's objects to offline saving.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.filter.Callback;
import com.zendelix.framework.menutree.MenuTree;

import de.mirorix.api.ApiClient;
import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketManager;
import de.mirorix.api.UpdateTask;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.filter.EventFilterLauncher;
import de.mirorix.filter.EventFilterSettings;
import de.mirorix.filter.TimeRangePicker;
import de.mirorix.filter.TimeRangeSource;
import de.mirorix.filter.TourFilter;
import de.mirorix.filter.TourFilterLauncher;
import de.mirorix.filter.TourFilterSettings;
import de.mirorix.format.FormatterFactory;
import de.mirorix.fragments.ArFragment;
import de.mirorix.fragments.ContainerListener;
import de.mirorix.fragments.TourOrPoiListFragment;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.model.SearchOptions;
import de.mirorix.navigation2.FragmentTab;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.NextDate;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.saveoffline.OoiSource;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.sync.SyncIndicator;
import de.mirorix.views.TextInputDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The tabbed list of a category (ACTIVITY_MODE 10), a basket (12), my tracks (13) or a list of
 * object ids (14); snow reports and top tips come as categories of their tree. One tab per sort
 * order; "startTabKey" selects the first one shown.
 */
public class DetailListTabActivity extends DetailListActivity implements UpdateTask.UpdateCallback, ApiClient.FavoriteListener, OoiSource {

	/**
	 * Set for a basket's list: a bar under the toolbar's loading bar runs while the baskets sync.
	 */
	private SyncIndicator syncIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerText(this));

		// Works without extras: an empty bundle gives the category mode with an empty category
		// array.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		SearchOptions options = new SearchOptions();
		String treeType = extras.getString("treeType");
		if (treeType != null) {
			// valueOf throws for a name that is no TreeType.
			options.setTreeType(TreeType.valueOf(treeType));
		}
		// Every mode but 12 and 13, including 10 and 14, takes the default branch, where the
		// presence of externalObjectIds decides between the id list and the category.
		switch (extras.getInt("ACTIVITY_MODE", 10)) {
			case 12:
				// "Meine Kommentare" lists the synced comments (ContentManager.getComments)
				options.setMode(BasketType.MYCOMMENTS.getId().equals(extras.getString("basket_id")) ? SearchOptions.SearchMode.COMMENTS
						: SearchOptions.SearchMode.FAVORITES).setCategories(new String[]{extras.getString("basket_id")});
				// An indeterminate horizontal bar inserted as the app bar layout's third child;
				// the sync indicator alone drives it.
				ProgressBar syncSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
				syncSpinner.setIndeterminate(true);
				getAppBarLayout().addView(syncSpinner, 2);
				syncIndicator = new SyncIndicator(this, "com.zendelix.eggental.basketcontentprovider");
				syncIndicator.setSpinnerView(syncSpinner, false);
				break;
			case 13:
				options.setMode(SearchOptions.SearchMode.TRACKS);
				break;
			default:
				if (extras.containsKey("externalObjectIds")) {
					// Ids come comma-separated: "a,b" gives two entries, and an empty string gives
					// one empty id.
					options.setMode(SearchOptions.SearchMode.OBJECT_ID_LIST).setCategories(extras.getString("externalObjectIds").split(","));
				} else {
					String categoryIds = extras.getString("categoryIds");
					// Without categoryIds the array is empty, which also keeps the selection
					// listener below from being added.
					options.setMode(SearchOptions.SearchMode.CATEGORY).setCategories(categoryIds != null ? categoryIds.split(",") : new String[0]);
				}
		}
		// the region choosers and the links hand the chosen regions on; UpdateTask keeps their objects
		if (extras.getStringArray("regions") != null) {
			// The region array is joined back into one string, so {"a", "b"} becomes "a,b".
			options.setRegion(TextUtils.join(",", extras.getStringArray("regions")));
		}
		// The options are settled here, before the tabs are added and the cache is loaded.
		configure(options, this);

		// Tabs are only added on a fresh start, not after recreation.
		if (savedInstanceState == null) {
			// Without startTabKey the alphabet tab is selected first.
			String startTab = extras.getString("startTabKey", ContainerListener.SortMode.ALPHABET.name());
			// event and condition lists have a date tab first, the one their links select
			List<FragmentTab> tabs = new ArrayList<FragmentTab>();
			if (options.isEventSearch()) {
				tabs.add(createTab(R.string.Datum, ContainerListener.SortMode.EVENT_DATE));
			} else if (options.isConditionSearch()) {
				tabs.add(createTab(R.string.Datum, ContainerListener.SortMode.CONDITION_DATE));
			}
			tabs.add(createTab(R.string.Alphabet, ContainerListener.SortMode.ALPHABET));
			tabs.add(createTab(R.string.Entfernung, ContainerListener.SortMode.DISTANCE));
			if (AppSettings.isAugmentedReality()) {
				// The AR tab has its own key and fragment class and no sort arguments.
				tabs.add(new FragmentTab(getString(R.string.AR), "AR", ArFragment.class));
			}
			// Tab keys are SortMode names, so upper-casing lets a key such as "distance" select
			// the DISTANCE tab.
			addTabsSelecting(startTab.toUpperCase(java.util.Locale.GERMAN), tabs.toArray(new FragmentTab[tabs.size()]));
		}
		loadCached();
		// The cached objects show first; the category files are then brought up to date from the
		// API (CategoryUpdateService) and the list is filled again once that has finished.
		if (options.getMode() == SearchOptions.SearchMode.CATEGORY && options.getTreeType() != null && options.getCategories().length > 0) {
			addTabSelectionListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (syncIndicator != null) {
			// The sync bar runs only while the screen is in the foreground; only basket lists have
			// an indicator.
			syncIndicator.start();
		}
	}

	@Override
	protected void onPause() {
		if (syncIndicator != null) {
			syncIndicator.stop();
		}
		super.onPause();
	}

	private FragmentTab createTab(int titleResId, ContainerListener.SortMode sortMode) {
		Bundle arguments = new Bundle();
		// The sort mode's name serves as the tab key and as the TAB_TYPE argument of the list
		// fragment.
		arguments.putString(TourOrPoiListFragment.TAB_TYPE, sortMode.name());
		return new FragmentTab(getString(titleResId), sortMode.name(), TourOrPoiListFragment.class, arguments);
	}

	/**
	 * A tour list offers the tour filter; the chosen settings are kept and narrow the list. Every
	 * list offers to save its objects offline (SaveOfflineLauncher, with this screen as OoiSource).
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A null launcher adds no entry; each non-null launcher of the three adds its own Filtern
		// entry.
		final TourFilterLauncher tourFilter = getDataSource().createTourTree(this);
		if (tourFilter != null) {
			menu.add(R.string.Filtern).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Opens with the settings the data source provides; accepted settings are
					// stored first and then applied to the loaded objects.
					tourFilter.show(getDataSource().createTourFilter(), new Callback<TourFilterSettings>() {
						@Override
						public void accept(TourFilterSettings settings) {
							Services.getTrackStore().newLocationFilterPreferences().applyFilter(settings);
							applyTourFilter(settings);
						}
					});
					return true;
				}
			});
		}
		final EventFilterLauncher eventFilter = getDataSource().createEventTree(this);
		if (eventFilter != null) {
			menu.add(R.string.Filtern).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					eventFilter.show(getDataSource().createEventFilter(), new Callback<EventFilterSettings>() {
						@Override
						public void accept(EventFilterSettings settings) {
							Services.getTrackStore().newEventFilterPreferences().saveSettings(settings);
							applyEventFilter(settings);
						}
					});
					return true;
				}
			});
		}
		final TimeRangePicker conditionFilter = getDataSource().createConditionTree(this);
		if (conditionFilter != null) {
			menu.add(R.string.Filtern).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					conditionFilter.show(getDataSource().createConditionFilter(), new Callback<TimeRangeSource>() {
						@Override
						public void accept(TimeRangeSource source) {
							Services.getTrackStore().newTimeRangePreferences().copyFrom(source);
							applyConditionFilter(source);
						}
					});
					return true;
				}
			});
		}
		// The entry is added to every list but is visible only in offline mode.
		menu.add(R.string.Offline_speichern).setVisible(AppSettings.getFlags().isOfflineMode()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				SaveOfflineLauncher.saveOffline(DetailListTabActivity.this, true);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * In a basket's list a long press offers to move the object to another list (or a new one) or
	 * to remove it from the list; the own tours and conditions are deleted then.
	 */
	public void offerBasketActions(TourOrPoi item) {
		// Only basket lists carry basket_id; in any other list the long press does nothing.
		final String basketId = getIntent().getStringExtra("basket_id");
		if (basketId == null) {
			return;
		}
		// The basket actions work on lists, here a list of the one object.
		final List<TourOrPoi> items = Collections.singletonList(item);
		showDialog(AlertDialogFragment.newBuilder().setTitle(item.getTitle())
				.setItems(Arrays.asList(getString(R.string.Verschieben_nach), getString(R.string.Entfernen))), new AlertDialogFragment.AlertDialogHandler() {
			@Override
			public boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
				// Index 0 moves the object and 1 removes it; any other index does nothing but
				// still counts as handled.
				if (DialogResults.getSelectedIndex(data) == 0) {
					chooseTargetBasket(basketId, items);
				} else if (DialogResults.getSelectedIndex(data) == 1) {
					confirmRemoval(basketId, items);
				}
				return true;
			}
		});
	}

	/** The other baskets to move to; "Neue Liste ..." (-1) asks for the new list's title first. */
	private void chooseTargetBasket(final String basketId, final List<TourOrPoi> items) {
		showDialog(AlertDialogFragment.newBuilder().setTitle(R.string.Verschieben_nach)
				.setItems(BasketManager.getBasketChoices(this, basketId)), new AlertDialogFragment.AlertDialogHandler() {
			@Override
			public boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
				MenuTree target = DialogResults.getSelectedItem(data);
				// Id -1 marks the entry for a new list; every other entry carries the target
				// basket's id as its path.
				if (target != null && target.getId() == -1) {
					TextInputDialog.create(DetailListTabActivity.this, new TextInputDialog.OnInputListener() {
						@Override
						public void onInput(String text) {
							// When creating the basket yields null, nothing is moved.
							BasketEntry basket = BasketManager.getRepository(DetailListTabActivity.this).createBasket(text);
							if (basket != null) {
								moveToBasket(basketId, items, basket.getId());
							}
						}
					}).setTitle(R.string.Neue_Liste).show();
				} else if (target != null) {
					moveToBasket(basketId, items, target.getPath());
				}
				return true;
			}
		});
	}

	private void moveToBasket(String basketId, List<TourOrPoi> items, String targetId) {
		BasketManager.moveToBasket(this, items, basketId, targetId);
		// Reloads from the cache so the moved object leaves this list.
		loadCached();
	}

	private void confirmRemoval(final String basketId, final List<TourOrPoi> items) {
		showDialog(AlertDialogFragment.newBuilder().setMessage(R.string.Soll_das_Objekt_aus_der_Liste_entfernt_werden_)
				.setPositiveButton(R.string.yes).setNegativeButton(R.string.no), new AlertDialogFragment.AlertDialogHandler() {
			@Override
			public boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
				if (action == DialogResults.ButtonAction.POSITIVE) {
					// onSuccess has nothing to do because the list is reloaded right after the
					// call; a failure shows its reason as a string resource.
					BasketManager.Callback failure = new BasketManager.Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailure(int reason) {
							showErrorMessage(reason);
						}
					};
					// Only the own-tours and own-conditions basket ids take the batch action; any
					// other basket id only removes the entry from that basket.
					if (BasketType.OWNTOURS.getId().equals(basketId) || BasketType.MYCONDITIONS.getId().equals(basketId)) {
						BasketManager.performBatchAction(DetailListTabActivity.this, items, failure);
					} else {
						BasketManager.removeFromBasket(DetailListTabActivity.this, items, basketId, failure);
					}
					// both have taken the object out of the baskets on their return
					loadCached();
				}
				return true;
			}
		});
	}

	/** The objects of the list. */
	@Override
	public Ooi[] getOois() {
		// Builds a new array from the container's elements on each call.
		return getObjectContainer().getElements().toArray(new Ooi[0]);
	}

	/** The list's set is complete once its objects are loaded. */
	@Override
	public boolean isComplete() {
		// An empty container, also one whose list has no results, counts as incomplete.
		return !getObjectContainer().isEmpty();
	}

	/**
	 * The list shows the objects of the container that pass the tour filter.
	 */
	private void applyTourFilter(TourFilterSettings settings) {
		TourFilter filter = TourFilter.create(settings, FormatterFactory.getInstance(this).distances());
		List<TourOrPoi> result = new ArrayList<TourOrPoi>();
		for (TourOrPoi tourOrPoi : getObjectContainer().getElements()) {
			if (filter.matches(tourOrPoi)) {
				result.add(tourOrPoi);
			}
		}
		getObjectContainer().setFilterResult(result);
	}

	/**
	 * The list shows the events with a next date in the filter's date range (0: open on that side).
	 */
	private void applyEventFilter(EventFilterSettings settings) {
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
		List<TourOrPoi> result = new ArrayList<TourOrPoi>();
		for (TourOrPoi tourOrPoi : getObjectContainer().getElements()) {
			// With both bounds at 0 every object passes, even one without next dates.
			boolean within = settings.getDateFrom() == 0 && settings.getDateTo() == 0;
			// Stops at the first next date in range; once a bound is set, objects without next
			// dates stay out.
			for (int i = 0; !within && tourOrPoi.hasNextDates() && i < tourOrPoi.getNextDates().size(); i++) {
				try {
					// Each next date is parsed as the start of its day in the default time zone,
					// so a dateTo at that same midnight still includes the day.
					long day = dayFormat.parse(((NextDate) tourOrPoi.getNextDates().get(i)).getDate()).getTime();
					// Both bounds are inclusive: a dateFrom of 0 with a dateTo of D admits every
					// day up to D.
					within = (settings.getDateFrom() == 0 || day >= settings.getDateFrom()) && (settings.getDateTo() == 0 || day <= settings.getDateTo());
				} catch (ParseException | NullPointerException e) {
					// a next date without a day lies in no range
				}
			}
			if (within) {
				result.add(tourOrPoi);
			}
		}
		getObjectContainer().setFilterResult(result);
	}

	/**
	 * The list shows the conditions inspected within the time range.
	 */
	private void applyConditionFilter(TimeRangeSource source) {
		List<TourOrPoi> result = new ArrayList<TourOrPoi>();
		for (TourOrPoi tourOrPoi : getObjectContainer().getElements()) {
			if (tourOrPoi.isInTime(source.getTimeRange())) {
				result.add(tourOrPoi);
			}
		}
		getObjectContainer().setFilterResult(result);
	}

	/**
	 * A kept tour, event or condition filter applies to every fresh load.
	 */
	@Override
	public void onUpdateFinished(DetailListObjectContainer container) {
		// Runs after each load, so a stored filter also holds for objects that arrived with the
		// update; each non-null setting is applied in turn.
		TourFilterSettings settings = getDataSource().createTourFilter();
		if (settings != null) {
			applyTourFilter(settings);
		}
		EventFilterSettings eventSettings = getDataSource().createEventFilter();
		if (eventSettings != null) {
			applyEventFilter(eventSettings);
		}
		TimeRangeSource timeRange = getDataSource().createConditionFilter();
		if (timeRange != null) {
			applyConditionFilter(timeRange);
		}
	}

	/**
	 * The per-id and per-category update callbacks need no action here; the container callback
	 * above does the filtering.
	 */
	@Override
	public void onUpdateStarted(String[] ids) {
	}

	@Override
	public void onUpdateFinished(String[] ids) {
	}

	@Override
	public void onCategoryUpdated(String id, Set<TourOrPoi> details) {
	}

	@Override
	public void onCategoryUnchanged(String id) {
	}

	@Override
	public void onCategoryFailed(String id) {
	}
}
