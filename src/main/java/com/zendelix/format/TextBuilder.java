/*
 * Loads a string or plural resource into a mutable text and fills its placeholders in chained
 * calls before build returns the result. Each substitution first renames a positional marker ({0}
 * or {1}) to a named token and then replaces that token, so templates using either form are
 * filled. Because {0} is consumed by whichever of withValue, withValueAndUnit or withFirst runs
 * first, only one of them can rely on the positional form.
 */
package com.zendelix.format;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import com.zendelix.res.AppResources.StringIds;

public final class TextBuilder {

	private String text;

	private Resources resources;

	private TextBuilder(Context context, @StringRes int resourceId) {
		resources = context.getResources();
		text = getString(resourceId);
	}

	private TextBuilder(Context context, @PluralsRes int resourceId, int quantity) {
		resources = context.getResources();
		text = pluralString(resourceId, quantity);
	}

	public static TextBuilder of(Context context, @StringRes int resourceId) {
		return new TextBuilder(context, resourceId);
	}

	public static TextBuilder ofPlural(Context context, @PluralsRes int resourceId, int quantity) {
		return new TextBuilder(context, resourceId, quantity);
	}

	public static String resolve(Context context, @StringRes int resourceId) {
		return of(context, resourceId).build();
	}

	/**
	 * The space is added only when text is non-empty, so quoting into an empty template yields
	 * just the quote marks around quotedText.
	 */
	public TextBuilder quoted(String quotedText) {
		return appendSpace().append(getString(StringIds.quote_start))
				.append(quotedText).append(getString(StringIds.quote_end));
	}

	public TextBuilder withValue(String value) {
		text = replaceToken(text, "{value}", value);
		return this;
	}

	public TextBuilder withValueAndUnit(String text) {
		this.text = replaceToken(this.text, "{value_and_unit}", text);
		return this;
	}

	public TextBuilder withFirst(String text) {
		this.text = replaceToken(this.text, "{first}", text);
		return this;
	}

	public TextBuilder withPlural(@PluralsRes int resourceId, int quantity) {
		return withFirst(pluralString(resourceId, quantity));
	}

	public TextBuilder withSecond(String text) {
		// Uses the {1}/{second} pair, so it can follow a withFirst or withValue call on the same
		// template.
		this.text = this.text.replace("{1}", "{second}").replace("{second}", text);
		return this;
	}

	public TextBuilder withSecondPlural(@PluralsRes int resourceId, int quantity) {
		return withSecond(pluralString(resourceId, quantity));
	}

	public String build() {
		return text;
	}

	private TextBuilder appendSpace() {
		return text.length() > 0 ? append(" ") : this;
	}

	private TextBuilder append(String text) {
		this.text = this.text.concat(text);
		return this;
	}

	private String getString(@StringRes int resourceId) {
		return resources.getString(resourceId);
	}

	/**
	 * The plural form is picked for quantity, and its {0} or {value} slot gets the plain decimal
	 * digits, such as "3".
	 */
	private String pluralString(@PluralsRes int resourceId, int quantity) {
		String text = Integer.toString(quantity);
		return quantityString(resourceId, quantity, text);
	}

	private String quantityString(@PluralsRes int resourceId, int quantity, String text) {
		return replaceToken(resources.getQuantityString(resourceId, quantity), "{value}", text);
	}

	private String replaceToken(String text, String tokenName, String value) {
		// String.replace changes every occurrence, so a token repeated in the template is filled
		// everywhere.
		return text.replace("{0}", tokenName).replace(tokenName, value);
	}
}
