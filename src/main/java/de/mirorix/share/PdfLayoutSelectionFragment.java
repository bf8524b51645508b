/*
 * Lets the user pick one of four PDF layouts, whether to include pictures, and the map scale. The
 * picture flag and scale start from the account preferences, and a stored scale that does not suit
 * the tour length is replaced by the first one that does. Tapping a layout button builds
 * PdfLayoutOptions from the current flag and scale and passes them to the hosting activity, which
 * must implement PdfLayoutSelectionListener. The scale dialog lists only the scales suited to the
 * tour length. Its choice appears on the fullscreen-map button, the only layout whose PDF uses the
 * chosen scale. Both choices are saved back to the preferences whenever the fragment pauses.
 */
package de.mirorix.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.views.SelectionButton;

import de.mirorix.application.Services;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.share.PdfLayoutOptions.MapScale;
import de.mirorix.share.PdfLayoutOptions.PdfLayout;
import de.mirorix.views.DialogListeners;

public class PdfLayoutSelectionFragment extends BaseFragment
{
    public interface PdfLayoutSelectionListener
    {
        void onLayoutOptionsSelected(PdfLayoutOptions options);
    }

    private PdfLayoutSelectionListener listener;
    private boolean includePictures;
    /**
     * Kept as a field because updateSubtitle writes the scale label into its sub text.
     */
    private SelectionButton fullscreenMapButton;
    /**
     * Changed by the scale dialog, read by selectLayout, and saved in onPause.
     */
    private MapScale scale;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pdf_layout_selection, container, false);

        SelectionButton completeTourButton = (SelectionButton) view.findViewById(R.id.pdf_layout_complete_tour_button);
        completeTourButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectLayout(PdfLayout.COMPLETE_TOUR);
            }
        });

        SelectionButton tourMapButton = (SelectionButton) view.findViewById(R.id.pdf_layout_tour_map_button);
        tourMapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectLayout(PdfLayout.TOUR_MAP);
            }
        });

        fullscreenMapButton = (SelectionButton) view.findViewById(R.id.pdf_layout_fullscreen_map_button);
        fullscreenMapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectLayout(PdfLayout.FULLSCREEN_MAP);
            }
        });

        SelectionButton foldedMapButton = (SelectionButton) view.findViewById(R.id.pdf_layout_folded_map_button);
        foldedMapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectLayout(PdfLayout.FOLDED_MAP);
            }
        });

        // Reloaded from the preferences each time the view is created; onPause saves the latest
        // value, so the choice carries over.
        includePictures = Services.getAccountPreferences().isPdfIncludePictures();
        CheckBox includePicturesCheckBox = (CheckBox) view.findViewById(R.id.pdf_layout_picture_checkbox);
        includePicturesCheckBox.setChecked(includePictures);
        includePicturesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                includePictures = isChecked;
            }
        });

        final int tourLength = getArguments().getInt("TOURLENGTH");
        scale = Services.getAccountPreferences().getPdfMapScale();
        // Example: for a length of 100000 with a stored 1:25000 scale, 100000 > 46500 fails.
        // forTourLength then skips 1:50000 (limit 93000) and returns 1:100000 (limit 186000).
        if (!scale.isVisibleAt(tourLength))
        {
            scale = MapScale.forTourLength(tourLength);
        }

        // Needs fullscreenMapButton, which is assigned above, and the scale just settled.
        updateSubtitle();

        Button mapScaleButton = (Button) view.findViewById(R.id.pdf_layout_map_scale_button);
        mapScaleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For a length of 100000 the picker offers 1:100000, 1:250000 and 1:500000, with
                // the current scale checked if it is among them.
                AlertDialogFragment.Builder builder = AlertDialogFragment.newBuilder()
                        .setTitle(R.string.Massstab_waehlen)
                        .setSingleChoice(true)
                        .setItems(MapScale.buildPickerItems(tourLength, scale)).setDismissOnSelect(true);

                showDialog(builder, DialogListeners.create(new DialogResults.ResultHandler()
                {
                    @Override
                    public boolean onResult(
                            int requestCode, DialogResults.ButtonAction button, Intent result)
                    {
                        if (button == DialogResults.ButtonAction.ITEM_SELECTED)
                        {
                            // The selection value is looked up among the stored scale numbers,
                            // which the picker entries use as ids; an unmatched value yields
                            // 1:25000.
                            scale = MapScale.fromDenominator(DialogResults.getSelectedIndex(result));
                            updateSubtitle();
                        }
                        // Every result returns true, but only ITEM_SELECTED changes the scale.
                        return true;
                    }
                }));
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        try
        {
            // Casting here makes a host without the interface fail as soon as the fragment
            // attaches.
            listener = (PdfLayoutSelectionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IPdfLayoutSelectionListener");
        }
    }

    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saved on every pause, so the next download screen starts from these values, since
        // DownloadPdfActivity reads the same preferences for its defaults.
        Services.getAccountPreferences().savePdfLayoutDefaults(includePictures, scale);
    }

    private void selectLayout(PdfLayout layout)
    {
        // A new options object is created for each tap and handed to the listener.
        PdfLayoutOptions layoutOptions = new PdfLayoutOptions(layout);
        layoutOptions.setScale(scale);
        layoutOptions.setIncludePictures(includePictures);

        if (listener != null)
        {
            listener.onLayoutOptionsSelected(layoutOptions);
        }
    }

    /**
     * The scale label goes only on the fullscreen-map button, because getScaleKey ignores the
     * chosen scale for every other layout.
     */
    private void updateSubtitle()
    {
        String subText = getString(R.string.Tourenverlauf_auf_mehreren_Seiten)
                .concat("\n")
                .concat(getString(R.string.Massstab))
                .concat(" ")
                .concat(scale.getLabel());
        fullscreenMapButton.setSubText(subText);
    }
}
