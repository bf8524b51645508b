/*
 * Collects a new condition in a form: title and description come from EditTexts, the location from
 * ConditionLocationFragment and the day from DateSelectionFragment, all gathered in one Condition.
 * Each picker reports back through the listener methods and then shows the location again. On save
 * the text fields are copied into the condition, and ConditionFragment sends it and calls back
 * through ConditionActionListener. The condition is saved as a parcel so it survives recreation.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;
import com.zendelix.framework.views.SelectionButton;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.fragments.DateSelectionFragment;
import de.mirorix.fragments.LocationSelectionFragment;
import de.mirorix.navigation2.FragmentContainerActivity;

/**
 * Form for a new condition (title, description, location) about the object named by the extra
 * RELATED_OBJECT; ConditionFragment sends it, and a sent condition closes the screen with RESULT_OK.
 * The day of inspection is one of the last seven days, chosen in a DateSelectionFragment.
 */
public class ConditionActivity extends FragmentContainerActivity
        implements ConditionActionListener, LocationSelectionFragment.OnAddressPickedListener,
        DateSelectionFragment.DateSelectionListener
{
    /**
     * Single holder of the form state; the EditText contents are copied in only by readForm.
     */
    private Condition condition;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private SelectionButton dateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitleRes(R.string.Aktuelle_Bedingung);

        InflatedView view = inflateView(R.layout.condition_activity);
        titleEdit = (EditText) view.findView(R.id.condition_title_edit);
        descriptionEdit = (EditText) view.findView(R.id.condition_description_edit);
        dateButton = (SelectionButton) view.findView(R.id.condition_date_button);
        dateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Replaces the shown fragment; onDateSelected brings the location back.
                showFragment(new DateSelectionFragment());
            }
        });

        // The fragments come back with the activity, so ConditionFragment and the location view
        // are added only on the first start.
        if (savedInstanceState != null)
        {
            condition = savedInstanceState.getParcelable(Condition.CONDITION_KEY);
        } else
        {
            condition = new Condition();

            // The related object goes out as the condition's website (relatedOOI) and is refreshed
            // after sending.
            String relatedObject = getIntent().getStringExtra("RELATED_OBJECT");
            // An empty extra is treated like a missing one and leaves the website unset.
            if (relatedObject != null && !relatedObject.equals(""))
            {
                condition.setWebsite(relatedObject);
            }

            addFragment(new ConditionFragment());
            showLocation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Copies the typed text in first, so the parcel holds what the user has entered.
        readForm();
        outState.putParcelable(Condition.CONDITION_KEY, condition);
        super.onSaveInstanceState(outState);
    }

    private void readForm()
    {
        condition.setTitle(titleEdit.getText().toString());
        condition.setDescription(descriptionEdit.getText().toString());
    }

    private void showLocation()
    {
        Bundle args = new Bundle();
        // On the first start the condition has no location yet, so the fragment may get a null
        // address.
        args.putParcelable("geoAddress", condition.getLocation());

        ConditionLocationFragment fragment = new ConditionLocationFragment();
        fragment.setArguments(args);

        showFragment(fragment);
    }

    @Override
    public void onAddressSelected(GeocodedPoint address)
    {
        condition.setLocation(address);
        showLocation();
    }

    @Override
    public void onDateSelected(String selectedText, long timestamp)
    {
        // Keeps the current source id and changes only the timestamp of the chosen day.
        condition.setSource(condition.getSourceId(), timestamp);
        dateButton.setSubText(selectedText);
        showLocation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.save_menu_item)
        {
            // The typed text must be copied in before sending, or the last edits are lost.
            readForm();
            // Relies on the ConditionFragment added in onCreate; with no such fragment this call
            // fails.
            findFragment(ConditionFragment.class).submitCondition(condition);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showMessage(int messageResId)
    {
        showErrorMessage(messageResId);
    }

    @Override
    public void onSubmitStarted()
    {
        // Shown as soon as the fragment reports the start. The screen then closes with RESULT_OK.
        Toast.makeText(this, R.string.Die_Daten_wurden_erfolgreich_gesendet_, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }
}
