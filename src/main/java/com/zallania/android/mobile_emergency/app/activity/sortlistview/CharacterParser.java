package com.zallania.android.mobile_emergency.app.activity.sortlistview;

import java.text.Normalizer;

/**
 * Gives the spelling a name is sorted and indexed by: the name with accents taken off its letters
 * ("Émile" gives "Emile"). Other characters stay as they are, so a name that does not start with
 * a letter A-Z falls under "#" in the index.
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public static String getSelling(String chs) {
		String decomposed = Normalizer.normalize(chs, Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{M}", "");
	}
}
