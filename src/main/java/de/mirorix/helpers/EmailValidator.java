/*
 * Requires a character between the last @ and the last dot, and two or more characters after that
 * dot.
 */
package de.mirorix.helpers;

public class EmailValidator {

	public static boolean isValidEmail(final String email) {

		return email.length() > 0 && (!email.contains("@") || !email.contains(".")) ? false : email.lastIndexOf(".") > email.lastIndexOf("@") + 1 && email.lastIndexOf(".") < email.length() - 2;

	}
	
}
