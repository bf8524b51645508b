/*
 * Produces a localized navigation sentence for one distance unit; each unit has its own subclass,
 * chosen through the static factories. The distance only decides which string resource is used.
 * nextInstruction fills the template's first placeholder, and a {1} placeholder is renamed to
 * {next_navigation_step} and left in the returned text.
 */
package com.zendelix.format;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zendelix.res.AppResources.StringIds;
import com.zendelix.units.UnitFactory;

public abstract class NavigationInstruction {

	public abstract String instruction(Context context, double distance, String nextInstruction);

	public static NavigationInstruction noInstruction() {
		return new NoInstruction();
	}

	public static NavigationInstruction metersInstruction() {
		return new MetersInstruction();
	}

	public static NavigationInstruction kilometersInstruction() {
		return new KilometersInstruction();
	}

	public static NavigationInstruction feetInstruction() {
		return new FeetInstruction();
	}

	public static NavigationInstruction milesInstruction() {
		return new MilesInstruction();
	}

	/**
	 * withValue puts the instruction into {0} or {value}; the following replace keeps the second
	 * slot as a named token rather than filling it.
	 */
	private static String localizeWithText(Context context, @StringRes int stringResourceId, String instruction) {
		return TextBuilder.of(context, stringResourceId).withValue(instruction)
				.build().replace("{1}", "{next_navigation_step}");
	}

	/**
	 * For templates without a value slot. Their {0} becomes the {next_navigation_step} token.
	 */
	private static String localize(Context context, @StringRes int stringResourceId) {
		return TextBuilder.resolve(context, stringResourceId)
				.replace("{0}", "{next_navigation_step}");
	}

	private static class NoInstruction extends NavigationInstruction {

		@Override
		public String instruction(Context context, double distance, String nextInstruction) {
			// Returns an empty string whatever the distance.
			return "";
		}
	}

	private static class MetersInstruction extends NavigationInstruction {

		@Override
		public String instruction(Context context, double distance, String nextInstruction) {
			// Distances above 100 use the straight-ahead wording; exactly 100 or less uses the "in
			// x meters" wording.
			return localizeWithText(context, distance > 100 ? StringIds.navigation_x_meters_straight_ahead_then_x : StringIds.navigation_in_x_meters_x, nextInstruction);
		}
	}

	private static class KilometersInstruction extends NavigationInstruction {

		@Override
		public String instruction(Context context, double kilometers, String nextInstruction) {
			// Only an exact 1.0 selects the one-kilometre resource, which receives no instruction
			// text. Any other value, such as 0.99, uses the general template.
			return (kilometers == 1 ?
					localize(context, StringIds.navigation_one_kilometer_straight_ahead_then_x) :
					localizeWithText(context, StringIds.navigation_x_kilometers_straight_ahead_then_x, nextInstruction));
		}
	}

	private static class FeetInstruction extends NavigationInstruction {

		@Override
		public String instruction(Context context, double feet, String nextInstruction) {
			// The threshold is 100 metres in feet, about 328.08, so 328 ft still uses the "in x
			// feet" wording.
			return localizeWithText(context, feet > UnitFactory.lengthUnits().metersToFeet(100d) ?
					StringIds.navigation_x_feet_straight_ahead_then_x :
					StringIds.navigation_in_x_feet_x, nextInstruction);
		}
	}

	private static class MilesInstruction extends NavigationInstruction {

		@Override
		public String instruction(Context context, double miles, String nextInstruction) {
			// As with kilometres, only exactly 1.0 mile picks the fixed singular resource.
			return (miles == 1 ?
					localize(context, StringIds.navigation_one_mile_straight_ahead_then_x) :
					localizeWithText(context, StringIds.navigation_x_miles_straight_ahead_then_x, nextInstruction));
		}
	}
}
