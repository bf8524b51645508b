/*
 * Acts as the RouteGuidanceService's view. onCreate builds the views in code and then both starts
 * and binds the service. When the connection arrives, the activity registers itself with the
 * service, may start guidance from the intent, and calls updateRoute. From then on the service
 * pushes turns, distances, loading state and progress through the view methods, and this screen
 * quietly drops the marker and polyline calls. onDestroy removes the view from the service before
 * unbinding.
 */
package de.mirorix.routeguidance;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.format.FormatterFactory;

import java.util.ArrayList;

/**
 * Guidance screen: binds the RouteGuidanceService, starts guidance with the "guidanceinput" Bundle
 * (unless opened from the service's own notification, which is already guiding) and shows the
 * next turn, its distance, the remaining distance and the speed the service reports. The screen
 * has no map, so the service draws no overlays on it. Its "Sprachausgabe" switch turns voice
 * guidance on once the speech data check passes.
 */
public class RouteGuidanceActivity extends BaseActivity implements RouteGuidanceView {
    /**
     * Request code that links the speech data check started in onVoiceToggled to its result in
     * onActivityResult.
     */
    private static final int REQUEST_TTS_DATA = 1;

    /**
     * Non-null only while the service is bound: it is null before the connection arrives and after
     * a disconnect, which refreshView and onDestroy check.
     */
    private RouteGuidanceService service;

    private ImageView turnIcon;
    private TextView turnText;
    private TextView nextTurnDistanceText;
    private TextView nextTurnText;
    private TextView remainingText;
    private TextView speedText;
    private TextView progressText;
    private ProgressBar loadingView;
    private Switch voiceSwitch;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast expects the binder to be a RouteGuidanceService.LocalBinder; any other
            // binder throws ClassCastException here.
            service = ((RouteGuidanceService.LocalBinder) binder).getService();
            // setView comes before startGuidance and updateRoute, so this activity is already the
            // service's view when those two run.
            service.setView(RouteGuidanceActivity.this);
            Bundle input = getIntent().getBundleExtra("guidanceinput");
            // A launch from the notification reconnects to guidance that is already running, so
            // guidance is not started a second time. Without an input Bundle there is nothing to
            // start, and only updateRoute runs.
            if (!getIntent().getBooleanExtra("fromNotification", false) && input != null) {
                service.startGuidance(input);
            }
            // Called on every connection, whether or not guidance was started by this call.
            service.updateRoute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built in code rather than from a layout file, and they appear top to
        // bottom in the order of the addView calls below.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        turnIcon = new ImageView(this);
        layout.addView(turnIcon);
        turnText = addText(layout);
        nextTurnDistanceText = addText(layout);
        nextTurnText = addText(layout);
        remainingText = addText(layout);
        speedText = addText(layout);
        progressText = addText(layout);
        loadingView = new ProgressBar(this);
        // Stays hidden until the service calls setLoading(true).
        loadingView.setVisibility(View.GONE);
        layout.addView(loadingView);
        // When speech synthesis is off in the app settings, no switch is created and voiceSwitch
        // stays null. The code that uses the switch runs only from its own listener or from the
        // speech data check that the listener starts.
        if (AppSettings.isSpeechSynthesizer()) {
            voiceSwitch = new Switch(this);
            voiceSwitch.setText(R.string.Sprachausgabe);
            // setChecked runs before the listener is attached, so setting the initial state from
            // the saved preference does not start a speech data check.
            voiceSwitch.setChecked(Services.getRegionPreferences().isVoiceEnabled());
            voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean enabled) {
                    onVoiceToggled(enabled);
                }
            });
            layout.addView(voiceSwitch);
        }
        setContentView(layout);
        setTitle(R.string.Navigation);

        Intent serviceIntent = new Intent(this, RouteGuidanceService.class);
        // Started as well as bound, so guidance goes on when the screen is closed.
        startService(serviceIntent);
        // BIND_AUTO_CREATE creates the service if startService has not created it yet. The
        // connection callbacks arrive later, on the main thread.
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Removing the view first stops the service from calling view methods on a destroyed
        // activity. service is null here if the connection never arrived.
        if (service != null) {
            service.setView(null);
        }
        // Unbinding does not stop the service, because it was also started with startService.
        unbindService(connection);
        super.onDestroy();
    }

    /** Switching off applies at once; switching on first checks the engine's speech data. */
    private void onVoiceToggled(boolean enabled) {
        if (!enabled) {
            Services.getRegionPreferences().setTtsOutput(false);
        } else if (VoiceAnnouncer.canCheckTtsData(this)) {
            // The answer arrives in onActivityResult under REQUEST_TTS_DATA. Until then the switch
            // shows on while the preference still holds its old value.
            startActivityForResult(VoiceAnnouncer.createCheckDataIntent(), REQUEST_TTS_DATA);
        } else {
            // Unchecking fires the listener again with false, which stores speech output as off.
            voiceSwitch.setChecked(false);
            showErrorMessage(R.string.Dieses_Geraet_unterstuetzt_keine_Sprachausgabe);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TTS_DATA) {
            // Only a passing check turns speech output on in the preferences.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                Services.getRegionPreferences().setTtsOutput(true);
            } else {
                // As in onVoiceToggled, unchecking fires the listener, which saves speech output
                // as off.
                voiceSwitch.setChecked(false);
                // If the engine can install the missing data, its install screen opens. The switch
                // stays off, so the user has to switch it on again afterwards.
                if (VoiceAnnouncer.canInstallTtsData(this)) {
                    showErrorMessage(R.string.Fuer_die_Sprachausgabe_werden_zusaetzliche_Sprachdaten_);
                    startActivity(VoiceAnnouncer.createInstallDataIntent());
                } else {
                    showErrorMessage(R.string.Dieses_Geraet_unterstuetzt_keine_Sprachausgabe);
                }
            }
        }
    }

    /**
     * Adds a new TextView at the end of the layout and returns it so the view methods can update
     * it later.
     */
    private TextView addText(LinearLayout layout) {
        TextView text = new TextView(this);
        layout.addView(text);
        return text;
    }

    private String formatDistance(float meters) {
        // Every distance on this screen, including the value passed to setSpeed and the progress
        // distance, goes through this one FormatterFactory distance formatter.
        return FormatterFactory.getInstance(this).distances().format(meters);
    }

    /**
     * This screen has no map, so it accepts the marker and polyline calls from the service and
     * does nothing with them.
     */
    @Override
    public void addMarker(MarkerOptions position) {
    }

    @Override
    public void addMarkers(ArrayList<MarkerOptions> markers) {
    }

    @Override
    public void addRoutePolyline(PolylineOptions polylineOptions) {
    }

    @Override
    public void addPastPolyline(PolylineOptions polylineOptions) {
    }

    @Override
    public void addRemainingPolyline(PolylineOptions polylineOptions) {
    }

    @Override
    public void setTurnDirection(TurnDirection turnDirection) {
        // The icon and the text both come from the TurnDirection. A null direction throws here,
        // whereas setNextTurnDirection accepts null.
        turnIcon.setImageResource(turnDirection.getIconRes());
        turnText.setText(turnDirection.getText(this));
    }

    /** Given on the route only: the distance back to the route goes. */
    @Override
    public void setNextTurnDistance(float meters) {
        nextTurnDistanceText.setText(formatDistance(meters));
        remainingText.setText("");
    }

    @Override
    public void setNextTurnDirection(TurnDirection turnDirection) {
        // A null direction clears the text.
        nextTurnText.setText(turnDirection != null ? turnDirection.getText(this) : "");
    }

    @Override
    public void setRemainingDistance(float meters) {
        remainingText.setText(formatDistance(meters));
    }

    /**
     * The service fills this with the next segment's length, so it is shown as a distance; NaN (no
     * next segment) shows nothing.
     */
    @Override
    public void setSpeed(float speed) {
        speedText.setText(Float.isNaN(speed) ? "" : formatDistance(speed));
    }

    @Override
    public void setLoading(boolean isLoading) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearRoute() {
        // Clears only the turn fields; the remaining, speed and progress texts keep their last
        // values.
        turnIcon.setImageDrawable(null);
        turnText.setText("");
        nextTurnDistanceText.setText("");
        nextTurnText.setText("");
    }

    @Override
    public boolean isMapReady() {
        return false;
    }

    @Override
    public void refreshView() {
        // The loading state is read from the service. Before binding or after a disconnect, the
        // bar is hidden.
        setLoading(service != null && service.isRouteLoading());
    }

    @Override
    public void hideView() {
        // On this screen, a request to hide the view closes the activity, and onDestroy then
        // removes it from the service.
        finish();
    }

    @Override
    public void showProgress(RouteProgress progress) {
        // Only the remaining distance of the progress is shown. The double is narrowed to float
        // for the formatter.
        progressText.setText(formatDistance((float) progress.getDistance(RouteDisplayMode.REMAINING)));
    }
}
