package com.zallania.jalsatec.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class TextCharacterCountFilter extends InputFilter.LengthFilter {

    private int max;

    public TextCharacterCountFilter(int max) {
        super(max);
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // The room left is max minus the current length, not counting the range being replaced.
        // For example, max 10 with 7 characters present leaves 3.
        int dindex = dest.toString().length() - (dend - dstart);
        int smax = max - dindex;
        int slength = source.toString().length();

        if (smax <= 0) {
            // Returning "" rejects the input, while null accepts it unchanged.
            return "";
        }
        if (smax >= slength) {
            return null;
        }

        // shrink the accepted range from the end until it fits the remaining room
        int kend = end;
        for (int i = end; i >= start; i--) {
            if (source.subSequence(start, i).toString().length() + dindex <= max) {
                kend = i;
                break;
            }
        }

        return source.subSequence(start, kend);

    }

}
