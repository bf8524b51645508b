/*
 * Formats one latitude/longitude pair as degrees-minutes-seconds, six-decimal degrees or a UTM
 * reference, depending on the chosen CoordinateFormat, which defaults to DECIMAL. formatCoordinate
 * dispatches on the format. The degree-based outputs print the absolute value and pass the signed
 * coordinate to the compass formatter built for the locale. UTM output first wraps the longitude
 * into range, then picks the zone and latitude band. computeUtmCoordinates then writes easting and
 * northing into fields, which formatUtm reads right after, so that call must come before the
 * String.format.
 */
package com.zendelix.format;

import android.content.Context;

import com.zendelix.format2.CompassFormatter;
import com.zendelix.format2.FormatterFactory;

import java.util.Locale;

public class CoordinateFormatter {

	private Locale locale;

	private CompassFormatter symbols;

	private CoordinateFormat format;

	private double latitude;

	private double longitude;

	/**
	 * Scratch results of computeUtmCoordinates; they are meaningful only directly after that call.
	 */
	private double easting;

	private double northing;


	public enum CoordinateFormat {

		GEOGRAPHIC,
		DECIMAL,
		UTM
	}

	private CoordinateFormatter(Context context, Locale locale, double latitude, double longitude) {
		this.locale = locale;
		symbols = FormatterFactory.of(context, locale).createCompassFormatter();
		this.format = CoordinateFormat.DECIMAL;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static CoordinateFormatter create(Context context, Locale currentLocale, double latitude, double longitude) {
		return new CoordinateFormatter(context, currentLocale, latitude, longitude);
	}

	public CoordinateFormatter withFormat(CoordinateFormat format) {
		this.format = format;
		return this;
	}

	/**
	 * Same effect as withFormat; both change this instance and return it for chaining.
	 */
	public CoordinateFormatter setFormat(CoordinateFormat format) {
		return withFormat(format);
	}

	public String formatCoordinate() {
		switch (format) {
			case DECIMAL:
				return formatDecimal();
			case GEOGRAPHIC:
				return formatGeographic();
			case UTM:
				return formatUtm();
		}
		// Reached only if the switch matches no constant; it keeps the method returning a decimal
		// string.
		return formatDecimal();
	}

	public String getLatitudeText() {
		final StringBuilder sb = new StringBuilder();
		// formatDegrees drops the sign, so the signed latitude is passed to the compass formatter.
		sb.append(formatDegrees(latitude));
		sb.append(symbols.formatLatitude(latitude));

		return sb.toString();
	}

	public String getLongitudeText() {
		final StringBuilder sb = new StringBuilder();
		sb.append(formatDegrees(longitude));
		sb.append(symbols.formatLongitude(longitude));

		return sb.toString();
	}

	private String formatGeographic() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getLatitudeText());
		sb.append(" ");
		sb.append(getLongitudeText());

		return sb.toString();
	}

	private String formatDecimal() {
		// The pattern is "#0.000000", so 48.8566 prints as "48.856600", using the locale's decimal
		// mark.
		final NumberFormatter numberFormat = NumberFormatter.decimalFormat(6, 6);

		return String.format(locale, "%s%s %s%s",
				numberFormat.format2(locale, Math.abs(latitude)),
				symbols.formatLatitude(latitude),
				numberFormat.format2(locale, Math.abs(longitude)),
				symbols.formatLongitude(longitude));
	}

	private String formatUtm() {
		// Wraps any longitude into [-180, 180); for example, 190 gives 370 - 360 - 180 = -170,
		// while 13.4 stays 13.4.
		final double longitude = this.longitude + 180 - (Math.floor((this.longitude + 180) / 360) * 360) - 180;
		final int zone = utmZone(latitude, longitude);
		final String band = utmBand(latitude);
		computeUtmCoordinates(zone, latitude, longitude);

		// Easting and northing are rounded to whole metres; for example, a result might read "33U
		// 389000 5819000".
		return String.format(locale, "%d%s %.0f %.0f", zone, band, easting, northing);
	}

	/**
	 * Zones are 6 degrees wide, counted from 180 W; for example, longitude 13.4 gives floor(193.4
	 * / 6) + 1 = 33. The latitude/longitude checks below then override this plain result for the
	 * listed areas.
	 */
	private static int utmZone(double latitude, double longitude) {
		int zone = (int) Math.floor((longitude + 180) / 6) + 1;

		if (latitude >= 56.0 && latitude < 64.0 && longitude >= 3.0 && longitude < 12.0) {
			zone = 32;
		}

		// Special zones for Svalbard
		if (latitude >= 72.0 && latitude < 84.0) {
			if (longitude >= 0.0 && longitude < 9.0) {
				zone = 31;
			} else if (longitude >= 9.0 && longitude < 21.0) {
				zone = 33;
			} else if (longitude >= 21.0 && longitude < 33.0) {
				zone = 35;
			} else if (longitude >= 33.0 && longitude < 42.0) {
				zone = 37;
			}
		}

		return zone;
	}

	private static String utmBand(double latitude) {
		char band;

		// Bands are 8 degrees tall from -80 upward, except that X spans 72 to 84. Latitudes
		// outside -80..84 fall through to 'Z'.
		if (84 >= latitude && latitude >= 72) band = 'X';
		else if (72 > latitude && latitude >= 64) band = 'W';
		else if (64 > latitude && latitude >= 56) band = 'V';
		else if (56 > latitude && latitude >= 48) band = 'U';
		else if (48 > latitude && latitude >= 40) band = 'T';
		else if (40 > latitude && latitude >= 32) band = 'S';
		else if (32 > latitude && latitude >= 24) band = 'R';
		else if (24 > latitude && latitude >= 16) band = 'Q';
		else if (16 > latitude && latitude >= 8) band = 'P';
		else if (8 > latitude && latitude >= 0) band = 'N';
		else if (0 > latitude && latitude >= -8) band = 'M';
		else if (-8 > latitude && latitude >= -16) band = 'L';
		else if (-16 > latitude && latitude >= -24) band = 'K';
		else if (-24 > latitude && latitude >= -32) band = 'J';
		else if (-32 > latitude && latitude >= -40) band = 'H';
		else if (-40 > latitude && latitude >= -48) band = 'G';
		else if (-48 > latitude && latitude >= -56) band = 'F';
		else if (-56 > latitude && latitude >= -64) band = 'E';
		else if (-64 > latitude && latitude >= -72) band = 'D';
		else if (-72 > latitude && latitude >= -80) band = 'C';
		else band = 'Z';

		return String.format("%c", band);
	}

	/**
	 * Projects the point with a series expansion around the zone's central meridian. n, t and c
	 * depend on latitude, am is the longitude offset from the central meridian in radians, and m
	 * is the meridian arc length. k0 is the UTM central scale factor.
	 */
	private void computeUtmCoordinates(int zone, double latitude, double longitude) {
		final double a = 6378137D;
		final double eSquared = 0.00669437999014D;
		final double e1sq = 0.0067394967422751D;
		final double k0 = 0.9996D;
		final double latitudeRad = Math.PI / 180 * latitude;

		final double n = a / Math.sqrt(1 - eSquared * Math.sin(latitudeRad) * Math.sin(latitudeRad));
		final double t = Math.tan(latitudeRad) * Math.tan(latitudeRad);
		final double c = e1sq * Math.cos(latitudeRad) * Math.cos(latitudeRad);
		final double longitudeRad = Math.PI / 180D * longitude;
		// This is the zone's central meridian; for example, zone 33 gives 32 * 6 - 177 = 15
		// degrees.
		final double longitudeOrigin = (zone - 1) * 6 - 180 + 3;
		final double longitudeOriginRad = Math.PI / 180D * longitudeOrigin;
		final double am = longitudeRad - longitudeOriginRad;
		// Meridian arc series coefficients of the WGS84 ellipsoid
		final double t1 = 0.9983242984527956;
		final double t2 = 0.0025146070605182097;
		final double t3 = 2.6390465943365807e-06;
		final double t4 = 3.4180460865937707e-09;
		final double m = a * (t1 * latitudeRad - t2 * Math.sin(2 * latitudeRad) + t3 * Math.sin(4 * latitudeRad) - t4 * Math.sin(6 * latitudeRad));
		final double am2 = am * Math.cos(latitudeRad);
		// Adding 500000 shifts the central meridian to easting 500,000, so points west of it keep
		// positive eastings.
		easting = k0 * n * ((1 - t + c) * am2 * am2 * am2 / 6 + am2
				+ (5 - 18 * t + t * t + 72 * c - 0.3908908110519558) * am2 * am2 * am2 * am2 * am2 / 120) + 500000;
		northing = (Math.tan(latitudeRad) * n * (am2 * ((t * t + (61 - 58 * t) + c * 600 - 2.224033924950783) * am2 * am2 * am2 * am2 * am2) / 720
				+ (am2 * am2 / 2 + (5 - t + 9 * c + 4 * c * c) * am2 * am2 * am2 * am2 / 24)) + m) * k0;

		// We're in southern hemisphere
		if (latitude < 0) {
			// Southern latitudes get 10,000,000 added, so their northings stay positive.
			northing += 10000000;
		}
	}

	/**
	 * The argument is used for both latitude and longitude. For example, 48.8566 gives 48 degrees,
	 * a fraction of 0.8566, 51.396 minutes floored to "51", and 0.396 * 60 = 23.76 seconds. The
	 * seconds print as "23.8" through the "#00.0" pattern.
	 */
	private String formatDegrees(double latitude) {
		latitude = Math.abs(latitude);
		final StringBuilder sb = new StringBuilder();

		final double degree = Math.floor(latitude);
		sb.append(Long.toString(Math.round(degree)));
		sb.append("°");

		final double minRange = latitude - degree;
		final double minDegree = minRange - Math.floor(minRange);

		final double minutes = Math.floor(minDegree * 60);
		final NumberFormatter degreeFormat = NumberFormatter.twoDigitFormat();
		sb.append(degreeFormat.format2(locale, Math.round(minutes)));
		sb.append("'");

		final double secondsRange = minDegree * 60 - minutes;
		final double seconds = secondsRange * 60;
		final NumberFormatter secondFormat = NumberFormatter.intAndFractionFormat();
		sb.append(secondFormat.format2(locale, seconds));
		sb.append("\"");

		return sb.toString();
	}
}
