package com.cm.photocomb.utils;

import java.nio.charset.Charset;

/**
 * Chinese → pinyin initials, used to sort contacts. A GB2312 level-1 character (the 3755 common
 * ones, ordered by pinyin) is found by its code between the first codes of each initial; other
 * characters are kept as they are, so callers see no letter for them.
 */
public class LetterParser {
	private static final Charset GB2312 = Charset.forName("GB2312");

	// First GB2312 code of each initial; the last entry ends level 1.
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
			0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
			0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * Returns the initial of every character of text, upper-cased when upperCase is set.
	 */
	public static String getSpell(String text, boolean upperCase) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// ASCII characters pass through untouched, so digits and Latin letters keep their own
			// case until upperCase is applied.
			char letter = c < 0x80 ? c : initial(c);
			sb.append(upperCase ? Character.toUpperCase(letter) : letter);
		}
		return sb.toString();
	}

	private static char initial(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		// A character with no two-byte GB2312 code is returned unchanged.
		if (bytes.length != 2) {
			return c;
		}
		// The two GB2312 bytes form the code, high byte first; for example, bytes B0 A1 give
		// 0xB0A1, the first code of 'a'.
		int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
		for (int i = 0; i < LETTERS.length; i++) {
			// CODES has one more entry than LETTERS, so CODES[i + 1] is always in range. A code at
			// or past the last entry matches no letter.
			if (code >= CODES[i] && code < CODES[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
