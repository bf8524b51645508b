/*
 * Opens each tool screen through its menu URI and drives it with shadowed sensor and location
 * data. rotationSensor() adds a rotation vector sensor before a screen is built. rotate() then
 * sends it a single-axis quaternion. ToolsMenu.fix() supplies GPS positions for the altimeter and
 * emergency screens. Each assertion reads the text a screen shows after the event has been
 * delivered.
 */
package de.mirorix.tools;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.geoid.AltitudeCorrector;
import com.zendelix.geoid.GeoidFixStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tools of the home grid's "Tools" entry, each opened through its menu entry, show what the
 * (shadowed) sensors and GPS give them.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

	@Test
	public void compassShowsTheHeadingOfTheRotationSensor() {
		// The sensor is added before the activity is built, so it is present when the screen is
		// set up.
		ShadowSensorManager sensors = rotationSensor();
		CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, ToolsMenu.open("menu://compass")).setup().get();

		// turned 90 degrees clockwise from north, lying flat
		rotate(sensors, 0, 0, -90);

		assertEquals("O", ((TextView) compass.findViewById(R.id.compassLayerDirection)).getText().toString());
		assertEquals("90°", ((TextView) compass.findViewById(R.id.compassLayerDegrees)).getText().toString());
		// the screen's title in its bar
		assertEquals(compass.getString(R.string.Kompass), ((android.support.v7.widget.Toolbar) compass.findViewById(android.support.v7.appcompat.R.id.action_bar)).getTitle().toString());
	}

	@Test
	public void slopeAngleShowsTheTiltOfTheDevice() {
		ShadowSensorManager sensors = rotationSensor();
		SlopeAngleActivity slope = Robolectric.buildActivity(SlopeAngleActivity.class, ToolsMenu.open("menu://slopeAngle")).setup().get();

		// A 30° turn about x gives (sin 15°, 0, 0, cos 15°) ≈ (0.2588, 0, 0, 0.9659), which the
		// screen shows as 30°.
		rotate(sensors, 30, 0, 0);

		// valueView is read directly from the activity, not looked up by id.
		assertEquals("30°", slope.valueView.getText().toString());
	}

	@Test
	public void slopeAngleRefusesADeviceLyingFaceDown() {
		ShadowSensorManager sensors = rotationSensor();
		SlopeAngleActivity slope = Robolectric.buildActivity(SlopeAngleActivity.class, ToolsMenu.open("menu://slopeAngle")).setup().get();

		// 180° about y gives (0, 1, 0, cos 90°) ≈ (0, 1, 0, 0), the device turned face down.
		rotate(sensors, 0, 180, 0);

		assertEquals(slope.getString(com.zendelix.eggental.R.string.Hangneigungsmesser_Keine_aufrechte_Position), slope.valueView.getText().toString());
	}

	@Test
	public void altimeterShowsTheGpsAltitudeCorrectedByTheGeoid() throws Exception {
		ShadowLocationManager gps = ToolsMenu.gps();
		// the geoid lies 48 m above the ellipsoid here (as an NMEA sentence told earlier)
		new GeoidFixStorage(RuntimeEnvironment.getApplication()).saveFix(new AltitudeCorrector.GeoidFix(46.41, 11.57, 48.0, System.currentTimeMillis()));
		// The geoid value is stored before the screen opens, so the correction is available for
		// the first position.
		AltimeterActivity altimeter = Robolectric.buildActivity(AltimeterActivity.class, ToolsMenu.open("menu://altimeter")).setup().get();

		// A GPS altitude of 2428.4 m minus the stored 48 m is 2380.4 m, shown rounded as 2380.
		ToolsMenu.fix(gps, 46.4152, 11.5701, 2428.4);

		assertEquals("Hoehe ueber NN: 2380 m", content(altimeter).getText().toString());
	}

	@Test
	public void emergencyCallShowsThePositionAndDialsTheEmergencyNumber() throws Exception {
		ShadowLocationManager gps = ToolsMenu.gps();
		EmergencyCallActivity emergency = Robolectric.buildActivity(EmergencyCallActivity.class, ToolsMenu.open("menu://emergencyCall")).setup().get();

		ToolsMenu.fix(gps, 46.4152, 11.5701, 2380.0);
		LinearLayout layout = (LinearLayout) ((ViewGroup) emergency.findViewById(android.R.id.content)).getChildAt(0);
		((Button) layout.getChildAt(1)).performClick();

		// The position is shown with five decimals and N/E suffixes, and the altitude goes through
		// the same rounding as the altimeter's.
		assertEquals("Aktuelle Position\n46.41520 N, 11.57010 E\nHoehe ueber NN: 2380 m", ((TextView) layout.getChildAt(0)).getText().toString());
		Intent call = shadowOf(emergency).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number filled in; the call itself is not
		// placed.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:112", call.getDataString());
	}

	private static TextView content(AltimeterActivity altimeter) {
		// The screen's text view is the first child of its content view.
		return (TextView) ((ViewGroup) altimeter.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ShadowSensorManager rotationSensor() {
		// This is the same SensorManager the activities get from the application, so sensors added
		// to its shadow are the ones they see.
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(manager);
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		return shadow;
	}

	/** A rotation vector event: turned about the device's x, y and z axes by these degrees (one of them). */
	private static void rotate(ShadowSensorManager sensors, double x, double y, double z) {
		// Only the first non-zero angle is used. All zeros give angle 0 and the identity
		// quaternion (0, 0, 0, 1).
		double angle = Math.toRadians(x != 0 ? x : y != 0 ? y : z);
		float s = (float) Math.sin(angle / 2);
		// A unit quaternion for a turn θ about one axis puts sin(θ/2) on that axis and cos(θ/2) as
		// the fourth value.
		float[] values = {x != 0 ? s : 0, y != 0 ? s : 0, z != 0 ? s : 0, (float) Math.cos(angle / 2)};
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The event goes to the default TYPE_ROTATION_VECTOR sensor, the one rotationSensor()
		// added, so the screen's listener receives it.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
				.setValues(values)
				.setTimestamp(1)
				.build());
	}
}
