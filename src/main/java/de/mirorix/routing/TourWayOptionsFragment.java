/*
 * Tour-planning way-options screen that binds a speed slider, a round-tour toggle and four
 * cost-function buttons held in one button group. User changes go through the inherited updateFlag
 * and updateOption. bindWayOptions pushes stored speed settings back into the views. Buttons are
 * looked up by CostFunction id, which matches their position in the group.
 */
package de.mirorix.routing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.ListButton;
import de.mirorix.model.SpeedSettings;

public class TourWayOptionsFragment extends WayOptionsFragment2 {
	
	private ListButton roundTourCheckBox;
	private ListButton.ListButtonGroup buttonGroup;
	private TextView speedText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_tourplanning_wayoptions, container, false);
		
		this.bindSpeedSlider(view, R.id.tourplanning_options_seekbar);
		this.speedText = (TextView) view.findViewById(R.id.tourplanning_options_speed_text);
		
		this.roundTourCheckBox = (ListButton) view.findViewById(R.id.tourplanning_options_roundtour_checkBox);
		this.roundTourCheckBox.setSelectionMode(ListButton.SelectionMode.Multiple);
		this.roundTourCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TourWayOptionsFragment.this.updateFlag(isChecked);
			}
		});

		final ListButton networkButton = (ListButton) view.findViewById(R.id.tourplanning_options_network_button);
		// Each button carries its CostFunction as a tag so the group listener can cast it back.
		// Every grouped button needs such a tag, or the cast at selection fails.
		networkButton.setTag(CostFunction.WayNetwork);
		
		final ListButton shortWayButton = (ListButton) view.findViewById(R.id.tourplanning_options_shortway_button);
		shortWayButton.setTag(CostFunction.ShortWay);
		
		final ListButton fastWayButton = (ListButton) view.findViewById(R.id.tourplanning_options_fastway_button);
		fastWayButton.setTag(CostFunction.FastWay);
		
		final ListButton flayWayButton = (ListButton) view.findViewById(R.id.tourplanning_options_flatway_button);
		flayWayButton.setTag(CostFunction.FlatWay);
		
		// The group order (network, short, fast, flat) equals ids 0–3, which bindWayOptions passes
		// to getButton.
		this.buttonGroup = new ListButton.ListButtonGroup(networkButton, shortWayButton, fastWayButton, flayWayButton);
		this.buttonGroup.setSelectionListener(new ListButton.ListButtonGroup.SelectionListener() {
			
			@Override
			public void onButtonSelected(ListButton button) {
				TourWayOptionsFragment.this.updateOption((CostFunction) button.getTag());
			}
		});
		
		return view;
	}
	
	@Override
	protected void bindWayOptions(SpeedSettings speedSettings)
	{
		// The base class binds its own views first, before this screen adds its text and
		// selection.
		super.bindWayOptions(speedSettings);
		
		this.speedText.setText(getUnitFormatter().getSpeedFormatter().format(speedSettings.getSpeed()));
		final CostFunction mode = speedSettings.getMode();
		// A null mode leaves the selection as it is, and a missing button is ignored.
		if (mode != null) {
			
			final ListButton button = this.buttonGroup.getButton(mode.getId());
			if (button != null) {
				button.setChecked(true);
			}
		}
		
		// The round-tour checkbox mirrors isEnabled, the same flag that updateFlag sets from user
		// input.
		this.roundTourCheckBox.setChecked(speedSettings.isEnabled());
	}
}
