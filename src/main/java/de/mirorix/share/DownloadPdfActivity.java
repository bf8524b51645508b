/*
 * Runs the PDF download flow for one tour: an optional layout choice, then the general terms, then
 * the download. On first creation it sets default layout options from the account preferences and
 * adds a PdfDownloadFragment that carries the tour's id, title and length. Depending on
 * AppSettings it then shows either the layout picker or the terms screen. The fragments call back
 * through their listener interfaces. Accepting the terms asks for storage permission, enqueues the
 * request built from the current options, hands the download id to DownloadNotificationService and
 * closes the activity.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zendelix.eggental.R;

import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.application.PermissionRequester;
import de.mirorix.application.Services;
import de.mirorix.fragments.TermsFragment;
import de.mirorix.navigation2.FragmentContainerActivity;

public class DownloadPdfActivity extends FragmentContainerActivity
        implements PdfLayoutSelectionFragment.PdfLayoutSelectionListener, PdfGeneralTermsFragment.PdfGeneralTermsListener
{
    /**
     * Starts as COMPLETE_TOUR with the stored picture and scale defaults, and is replaced when the
     * user picks a layout.
     */
    private PdfLayoutOptions layoutOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitleRes(R.string.PDF_herunterladen);

        // On recreation this block is skipped and layoutOptions is set again in
        // onRestoreInstanceState.
        if (savedInstanceState == null)
        {
            layoutOptions = new PdfLayoutOptions(PdfLayoutOptions.PdfLayout.COMPLETE_TOUR);
            layoutOptions.setIncludePictures(Services.getAccountPreferences().isPdfIncludePictures());
            layoutOptions.setScale(Services.getAccountPreferences().getPdfMapScale());

            Bundle myBundle = new Bundle();
            myBundle.putString("TOURID", getIntent() != null ? getIntent().getStringExtra("TOURID") : "");
            myBundle.putString("TOURTITLE", getIntent() != null ? getIntent().getStringExtra("TOURTITLE") : "");
            myBundle.putInt("TOURLENGTH", getIntent() != null ? getIntent().getIntExtra("TOURLENGTH", 0) : 0);
            // The fragment is added, not shown. It only builds the download request later, and
            // getDownloadFragment finds it again.
            PdfDownloadFragment fragment = new PdfDownloadFragment();
            fragment.setArguments(myBundle);
            addFragment(fragment);

            // Without the extended layout, the default COMPLETE_TOUR options are used unchanged.
            if (AppSettings.hasPdfExtendedLayout())
            {
                int tourLength = getIntent() != null ? getIntent().getIntExtra("TOURLENGTH", 0) : 0;
                Bundle bundle = new Bundle();
                bundle.putInt("TOURLENGTH", tourLength);
                PdfLayoutSelectionFragment layoutSelection = new PdfLayoutSelectionFragment();
                layoutSelection.setArguments(bundle);
                showFragment(layoutSelection);
            }
            else
            {
                showFragment(new PdfGeneralTermsFragment());
            }
        }
    }

    @Override
    public void onLayoutOptionsSelected(PdfLayoutOptions layoutOptions)
    {
        this.layoutOptions = layoutOptions;
        // The new options are stored before the terms screen appears, because onAcceptTerms reads
        // them when the download is enqueued.
        pushFragment(new PdfGeneralTermsFragment());
    }

    @Override
    public void onReadTerms()
    {
        if (isActive())
        {
            pushFragment(new TermsFragment());
        }
    }

    @Override
    public void onAcceptTerms()
    {
        // The file is written to the public Downloads directory, so the permission is requested
        // before anything is enqueued.
        requestPermission(PermissionRequester.Permission.EXTERNAL_STORAGE, new PermissionRequester.OnFinishedListener()
        {
            @Override
            public void onFinished()
            {
                if (isActive())
                {
                    Toast.makeText(MyApplication.getAppContext(),
                            R.string.Datei_wird_heruntergeladen___, Toast.LENGTH_LONG)
                            .show();
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // The request is built from the options chosen in the layout picker, or from
                    // the defaults set in onCreate.
                    long reference = downloadManager.enqueue(getDownloadFragment().createRequest(layoutOptions));

                    Intent serviceIntent = new Intent(DownloadPdfActivity.this, DownloadNotificationService.class);
                    // These extra keys must match the ones DownloadNotificationService reads in
                    // onStartCommand.
                    serviceIntent.putExtra("ENQUEUE", reference);
                    serviceIntent.putExtra("MESSAGE_ID", R.string.Tour_PDF_heruntergeladen);
                    serviceIntent.putExtra("MIMETYPE", "application/pdf");
                    startService(serviceIntent);

                    // The service, not the activity, reports the download's result, so the
                    // activity can close right away.
                    finish();
                }
            }
        });
    }

    @Override
    public void onCancelTerms()
    {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saving here and restoring below lets a chosen layout survive recreation. writeToParcel
        // calls scale.name(), so the scale must be set.
        outState.putParcelable("pdf_layout_options", layoutOptions);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        layoutOptions = savedInstanceState.getParcelable("pdf_layout_options");
    }

    private PdfDownloadFragment getDownloadFragment()
    {
        return findFragment(PdfDownloadFragment.class);
    }
}
