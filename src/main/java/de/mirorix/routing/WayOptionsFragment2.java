/*
 * Base for way-option screens that edit a SpeedSettings object held under the "wayoptions" key in
 * saved state or arguments. Subclasses bind a speed slider and call updateSpeed, updateOption or
 * updateFlag. Each change is applied to the settings, the slider is rebound to the new limits and
 * value, and a result intent carrying the settings is set on the hosting activity. The reset menu
 * item restores the defaults through the same path.
 */
package de.mirorix.routing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.zendelix.eggental.R;
import com.zendelix.framework.result.ActivityResults;

import de.mirorix.fragments.BaseFragment;
import de.mirorix.model.SpeedSettings;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.views.FloatSeekBar;

public abstract class WayOptionsFragment2 extends BaseFragment
{
	private SpeedSettings wayOptions;
	private FloatSeekBar speedSlider;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Saved state wins over arguments, and the chosen bundle must hold "wayoptions".
		// bindSpeedSlider must already have run, because bindWayOptions writes to speedSlider
		// right away.
		if (savedInstanceState == null)
		{
			savedInstanceState = getArguments();
		}
		wayOptions = readWayOptions(savedInstanceState);
		bindWayOptions(wayOptions);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.reset_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.reset_menu_item:
				wayOptions.resetToDefaults();
				applyAndFinish();
				return true;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		writeWayOptions(outState);
	}

	protected void bindSpeedSlider(View view, int resWid)
	{
		speedSlider = (FloatSeekBar) view.findViewById(resWid);
		// This minimum only holds until bindWayOptions replaces it with the speed definition's
		// minimum.
		speedSlider.setMinValue(1);
		speedSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only changes with fromUser set update the settings, so programmatic slider
				// updates are not fed back into them.
				if (fromUser)
					updateSpeed(speedSlider.getValue());
			}
		});
	}

	protected void bindWayOptions(SpeedSettings wayOptions)
	{
		SpeedDefinition speedDefinition = wayOptions.getSpeedDefinition();
		speedSlider.setMinValue(speedDefinition.getMinimumSpeed());
		speedSlider.setMaxValue(speedDefinition.getMaximumSpeed());
		speedSlider.setValue(wayOptions.getSpeed());
	}

	protected final void updateSpeed(float speed)
	{
		wayOptions.setSpeed(speed);
		applyAndFinish();
	}

	protected final void updateOption(CostFunction costFunction)
	{
		wayOptions.setMode(costFunction);
		applyAndFinish();
	}

	protected final void updateFlag(boolean checked)
	{
		wayOptions.setEnabled(checked);
		applyAndFinish();
	}

	private SpeedSettings readWayOptions(Bundle bundle)
	{
		return bundle.getParcelable("wayoptions");
	}

	private void writeWayOptions(Bundle bundle)
	{
		bundle.putParcelable("wayoptions", wayOptions);
	}

	private void applyAndFinish()
	{
		bindWayOptions(wayOptions);
		ActivityResults.setResult(getActivity(), buildResultIntent());
	}

	private Intent buildResultIntent()
	{
		// The settings are parcelled into a nested Bundle stored as the "wayoptions" extra. A
		// receiver therefore reads the extra as a Bundle and then the parcelable inside it under
		// the same key.
		Bundle bundle = new Bundle();
		writeWayOptions(bundle);

		Intent intent = new Intent();
		intent.putExtra("wayoptions", bundle);
		return intent;
	}

}
