/*
 * Checks that a factory bound to the US locale picks units by unit system. Metric distances switch
 * from metres to kilometres at 1000 m, and imperial distances use feet before miles. The imperial
 * speed and scalar formatters convert metres per second and Celsius, e.g. 10 m/s to 22.4 mph and
 * 20 °C to 68 °F.
 */
package com.zendelix.format2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zendelix.units2.UnitSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormatterFactoryTest {

	private final FormatterFactory factory = FormatterFactory.of(RuntimeEnvironment.getApplication(), Locale.US);

	@Test
	public void metricDistancesSwitchToKilometersFromOneKilometer() {
		DistanceFormatter distances = factory.createDistanceFormatter(UnitSystem.METRIC);
		assertEquals("800 m", distances.format(800));
		assertEquals("1.5 km", distances.format(1500));
	}

	@Test
	public void imperialDistancesSwitchToMilesFromATenthOfAMile() {
		DistanceFormatter distances = factory.createDistanceFormatter(UnitSystem.IMPERIAL);
		// 100 m is about 328.08 ft and 1500 m about 0.93 mi, rounded to 328 ft and 0.9 mi.
		assertEquals("328 ft", distances.format(100));
		assertEquals("0.9 mi", distances.format(1500));
	}

	@Test
	public void speedsAndTemperaturesAreConvertedForImperial() {
		assertEquals("22.4 mph", factory.createSpeedFormatter(UnitSystem.IMPERIAL).formatAlternate(10));
		assertEquals("68 °F", factory.createScalarFormatter(UnitSystem.IMPERIAL).format(20));
	}
}
