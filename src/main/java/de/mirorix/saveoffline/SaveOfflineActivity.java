/*
 * Shows the progress of the download run by SaveOfflineService, binding to the service while
 * resumed and receiving updates as its DownloadListener. On connection it either starts a new
 * download from its own intent extras or, when the service is idle, closes with RESULT_OK. The
 * cancel button stops the download, the hide button only closes the screen, and a cancellation
 * reported by the service closes it with a toast and possibly a review request.
 */
package de.mirorix.saveoffline;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.ReviewPrompter;

import de.mirorix.activities.AppReviewRequestActivity;
import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;

public class SaveOfflineActivity extends BaseActivity implements View.OnClickListener, SaveOfflineService.DownloadListener {

    private ServiceConnection serviceConnection;
    private SaveOfflineService service;

    private ViewGroup rootLayout;
    private TextView titleView, messageView, percentView;
    private ProgressBar progressBar;
    private Button cancelButton, hideButton;

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saveoffline);
        // Touches outside the window do not finish the activity, so only the buttons or service
        // events close it.
        setFinishOnTouchOutside(false);

        rootLayout = (ViewGroup) findViewById(R.id.activity_saveoffline_layout_root);
        titleView = (TextView) findViewById(R.id.activity_saveoffline_textview_title);
        progressBar = (ProgressBar) findViewById(R.id.activity_saveoffline_progressbar);
        messageView = (TextView) findViewById(R.id.activity_saveoffline_textview_message);
        percentView = (TextView) findViewById(R.id.activity_saveoffline_textview_percent);
        cancelButton = (Button) findViewById(R.id.activity_saveoffline_btn_cancel);
        cancelButton.setOnClickListener(this);
        hideButton = (Button) findViewById(R.id.activity_saveoffline_btn_hide);
        hideButton.setOnClickListener(this);

        // Created once here but bound in onResume and unbound in onPause, so the connection is
        // made again on each resume.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service.removeListener(SaveOfflineActivity.this);
                service = null;
                finish();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((SaveOfflineService.LocalBinder) binder).getService();

                // Shows the service's current state at once, before any listener callback arrives.
                onProgress(service.getCurrentTitle(), service.getCurrentMessage(), service.getCurrentSize(), service.getCurrentProgress());
                service.addListener(SaveOfflineActivity.this);

                // Forwards all extras to the service, then removes "download_mode" so a reconnect
                // after the next resume does not start the download a second time.
                if (getIntent().hasExtra("download_mode")) {
                    Intent intent = new Intent(SaveOfflineActivity.this, SaveOfflineService.class);
                    intent.putExtras(getIntent());
                    getIntent().removeExtra("download_mode");
                    startService(intent);
                    rootLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no start requested and nothing downloading there is nothing to show, so
                    // the activity closes with RESULT_OK.
                    if (!service.isDownloading()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = new Intent(this, SaveOfflineService.class);
        bindService(intent, serviceConnection, 0x1);
    }

    @Override
    public void onPause() {
        super.onPause();

        // service is still null if the binding never connected.
        if (service != null) {
            service.removeListener(this);
        }
        unbindService(serviceConnection);
    }

    @Override
    public void onProgress(String title, String message, long size, float progress) {
        // Indeterminate only when size is not positive and progress is NaN; transfer text needs a
        // positive size and is dropped whenever a message is given. With size 0 and progress 40
        // the bar shows 40% without transfer text.
        boolean isIndeterminate = size <= 0 && Float.isNaN(progress), showTransfer = !isIndeterminate && size > 0;

        titleView.setText(title != null && !title.isEmpty() ? title : getString(R.string._Wird_geladen_____));

        if (message != null && !message.isEmpty()) {
            messageView.setText(message);
            showTransfer = false;
        }

        progressBar.setIndeterminate(isIndeterminate);

        if (isIndeterminate) {
            percentView.setText("");
        } else {
            // progress is a percentage: 42.6 rounds to 43 and shows "43%", and with size 1000 the
            // loaded amount is round(0.426 × 1000) = 426, formatted together with the total. A NaN
            // progress with a positive size counts as determinate, and Math.round turns it into 0.
            int progressI = Math.round(progress);
            progressBar.setProgress(progressI);
            percentView.setText(progressI + "%");

            if (showTransfer) {
                long sizeLoading = Math.round(progress / 100f * size);

                messageView.setText(getFormatter().fileSize().of(sizeLoading).append(size).format());
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Cancel stops the service's download and returns RESULT_OK; hide returns RESULT_CANCELED
        // and leaves the download running. Both close the activity.
        if (v == cancelButton) {
            setResult(RESULT_OK);

            if (service != null) {
                service.cancelDownload();
            }
        } else if (v == hideButton) {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Shows the cancellation message, closes with RESULT_OK, then asks for a store review only
     * when the setting allows it and the prompter agrees.
     */
    @Override
    public void onCancelled(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        setResult(RESULT_OK);
        finish();

        ReviewPrompter reviewPrompter = new ReviewPrompter(this);
        if (AppSettings.isAppStoreReviewRequests() && reviewPrompter.shouldRequestReview()) {
            AppReviewRequestActivity.start(this);
        }
    }

}
