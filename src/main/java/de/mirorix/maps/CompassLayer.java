/*
 * Shows a compass panel driven by an orientation sensor. The constructor inflates the layout and
 * looks up its views, and register and unregister start and stop sensor updates with this object
 * as listener. Each update writes the heading as degrees and as a formatted bearing and turns the
 * CompassView. The caller places the inflated view obtained from getView.
 */
package de.mirorix.maps;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.format2.CompassFormatter;
import com.zendelix.framework.sensor.OrientationSensor;

import de.mirorix.format.FormatterFactory;

public class CompassLayer implements OrientationSensor.OrientationListener {
    private CompassView compassView;
    private TextView directionText;
    private TextView degreesText;
    private View view;
    private OrientationSensor orientationSensor;
    private CompassFormatter formatter;

    public CompassLayer(Activity activity) {
        this(activity, OrientationSensor.create(activity));
    }

    public CompassLayer(Activity activity, OrientationSensor sensor) {
        FormatterFactory factory = FormatterFactory.getInstance(activity);

        this.formatter = factory.getCompassFormatter();
        this.orientationSensor = sensor;
        this.view = View.inflate(activity, R.layout.compass_layer, null);
        this.compassView = (CompassView) view.findViewById(R.id.compassLayerCompassView);
        this.directionText = (TextView) view.findViewById(R.id.compassLayerDirection);
        this.degreesText = (TextView) view.findViewById(R.id.compassLayerDegrees);
    }

    public CompassLayer register() {
        // Updates keep arriving until unregister is called on the same instance; both methods
        // return this so calls can be chained.
        orientationSensor.startOrientationUpdates(this);
        return this;
    }

    public CompassLayer unregister() {
        orientationSensor.stopOrientationUpdates(this);
        return this;
    }

    public View getView() {
        return view;
    }

    @Override
    public void onOrientationChanged(int heading, float pitch, float roll, int accuracy) {
        String direction = formatter.formatBearing(heading);
        // A heading of 45 becomes 45 followed by the degree sign.
        String headingText = Integer.toString(heading).concat("\u00b0");

        degreesText.setText(headingText);
        directionText.setText(direction);
        // Rotating by the negative heading turns the dial against the device; invalidate makes
        // onDraw use the new angle. Pitch, roll and accuracy are not used.
        compassView.setCompassRotation(-heading);
        compassView.invalidate();
    }
}
