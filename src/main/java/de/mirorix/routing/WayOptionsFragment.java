/*
 * Alternative way-options screen with two selection views. One lists every CostFunction in
 * declaration order, and the other offers route tour or round tour. A selection calls updateOption
 * with the constant named by the item's URI, or updateFlag with whether index 1 was chosen.
 * bindWayOptions copies the settings back and changes an index only when it differs. The screen
 * also hides the finish menu item and sizes the speed container to the bar height.
 */
package de.mirorix.routing;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.application.MyApplication;
import de.mirorix.links.NavMenuItem;
import de.mirorix.model.SpeedSettings;
import de.mirorix.navigation.IconSizes;
import de.mirorix.views.ADACSelectionView;
import de.mirorix.views.ADACTextButton;
import de.mirorix.views.SelectionButton2;

import java.util.Locale;

public class WayOptionsFragment extends WayOptionsFragment2 {
	
	private LinearLayout speedContainer;
	
	private ADACSelectionView wayOptionsSelector;

	private ADACSelectionView wayTypeSelector;
	
	private TextView speedText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_adac_way_options, container, false);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view.setBackgroundResource(R.color.landscape_background_color);
		}
		this.speedContainer = (LinearLayout) view.findViewById(R.id.fragment_adac_way_options_speed);
		
		this.bindSpeedSlider(view, R.id.fragment_adac_way_options_speed_seekbar);

		this.speedText = (TextView) view.findViewById(R.id.fragment_adac_way_options_speed_text);
		
		this.wayOptionsSelector = (ADACSelectionView) view.findViewById(R.id.fragment_adac_way_options_way);
		this.wayOptionsSelector.setNavigationMenu(this.createWayOptionsMenu());
		this.wayOptionsSelector.setSelectionListener(new SelectionButton2.OnSelectionListener() {
			
			@Override
			public void onSelectionChanged(int index, NavMenuItem item) {
				// The item URI holds the constant's name, set in createWayOptionsMenu, so valueOf
				// maps it back without any separate table.
				WayOptionsFragment.this.updateOption(CostFunction.valueOf(item.getUri()));
			}
		});
		
		this.wayTypeSelector = (ADACSelectionView) view.findViewById(R.id.fragment_adac_way_options_type);
		this.wayTypeSelector.setNavigationMenu(createWayTypeMenu());
		this.wayTypeSelector.setSelectionListener(new SelectionButton2.OnSelectionListener() {
			
			@Override
			public void onSelectionChanged(int index, NavMenuItem item) {
				// Index 1 is the second child, the round tour, so choosing it sets the flag and
				// index 0 clears it.
				WayOptionsFragment.this.updateFlag(index == 1);
			}
		});

		final ADACTextButton okButton = (ADACTextButton) view.findViewById(R.id.fragment_adac_way_options_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WayOptionsFragment.this.getActivity().finish();
			}
		});
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// This runs after inflation so the layout params exist. The container height is overridden
		// with the bar height.
		speedContainer.getLayoutParams().height = IconSizes.getBarHeight(MyApplication.getAppContext());
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// The menu may not contain this item, hence the null check before hiding it.
		MenuItem item = menu.findItem(R.id.finish_menu_item);
		if (item != null) {
			item.setVisible(false);
		}
	}

	@Override
	protected void bindWayOptions(SpeedSettings speedSettings) {
		super.bindWayOptions(speedSettings);
		
		// Shows the speed label, a "Ø" sign and the formatted speed, for example "<label> Ø:
		// <speed>".
		this.speedText.setText(String.format(Locale.getDefault(), "%s \u00d8: %s", this.getString(R.string.Geschwindigkeit), getUnitFormatter().getSpeedFormatter().format(speedSettings.getSpeed())));
		
		// The mode id is used directly as the selector index. This works because the menu children
		// are added in values() order, which matches ids 0–3. A non-null mode is expected here.
		final int modeId = speedSettings.getMode().getId();
		// An index that is already selected is not set again.
		if (modeId != this.wayOptionsSelector.getSelectedItemIndex()) {
			this.wayOptionsSelector.setSelectedItemIndex(modeId);
		}
		
		// Maps the flag to the tour-type index: enabled is 1 (round tour), disabled is 0.
		final int flagId = speedSettings.isEnabled() ? 1 : 0;
		if (flagId != this.wayTypeSelector.getSelectedItemIndex()) {
			this.wayTypeSelector.setSelectedItemIndex(flagId);
		}
	}

	private NavMenuItem createWayOptionsMenu() {
		
		final NavMenuItem result = new NavMenuItem("way_options", "submenu://4");
		for (CostFunction function : CostFunction.values()) {
			// Each child takes its label from the name resource, its URI from name() and its icon
			// from the constant, so item order follows values().
			result.addChild(new NavMenuItem(this.getString(function.getNameResId()), function.name(), function.getIconResId()));
		}
		
		return result;
	}
	
	private NavMenuItem createWayTypeMenu() {
		
		final NavMenuItem result = new NavMenuItem("way_type", "submenu://2");
		// Both tour-type items have empty URIs because their listener reads only the index.
		result.addChild(new NavMenuItem(this.getString(R.string.Streckentour), "", R.drawable.iconnav_btn_normale_tour));
		result.addChild(new NavMenuItem(this.getString(R.string.Rundtour), "", R.drawable.iconnav_btn_rundtour));
		
		return result;
	}
}
