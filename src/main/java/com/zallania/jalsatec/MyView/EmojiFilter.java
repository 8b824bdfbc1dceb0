package com.zallania.jalsatec.MyView;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * Input filter that drops emoji from typed or pasted text and, when limits are set, caps the
 * field's text at a number of UTF-8 bytes and/or characters. With no limit set (or a limit of 0
 * or less, as MyEditDialog passes when it has none) only emoji are removed.
 */
public class EmojiFilter implements InputFilter {

	private int maxByteLength = Integer.MAX_VALUE;
	private int maxCharacterLength = Integer.MAX_VALUE;

	public EmojiFilter() {
	}

	public void setMaxByteLength(int maxByteLength) {
		this.maxByteLength = maxByteLength > 0 ? maxByteLength : Integer.MAX_VALUE;
	}

	public void setMaxCharacterLength(int maxCharacterLength) {
		this.maxCharacterLength = maxCharacterLength > 0 ? maxCharacterLength : Integer.MAX_VALUE;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		CharSequence input = source.subSequence(start, end);
		String kept = removeEmoji(input);
		// what stays of the field around the replaced range
		String rest = dest.subSequence(0, dstart).toString()
				+ dest.subSequence(dend, dest.length()).toString();
		int restBytes = rest.getBytes(StandardCharsets.UTF_8).length;
		int restChars = rest.length();
		int cut = kept.length();
		while (cut > 0 && (restBytes + kept.substring(0, cut).getBytes(StandardCharsets.UTF_8).length > maxByteLength
				|| restChars + cut > maxCharacterLength)) {
			cut = kept.offsetByCodePoints(cut, -1);
		}
		if (cut == input.length() && kept.length() == input.length()) {
			// nothing removed: keep the source as typed
			return null;
		}
		return kept.substring(0, cut);
	}

	/**
	 * True for code points of the emoji blocks: everything beyond the Basic Multilingual Plane,
	 * the miscellaneous symbols and dingbats, arrows/technical symbols used as emoji, variation
	 * selectors and the zero-width joiner that glue emoji sequences together.
	 */
	public static boolean isEmoji(int codePoint) {
		return codePoint >= 0x10000
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| (codePoint >= 0x2190 && codePoint <= 0x21FF)
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
				|| codePoint == 0x200D || codePoint == 0x20E3
				|| codePoint == 0x3030 || codePoint == 0x303D
				|| codePoint == 0x3297 || codePoint == 0x3299
				|| codePoint == 0x00A9 || codePoint == 0x00AE
				|| codePoint == 0x2122;
	}

	/** Returns the text with every emoji code point removed. */
	public static String removeEmoji(CharSequence text) {
		StringBuilder sb = new StringBuilder(text.length());
		String s = text.toString();
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			if (!isEmoji(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}
}
