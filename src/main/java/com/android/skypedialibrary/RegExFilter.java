package com.android.skypedialibrary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads numbers out of the texts the number pickers are attached to.
 */
public class RegExFilter {

	private static final Pattern SIGNED_NUMBER = Pattern.compile("[-+]?\\d+");

	/**
	 * The first signed whole number in the text ("-12" gives -12, "+5" gives 5); 0 when the text
	 * holds no digits, such as "", "-" or "+".
	 */
	public static int toInt(String text) {
		if (text == null)
			return 0;
		Matcher matcher = SIGNED_NUMBER.matcher(text);
		if (!matcher.find())
			return 0;
		try {
			return Integer.parseInt(matcher.group());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
