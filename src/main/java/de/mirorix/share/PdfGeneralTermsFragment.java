/*
 * Shows the general terms step with three buttons: read the terms, accept them, or cancel. Each
 * click is forwarded to the hosting activity, which must implement PdfGeneralTermsListener.
 * onAttach stores that listener and onDetach clears it, so clicks that arrive while the fragment
 * is detached are dropped. The accept click uses onAcceptTerms, which the interface inherits from
 * TermsFragment.TermsListener.
 */
package de.mirorix.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.ListButton;

import de.mirorix.fragments.TermsFragment;

public class PdfGeneralTermsFragment extends Fragment
{
    /**
     * Adds read and cancel callbacks to the accept callback of TermsFragment.TermsListener.
     */
    public interface PdfGeneralTermsListener extends TermsFragment.TermsListener
    {
        public void onReadTerms();

        public void onCancelTerms();
    }

    private PdfGeneralTermsListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pdf_general_terms, container, false);

        ListButton readTermsButton = (ListButton) view.findViewById(R.id.read_general_terms_button);
        readTermsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is null between onDetach and the next onAttach.
                if (listener != null)
                {
                    listener.onReadTerms();
                }
            }
        });

        ListButton acceptTermsButton = (ListButton) view.findViewById(R.id.accept_general_terms_button);
        acceptTermsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onAcceptTerms();
                }
            }
        });

        ListButton cancelTermsButton = (ListButton) view.findViewById(R.id.cancel_general_terms_button);
        cancelTermsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onCancelTerms();
                }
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
            // The exception is rethrown with the host's description, so a host without the
            // interface fails on attach rather than on the first click.
            listener = (PdfGeneralTermsListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IPdfGeneralTermsListener");
        }
    }

    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }
}
