/*
 * Turns rotation vector sensor events into heading, pitch and roll for a set of listeners, as seen
 * from the activity's current screen rotation. The first listener added registers this object with
 * the sensor manager. Removing the last one unregisters it, so the listener list also decides
 * whether the sensor runs. Each event passes through three reused arrays: the rotation matrix, its
 * remapped form for the display rotation, and the orientation angles. The angles are then
 * converted to degrees and sent to every listener.
 */
package com.zendelix.framework.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * Device orientation from the rotation vector sensor, corrected for the display rotation of the
 * activity. Listeners get the heading (0-359 degrees from north), pitch and roll (degrees) and the
 * sensor accuracy.
 */
public class OrientationSensor implements SensorEventListener {

    /**
     * Receives each converted reading: heading is a whole number in 0-359, pitch and roll are
     * unrounded degrees, and accuracy is the value carried by the sensor event.
     */
    public interface OrientationListener {

        void onOrientationChanged(int heading, float pitch, float roll, int accuracy);
    }

    /**
     * Read on every event for the display rotation, so the remap follows the screen if it turns
     * while updates run.
     */
    private final Activity activity;
    private final SensorManager sensorManager;
    private final List<OrientationListener> listeners = new ArrayList<>();
    /**
     * Work arrays reused for every event instead of allocated; their contents only matter inside
     * onSensorChanged.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] remappedMatrix = new float[9];
    private final float[] orientation = new float[3];

    private OrientationSensor(Activity activity) {
        this.activity = activity;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public static OrientationSensor create(Activity activity) {
        return new OrientationSensor(activity);
    }

    /**
     * The sensor runs while at least one listener is registered.
     */
    public void startOrientationUpdates(OrientationListener listener) {
        // A listener already present is ignored, so starting twice needs only one stop.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Only the first listener registers, and later ones share the running sensor. With no
        // rotation vector sensor the listener is still kept but never called.
        if (listeners.size() == 1) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void stopOrientationUpdates(OrientationListener listener) {
        // Unregisters only when this call removed a listener and left none; stopping an unknown
        // listener does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

        int axisX = SensorManager.AXIS_X;
        int axisY = SensorManager.AXIS_Y;
        // Chooses which device axes become the screen's x and y so that azimuth is measured from
        // the top of the screen as shown; ROTATION_0 keeps the device axes.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                axisX = SensorManager.AXIS_Y;
                axisY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisX = SensorManager.AXIS_MINUS_X;
                axisY = SensorManager.AXIS_MINUS_Y;
                break;
            case Surface.ROTATION_270:
                axisX = SensorManager.AXIS_MINUS_Y;
                axisY = SensorManager.AXIS_X;
                break;
            default:
                break;
        }
        SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, orientation);

        // Azimuth arrives in radians from -pi to pi. Adding 360 before the modulo turns negatives
        // around: -90.4 degrees rounds to -90, then (-90 + 360) % 360 = 270, while 180 stays 180.
        int heading = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
        float pitch = (float) Math.toDegrees(orientation[1]);
        float roll = (float) Math.toDegrees(orientation[2]);
        // Iterates over a copy so a listener may stop or start updates inside its callback without
        // a ConcurrentModificationException.
        for (OrientationListener listener : new ArrayList<>(listeners)) {
            listener.onOrientationChanged(heading, pitch, roll, event.accuracy);
        }
    }

    /**
     * Accuracy changes are not forwarded on their own; listeners see the accuracy carried by each
     * event.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
