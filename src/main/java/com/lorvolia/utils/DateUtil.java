/*
 * Parses date text with a pattern the caller gives, returning null instead of throwing for bad
 * text.
 */
package com.lorvolia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Parses text with the pattern, e.g. ("2013-05-01", "yyyy-MM-dd"). Returns null for null or
	 * unparseable text.
	 */
	public static Date getDateObj(String text, String pattern) {
		if (text == null || pattern == null) {
			return null;
		}
		try {
			// A new US-locale formatter is made on every call; parse reads from the start of the
			// text and ignores any trailing text.
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
