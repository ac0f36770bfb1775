/*
 * Pins the behavior of RegExFilter.toInt: text with no digits gives 0, a leading sign is kept, and
 * characters after the number are ignored.
 */
package com.android.skypedialibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The number pickers read the value shown in a text with RegExFilter.toInt before opening on it. */
public class RegExFilterTest {

	@Test
	public void signedNumbersAndTextWithoutDigits() {
		assertEquals(0, RegExFilter.toInt(""));
		assertEquals(0, RegExFilter.toInt("-"));
		assertEquals(-12, RegExFilter.toInt("-12"));
		assertEquals(5, RegExFilter.toInt("+5"));
		assertEquals(30, RegExFilter.toInt("30%"));
	}
}
