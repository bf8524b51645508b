/*
 * Checks byte-size text in the US locale: values below 1024 stay in whole bytes, larger ones get
 * one decimal in the largest fitting unit, e.g. 1,572,864 bytes as 1.5 MB, and append adds a total
 * after a slash.
 */
package com.zendelix.format;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ByteSizeFormatterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void picksTheLargestUnitUnder1024AndAppendsTheTotal() {
		assertEquals("512 B", ByteSizeFormatter.create(context, Locale.US, 512).format());
		assertEquals("1.5 MB / 3.0 MB", ByteSizeFormatter.create(context, Locale.US, 1536 * 1024)
				.append(3 * 1024 * 1024).format());
	}
}
