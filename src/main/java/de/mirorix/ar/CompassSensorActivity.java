/*
 * Turns accelerometer and magnetometer readings into the device rotation that the AR views read
 * from ArState. onStart registers both sensors and a location observer. Each sensor event updates
 * the stored gravity or magnetic reading and builds a rotation matrix, remapped for the screen
 * orientation. That matrix is combined with the magnetic declination and two fixed -90 degree axis
 * rotations, inverted and published. Location updates recompute the declination rotation, which
 * the sensor callbacks read under a lock.
 */
package de.mirorix.ar;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.zendelix.eggental.R;

import de.mirorix.helpers.OrientationUtils;
import de.mirorix.location.LocationTracker;
import de.mirorix.navigation2.FragmentContainerActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CompassSensorActivity extends FragmentContainerActivity implements
        SensorEventListener, LocationTracker.LocationObserver {

    /**
     * Lets only one sensor event be processed at a time; events arriving while one is in progress
     * are dropped rather than queued.
     */
    private static final AtomicBoolean processing = new AtomicBoolean(false);

    private static final float[] rotationMatrix = new float[9];
    private static final float[] remappedMatrix = new float[9];
    /**
     * Last stored readings; each event updates one of them, and the rotation uses whatever the
     * other sensor last stored.
     */
    private static final float[] gravity = new float[3];
    private static final float[] geomagnetic = new float[3];

    private static final RotationMatrix deviceRotation = new RotationMatrix();
    private static final RotationMatrix fusedRotation = new RotationMatrix();

    private static final RotationMatrix rotationX = new RotationMatrix();
    private static final RotationMatrix rotationY = new RotationMatrix();

    private static final RotationMatrix declinationRotation = new RotationMatrix();

    private SensorManager sensorManager = null;
    private static Sensor accelerometer = null;
    private static Sensor magnetometer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(1024, 1024);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixed -90 degree rotations about X and Y; with cos near 0 and sin -1 the X matrix is
        // about [1,0,0; 0,0,1; 0,-1,0] and the Y matrix about [0,0,-1; 0,1,0; 1,0,0].
        float degrees = -90.0f;
        float radian = (float) Math.toRadians(degrees);
        rotationX.set(1.0f, 0.0f, 0.0f, 0.0f, (float) Math.cos(radian), -((float) Math.sin(radian)), 0.0f, (float) Math.sin(radian), (float) Math.cos(radian));
        rotationY.set((float) Math.cos(radian), 0.0f, (float) Math.sin(radian), 0.0f, 1.0f, 0.0f, -((float) Math.sin(radian)), 0.0f, (float) Math.cos(radian));
        try {
            try {
                sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                if (sensors.size() > 0) {
                    // The first sensor of each type is used; if the list is empty the static field
                    // keeps its previous value.
                    accelerometer = sensors.get(0);
                }
                sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                if (sensors.size() > 0) {
                    magnetometer = sensors.get(0);
                }
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
                Location location;
                LocationTracker.getInstance().addFineObserver(this);
                location = LocationTracker.getInstance().getLocation();
                // With GPS off only a message is shown and the declination stays as it was until a
                // location arrives.
                if (!LocationTracker.getInstance().isGpsEnabled()) {
                    showMessage(R.string.GPS, R.string.GPS_nicht_verfuegbar);
                } else if (location != null && location.hasAltitude()) {
                    // The declination needs an altitude, so a cached location without one is
                    // skipped.
                    this.updateDeclination(location);
                }
            } catch (Exception e) {
                // Any setup failure undoes both registrations and drops the manager.
                if (sensorManager != null) {
                    sensorManager.unregisterListener(this, accelerometer);
                    sensorManager.unregisterListener(this, magnetometer);
                    sensorManager = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationTracker.getInstance().removeCoarseObserver(this);
        try {
            // Each sensor is unregistered in its own try, so a failure with the first still lets
            // the second be removed.
            sensorManager.unregisterListener(this, accelerometer);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }

        try {
            sensorManager.unregisterListener(this, magnetometer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sensorManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!processing.compareAndSet(false, true)) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // SensorMath.filter gets the new values and the previously stored ones, and its three
            // results replace the stored reading; the two sensors use different parameters.
            float[] receiver = SensorMath.filter(0.5f, 1.0f, event.values, gravity);
            gravity[0] = receiver[0];
            gravity[1] = receiver[1];
            gravity[2] = receiver[2];
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            float[] receiver = SensorMath.filter(2.0f, 4.0f, event.values, geomagnetic);
            geomagnetic[0] = receiver[0];
            geomagnetic[1] = receiver[1];
            geomagnetic[2] = receiver[2];
        }
        // Passing null skips the inclination matrix; only the rotation from the latest gravity and
        // magnetic values is needed.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        // Landscape maps the device Z and Y axes to the new X and Y; any other orientation uses Y
        // and minus Z.
        if (OrientationUtils.getOrientationType((Context) this) == Configuration.ORIENTATION_LANDSCAPE) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z, SensorManager.AXIS_Y, remappedMatrix);
        } else {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, remappedMatrix);
        }
        deviceRotation.set(remappedMatrix[0], remappedMatrix[1], remappedMatrix[2], remappedMatrix[3], remappedMatrix[4], remappedMatrix[5], remappedMatrix[6], remappedMatrix[7], remappedMatrix[8]);
        // Builds declination × rotationX × device × rotationY from the identity in this order,
        // then inverts it; the order matters because matrix products do not commute.
        fusedRotation.setIdentity();
        // The lock keeps updateDeclination from replacing the declination matrix while it is being
        // multiplied in.
        synchronized (declinationRotation) {
            fusedRotation.multiply(declinationRotation);
        }
        fusedRotation.multiply(rotationX);
        fusedRotation.multiply(deviceRotation);
        fusedRotation.multiply(rotationY);
        fusedRotation.invert();
        ArState.setRotationMatrix(fusedRotation);
        processing.set(false);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor == null) throw new NullPointerException();
        // Only an unreliable magnetometer is logged; other accuracy changes are ignored.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD &&
                accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            Log.e("SensorsActivity", "Compass data unreliable");
        }
    }

    @Override
    public void onFineLocation(Location location) {
        // Fine and coarse updates both refresh the declination, but only while the activity is
        // active.
        if (isActive()) {
            this.updateDeclination(location);
        }
    }

    @Override
    public void onLocation(Location location) {
        if (isActive()) {
            this.updateDeclination(location);
        }
    }

    protected void updateDeclination(Location location) {
        // Without altitude the call does nothing, neither storing the location nor changing the
        // declination.
        if (location.hasAltitude()) {
            ArState.setCurrentLocation(location);
            float latitude = (float) ArState.getCurrentLocation().getLatitude();
            float longitude = (float) ArState.getCurrentLocation().getLongitude();
            float altitude = (float) ArState.getCurrentLocation().getAltitude();
            // GeomagneticField gives the declination in degrees east of true north for this place
            // and the current time.
            GeomagneticField field = new GeomagneticField(latitude,
                    longitude,
                    altitude,
                    System.currentTimeMillis());
            // Negated and converted to radians, e.g. a declination of 3 degrees becomes about
            // -0.0524, then stored as a rotation about the Y axis.
            float rotationValue = (float) Math.toRadians(-field.getDeclination());
            synchronized (declinationRotation) {
                declinationRotation.setIdentity();
                declinationRotation.set(
                        (float) Math.cos(rotationValue), 0.0f, (float) Math.sin(rotationValue),
                        0.0f, 1.0f, 0.0f,
                        -((float) Math.sin(rotationValue)), 0.0f, (float) Math.cos(rotationValue)
                );
            }
        }
    }
}
