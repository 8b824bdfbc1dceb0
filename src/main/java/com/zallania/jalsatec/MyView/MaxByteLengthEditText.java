/*
 * An EditText that keeps its whole text within a byte limit, measured with String.getBytes in the
 * platform default charset. Emoji can also be stripped through EmojiFilter before the check. Each
 * edit is tested on a copy of the text as it would become. While that copy is too long, the
 * inserted text loses one character from its end until it fits or is empty.
 */
package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaxByteLengthEditText extends EditText {
    
    /**
     * Large default, so no real limit applies until setMaxByteLength is called.
     */
    private int maxByteLength = 999999999; // Max String ByteLength
    private boolean isSupportEmoji = true;
    
    public MaxByteLengthEditText(Context context) {
        super(context);
        init();
    }
    
    public MaxByteLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Field initializers run before constructor bodies, so inputFilter is already set here;
     * setFilters replaces any filters the view had before.
     */
    private void init() {
        setFilters(new InputFilter[] { inputFilter });
    }
    
    private InputFilter inputFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            try {
                if (!isSupportEmoji) {
                    source = EmojiFilter.removeEmoji(source.subSequence(start, end));
                    start = 0;
                    end = source.length();
                }
                boolean keepOriginal = true;
                // Example under UTF-8: limit 10, text "abcdefgh" (8 bytes), paste "xyz": 11 bytes
                // is too long, so "z" is dropped and "xy" (10 bytes) is accepted.
                do {
                    SpannableStringBuilder dest2 = new SpannableStringBuilder(dest);
                    dest2.replace(dstart, dend, source.subSequence(start, end));
                    String tempString = dest2.toString();
                    int bytesLength = tempString.getBytes().length;
                    keepOriginal = (bytesLength > maxByteLength) ? true : false;
                    if (keepOriginal) {
                        // When no inserted characters remain and the text is still too long, for
                        // example after the limit was lowered, the edit inserts nothing.
                        if (end <= start) {
                            return "";
                        }
                        --end;
                        source = source.subSequence(start, end);
                        // The shortened subsequence starts at 0, so end becomes its length and
                        // start is reset to match.
                        end -= start;
                        start = 0;
                    }
                } while (keepOriginal);
                return source;
            } catch (Exception e) {
                // Any exception makes the filter insert the literal text "Exception" in place of
                // the input.
                return "Exception";
            }
        }
    };
    
    public int getMaxByteLength() {
        return maxByteLength;
    }
    
    public void setMaxByteLength(int maxByteLength) {
        // A new limit applies only to later edits; text already in the field is not trimmed.
        this.maxByteLength = maxByteLength;
    }

    public void setIsSupportEmoji(boolean isSupportEmoji) {
        // Passing false makes each later insertion go through EmojiFilter.removeEmoji before its
        // length is checked.
        this.isSupportEmoji = isSupportEmoji;
    }
    
}
