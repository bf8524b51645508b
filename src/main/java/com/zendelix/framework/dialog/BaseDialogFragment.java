/*
 * Base for dialogs whose content is a subclass layout. onCreateDialog inflates that layout, wraps
 * it in an AlertDialog with buttons chosen by argument keys, and hands the inflated views to
 * bindViews before returning the dialog. The same InflatedView is kept in a field, so the positive
 * button's click passes the views that bindViews already filled on to onPositiveClicked.
 */
package com.zendelix.framework.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.ViewGroup;

import com.zendelix.framework.views.InflatedView;

/**
 * A dialog showing the subclass's layout with optional positive and negative buttons. Set up
 * through arguments: "positive_button" and "negative_button" (string resources), "cancelable" and
 * "fullscreen" (the dialog fills the screen).
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    private InflatedView inflatedView;

    /**
     * The layout shown as the dialog's content.
     */
    protected abstract int getLayoutResId();

    /**
     * Called once the layout is inflated, before the dialog is shown.
     */
    protected abstract void bindViews(InflatedView inflatedView);

    /**
     * Called when the positive button is pressed; the dialog closes afterwards.
     */
    protected void onPositiveClicked(InflatedView inflatedView) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key means the dialog is cancelable.
        setCancelable(getArguments().getBoolean("cancelable", true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        inflatedView = InflatedView.inflateWithContext(getLayoutResId(), getActivity(), null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(inflatedView.getView());
        // A value of 0 is treated as unset, since getInt returns 0 for a missing key.
        if (args.getInt("positive_button") != 0) {
            builder.setPositiveButton(args.getInt("positive_button"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveClicked(inflatedView);
                }
            });
        }
        if (args.getInt("negative_button") != 0) {
            // A null listener still closes the dialog when pressed, but it runs no subclass code.
            builder.setNegativeButton(args.getInt("negative_button"), null);
        }

        // Runs once per dialog creation, so a recreated dialog gets its views bound again.
        bindViews(inflatedView);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size is set here, after super.onStart, because the dialog and its window
        // exist by then.
        if (getArguments().getBoolean("fullscreen")) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
