/*
 * Shows a dialog-style prompt asking the user to rate the app and records that the request was
 * shown. The rate button marks the review as done and opens a market intent; both buttons close
 * the screen.
 */
package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.ReviewPrompter;

import de.mirorix.links.MarketMenuHandler;

import java.util.Locale;

public class AppReviewRequestActivity extends BaseActivity implements View.OnClickListener {

    private ReviewPrompter ratingPrompt;

    private TextView titleText;
    private Button notNowButton;
    private Button rateButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_review_request);
        // Touches outside the window do not dismiss the prompt, so it closes only through a button
        // or Back.
        setFinishOnTouchOutside(false);

        ratingPrompt = new ReviewPrompter(this);

        titleText = (TextView)findViewById(R.id.text_title);
        // The format string takes the app name as its one argument.
        String title = String.format(Locale.getDefault(), getString(R.string.Gefaellt_dir___), getString(R.string.app_name));
        titleText.setText(title);

        notNowButton = (Button)findViewById(R.id.btn_not_now);
        notNowButton.setOnClickListener(this);
        rateButton = (Button)findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(this);

        // This is recorded on every creation, including recreation after a configuration change,
        // because savedInstanceState is not checked.
        ratingPrompt.onReviewRequested();
    }

    @Override
    public void onClick(View v) {
        if(v == rateButton) {
            ratingPrompt.markReviewed();

            MarketMenuHandler handler = new MarketMenuHandler();
            Intent intent = handler.createIntent(this, null,
                    "market://myapp");
            startActivity(intent);
        }

        // Runs for both buttons, so "not now" closes the prompt without marking the review as
        // done.
        finish();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppReviewRequestActivity.class));
    }
}
