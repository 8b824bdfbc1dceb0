package com.zallania.jalsatec.MyView;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import com.zallania.jalsatec.utils.TextCharacterCountFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input limits the app's text fields rest on: a byte limit (UTF-8, as the server's fields count) and emoji left out. */
@RunWith(RobolectricTestRunner.class)
public class TextLimitsTest {

	@Test
	public void byteLimitCountsUtf8BytesAndEmojiAreDroppedWhereNotSupported() {
		MaxByteLengthEditText field = new MaxByteLengthEditText(RuntimeEnvironment.getApplication());
		field.setMaxByteLength(6);
		field.setText("héllo wörld");
		assertEquals("é takes two bytes", "héllo", field.getText().toString());

		field.setMaxByteLength(100);
		field.setIsSupportEmoji(false);
		field.setText("a\uD83D\uDE00b\u2764c");
		assertEquals("abc", field.getText().toString());
	}

	@Test
	public void emojiFilterKeepsTextAndCapsBytesAndCharacters() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		EmojiFilter filter = new EmojiFilter();
		field.setFilters(new InputFilter[] { filter });
		field.setText("Fire \uD83D\uDD25 drill");
		assertEquals("Fire  drill", field.getText().toString());

		filter.setMaxByteLength(4);
		field.setText("ééé");
		assertEquals("éé", field.getText().toString());

		filter.setMaxByteLength(Integer.MAX_VALUE);
		filter.setMaxCharacterLength(3);
		field.setText("abcdef");
		assertEquals("abc", field.getText().toString());
	}

	@Test
	public void emojiFilterLimitOfZeroMeansNoLimit() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		EmojiFilter filter = new EmojiFilter();
		filter.setMaxCharacterLength(0);
		field.setFilters(new InputFilter[] { filter });
		field.setText("Fire drill");
		assertEquals("Fire drill", field.getText().toString());
	}

	@Test
	public void deletingFromTextOverALoweredByteLimitDeletes() {
		MaxByteLengthEditText field = new MaxByteLengthEditText(RuntimeEnvironment.getApplication());
		field.setText("abcdef");
		field.setMaxByteLength(3);
		field.getText().delete(5, 6);
		assertEquals("abcde", field.getText().toString());
	}

	@Test
	public void typingOverASelectionInAFullFieldReplacesIt() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setFilters(new InputFilter[] { new TextCharacterCountFilter(10) });
		field.setText("5550100123");
		field.getText().replace(3, 10, "1234567");
		assertEquals("5551234567", field.getText().toString());
	}
}
