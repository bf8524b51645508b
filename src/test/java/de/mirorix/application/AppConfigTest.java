/*
 * Sets the default locale, builds a new AppConfig that sees it, and checks the content language it
 * chooses. Each test restores the locale it found, so later tests run with the original default.
 */
package de.mirorix.application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The content language: the device's language where the project allows it (de, it, en), else the
 * preferred code (de).
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	/**
	 * Captured when the test instance is created, before the test changes the default.
	 */
	private final Locale deviceLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	@Test
	public void allowedDeviceLanguageIsKeptOtherwiseThePreferredOneIsUsed() {
		Locale.setDefault(Locale.ITALIAN);
		assertEquals("it", new AppConfig().getContentLanguage());

		Locale.setDefault(Locale.FRENCH);
		// French is not among the allowed languages, so the preferred "de" is chosen and
		// isDeviceLanguage reports false.
		AppConfig config = new AppConfig();
		assertEquals("de", config.getContentLanguage());
		assertFalse(config.isDeviceLanguage());
	}
}
